package click.sendchat.agent.data.api.dto

import C4.m_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a response missing any of these keys still decodes.
 */
@Serializable
data class WidgetInstallDto(
    val snippet: String? = null,
    @SerialName("widget_key") val widgetKey: String? = null,
    @SerialName("docs_url") val docsUrl: String? = null,
    val installed: m_2? = null,
    @SerialName("allowed_domains") val allowedDomains: m_2? = null,
)
