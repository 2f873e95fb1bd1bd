/*
 * Holds the feature flags and numeric limits granted by a serialized payload, mapping its
 * snake_case keys onto Kotlin properties through kotlinx.serialization.
 */
package click.sendchat.agent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a key missing from the input decodes as false, zero archive days
 * or a null agent limit instead of failing.
 */
@Serializable
data class Entitlements(
    @SerialName("visitor_radar") val visitorRadar: Boolean = false,
    @SerialName("image_uploads") val imageUploads: Boolean = false,
    @SerialName("typing_indicators") val typingIndicators: Boolean = false,
    @SerialName("chat_archive") val chatArchive: Boolean = false,
    @SerialName("archive_days") val archiveDays: Int = 0,
    @SerialName("block_visitors") val blockVisitors: Boolean = false,
    @SerialName("visitor_geo") val visitorGeo: Boolean = false,
    @SerialName("web_push") val webPush: Boolean = false,
    @SerialName("remove_branding") val removeBranding: Boolean = false,
    @SerialName("max_agents") val maxAgents: Int? = null,
    /** Whether chat file uploads are allowed. */
    @SerialName("file_uploads") val fileUploads: Boolean = false,
)
