/*
 * Outcome of a notification choice: whether to show it, whether to play a sound, and which tone to
 * use.
 */
package app.chat2

data class NotificationDecision(
    val show: Boolean,
    val playSound: Boolean,
    val tone: String,
)
