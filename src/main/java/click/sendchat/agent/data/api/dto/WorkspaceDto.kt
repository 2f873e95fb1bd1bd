/*
 * Holds one workspace record decoded by kotlinx.serialization, mapping snake_case JSON keys to
 * Kotlin properties.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, the only field lacking a default; the two flags fall back to false
 * when absent, and allowed_domains stays a raw JsonElement of any JSON shape.
 */
@Serializable
data class WorkspaceDto(
    val id: Long,
    val name: String? = null,
    @SerialName("widget_key") val widgetKey: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,

    @SerialName("plan_name") val planName: String? = null,

    @SerialName("allowed_domains") val allowedDomains: JsonElement? = null,
    @SerialName("site_url") val siteUrl: String? = null,
    @SerialName("website_url") val websiteUrl: String? = null,

    @SerialName("is_suspended") val isSuspended: Boolean = false,

    @SerialName("billing_locked") val billingLocked: Boolean = false,
)
