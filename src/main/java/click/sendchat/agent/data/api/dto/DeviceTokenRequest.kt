/*
 * Request body that carries a device token, its platform and an optional device name.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    val token: String,
    val platform: String = "android",
    @SerialName("device_name") val deviceName: String? = null
)
