/*
 * Device token record whose fields are all nullable with null defaults, so any missing key still
 * decodes.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisteredDeviceTokenDto(
    val id: Long? = null,
    val platform: String? = null,
    @SerialName("device_name") val deviceName: String? = null,
)
