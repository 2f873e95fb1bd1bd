/*
 * Serializable login credentials; device_name falls back to sendchat-android when the caller omits
 * it.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    @SerialName("device_name") val deviceName: String = "sendchat-android",
)
