/*
 * Models the reply to unregistering a device token, and status is null when its key is missing.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenUnregisterResponse(
    val status: String? = null
)
