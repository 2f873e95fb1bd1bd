/*
 * Holds one chat session as kotlinx.serialization decodes it from JSON, with each snake_case key
 * bound to its property by SerialName. Only id must be present, and any other key that is absent
 * takes its default, such as "Visitor" for visitorName or "open" for status.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * lastMessage stays an untyped JsonElement, so any JSON shape sent under that key decodes without
 * a matching class. The timestamp fields are kept as unparsed strings.
 */
@Serializable
data class SessionDto(
    @SerialName("id") val id: Long,
    @SerialName("visitor_id") val visitorId: Long? = null,
    @SerialName("visitor_name") val visitorName: String = "Visitor",
    @SerialName("visitor_email") val visitorEmail: String? = null,
    @SerialName("visitor_country") val visitorCountry: String? = null,
    @SerialName("visitor_city") val visitorCity: String? = null,
    @SerialName("visitor_latitude") val visitorLatitude: Double? = null,
    @SerialName("visitor_longitude") val visitorLongitude: Double? = null,
    @SerialName("visitor_url") val visitorUrl: String? = null,
    @SerialName("visitor_page_title") val visitorPageTitle: String? = null,
    @SerialName("page_title") val pageTitle: String? = null,
    @SerialName("preview") val preview: String = "",
    @SerialName("last_message") val lastMessage: JsonElement? = null,
    @SerialName("last_message_body") val lastMessageBody: String? = null,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    @SerialName("status") val status: String = "open",
    @SerialName("is_blocked") val isBlocked: Boolean = false,
    @SerialName("assigned_agent_id") val assignedAgentId: Long? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("updated_at_human") val updatedAtHuman: String? = null,
    @SerialName("closed_at") val closedAt: String? = null,
)
