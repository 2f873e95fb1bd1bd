/*
 * Checks visitor event names against a fixed list of accepted events.
 */
package app.chat2

object VisitorEvents {
    val validEvents = listOf(
        "visitor_arrived",
        "visitor_message",
        "visitor_left",
    )

    /**
     * Trims and lowercases before matching, so " Visitor_Left " gives "visitor_left"; null or
     * unknown names return null rather than a default.
     */
    fun findEvent(event: String?): String? {
        val normalized = event?.trim()?.lowercase().orEmpty()
        return validEvents.firstOrNull { value -> value == normalized }
    }
}
