package app.realtime

/**
 * One AgentNotification from the workspace channel. type is the event kind (visitor_arrived,
 * visitor_message, visitor_left, visitor_updated, agent_status_changed); every other field may be
 * missing from the payload.
 */
data class AgentNotificationEvent(
    val type: String,
    val title: String,
    val body: String,
    val sessionId: String?,
    val visitorId: String?,
    val country: String?,
    val countryCode: String?,
    val city: String?,
    val latitude: Double?,
    val longitude: Double?,
    val pageUrl: String?,
    val pageTitle: String?,
    val targetUserId: String?,
    val availability: String?,
    val visitorName: String? = null,
    val visitorEmail: String? = null,
    val visitorPhone: String? = null,
    val visitorWebsite: String? = null,
    val visitorCompany: String? = null,
)
