/*
 * Maps free-form tone settings onto a fixed set of tone names and display labels.
 */
package app.chat2

object NotificationTone {
    val tones = listOf("classic", "chime", "ding", "pulse", "alert")

    /**
     * Trims and lowercases the input, so " Ding " gives "ding"; null, blank or unknown values fall
     * back to "classic".
     */
    fun normalizeTone(tone: String?): String {
        val normalized = tone?.trim()?.lowercase().orEmpty()
        return tones.firstOrNull { value -> value == normalized } ?: "classic"
    }

    /**
     * Labels are chosen from the normalized tone, so unrecognised input shows as Classic.
     */
    fun toneLabel(tone: String?): String =
        when (normalizeTone(tone)) {
            "alert" -> "Alert"
            "ding" -> "Ding"
            "chime" -> "Chime"
            "pulse" -> "Pulse"
            else -> "Classic"
        }
}
