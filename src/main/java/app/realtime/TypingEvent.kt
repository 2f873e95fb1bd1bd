/*
 * One typing update: session, sender type, on/off flag and draft text.
 */
package app.realtime

data class TypingEvent(
    val sessionId: String,
    val senderType: String,
    val isTyping: Boolean,
    val draft: String,
)
