/*
 * Registration payload that maps its multi-word fields to snake_case keys. Every field is required
 * except device_name, which defaults to a fixed label.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    @SerialName("password_confirmation") val passwordConfirmation: String,
    @SerialName("workspace_name") val workspaceName: String,
    @SerialName("device_name") val deviceName: String = "sendchat-android",
)
