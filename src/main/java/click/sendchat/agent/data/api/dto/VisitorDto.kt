/*
 * Serializable visitor record whose snake_case keys map to camelCase properties through
 * SerialName, with only id required.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, keys that are absent take the defaults: name becomes "Visitor", isBlocked false,
 * and every other optional field null.
 */
@Serializable
data class VisitorDto(
    @SerialName("id") val id: Long,
    @SerialName("name") val name: String = "Visitor",
    val email: String? = null,
    val country: String? = null,
    val city: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    @SerialName("country_code") val countryCode: String? = null,
    @SerialName("current_url") val currentUrl: String? = null,
    @SerialName("page_title") val pageTitle: String? = null,
    @SerialName("current_page_title") val currentPageTitle: String? = null,
    @SerialName("last_active_at") val lastActiveAt: String? = null,
    @SerialName("session_id") val sessionId: Long? = null,
    @SerialName("is_blocked") val isBlocked: Boolean = false,
)
