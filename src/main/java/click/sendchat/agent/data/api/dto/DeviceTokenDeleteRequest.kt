package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

// ---- Device tokens -------------------------------------------------------

@Serializable
data class DeviceTokenDeleteRequest(
    val token: String,
)
