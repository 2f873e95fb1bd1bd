/*
 * Models the JSON reply to registering a device token, and both fields are null when their keys
 * are missing.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRegisterResponse(
    val status: String? = null,
    @SerialName("device_token") val deviceToken: RegisteredDeviceTokenDto? = null
)
