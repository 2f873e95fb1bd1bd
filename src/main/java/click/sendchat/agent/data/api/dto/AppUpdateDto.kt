/*
 * Serializable update settings read from snake_case keys, with a default for every field, so
 * absent keys leave updates disabled and both version codes at zero.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppUpdateDto(
    val enabled: Boolean = false,
    @SerialName("latest_version_code") val latestVersionCode: Int = 0,
    @SerialName("min_version_code") val minVersionCode: Int = 0,
    val message: String? = null,
    @SerialName("play_url") val playUrl: String = "",
)
