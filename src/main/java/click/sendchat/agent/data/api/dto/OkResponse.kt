/*
 * Acknowledgement body; missing keys decode as ok true and skipped false.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(
    val ok: Boolean = true,
    val skipped: Boolean = false,
)
