/*
 * Holds widget install details decoded by kotlinx.serialization, where any field missing from the
 * JSON becomes null.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * installed and allowed_domains stay raw JsonElement values, so callers must check their JSON
 * shape themselves.
 */
@Serializable
data class WidgetInstallDto(
    val snippet: String? = null,
    @SerialName("widget_key") val widgetKey: String? = null,
    @SerialName("docs_url") val docsUrl: String? = null,
    val installed: JsonElement? = null,
    @SerialName("allowed_domains") val allowedDomains: JsonElement? = null,
)
