/*
 * Wraps the single message returned after sending.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

/**
 * The message key is required, with no default.
 */
@Serializable
data class SendMessageResponse(
    val message: MessageDto,
)
