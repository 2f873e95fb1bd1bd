/*
 * Realtime connection settings read from snake_case JSON keys. Every field is nullable and
 * defaults to null, so any key may be missing from the payload.
 */
package click.sendchat.agent.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RealtimeConfig(
    @SerialName("reverb_key") val reverbKey: String? = null,
    @SerialName("reverb_host") val reverbHost: String? = null,
    @SerialName("reverb_port") val reverbPort: Int? = null,
    @SerialName("reverb_scheme") val reverbScheme: String? = null,
    @SerialName("auth_endpoint") val authEndpoint: String? = null,
    @SerialName("workspace_channel") val workspaceChannel: String? = null,
)
