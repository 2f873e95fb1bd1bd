/*
 * Classifies AgentNotificationEvent values as visitor events or visitor updates and matches them
 * to a visitor by session id or user id. The VisitorEvents object forwards to these extension
 * functions, reordering its id arguments to suit them.
 */
package app.realtime

// Helpers for classifying visitor notification events.

val VISITOR_EVENT_TYPES = setOf("visitor_arrived", "visitor_left", "visitor_updated")

/**
 * "visitor_message" never counts and a listed type always does; any other type counts only when
 * the event names a session and carries at least one visitor contact field.
 */
fun AgentNotificationEvent.isVisitorEvent(): Boolean {
    if (type == "visitor_message") return false
    if (type in VISITOR_EVENT_TYPES) return true
    if (sessionId != null) {
        return visitorName != null ||
            visitorEmail != null ||
            visitorPhone != null ||
            visitorWebsite != null ||
            visitorCompany != null
    }
    return false
}

/**
 * Unlike isVisitorEvent, no session id is needed, and "visitor_left" is excluded even though it is
 * in VISITOR_EVENT_TYPES.
 */
fun AgentNotificationEvent.hasVisitorUpdate(): Boolean {
    if (type == "visitor_message") return false
    if (type == "visitor_left") return false
    return type == "visitor_updated" ||
        type == "visitor_arrived" ||
        visitorName != null ||
        visitorEmail != null ||
        visitorPhone != null ||
        visitorWebsite != null ||
        visitorCompany != null
}

/**
 * Session ids are compared first, then visitorId against the user id; both sides must be non-null,
 * so two nulls never match.
 */
fun AgentNotificationEvent.matchesSessionOrUser(
    visitorSessionId: String?,
    visitorUserId: String?,
): Boolean {
    if (this.sessionId != null &&
        visitorSessionId != null &&
        this.sessionId == visitorSessionId
    ) {
        return true
    }
    return this.visitorId != null &&
        visitorUserId != null &&
        this.visitorId == visitorUserId
}

/** The form callers use: VisitorEvents.x(event, ...). Callers pass the visitor id before the session id. */
object VisitorEvents {
    fun isVisitorEvent(event: AgentNotificationEvent): Boolean = event.isVisitorEvent()

    fun hasVisitorUpdate(event: AgentNotificationEvent): Boolean = event.hasVisitorUpdate()

    /**
     * The two ids are swapped when forwarded to the extension, which takes the session id first.
     */
    fun matchesSessionOrUser(event: AgentNotificationEvent, visitorUserId: String?, visitorSessionId: String?): Boolean =
        event.matchesSessionOrUser(visitorSessionId, visitorUserId)
}
