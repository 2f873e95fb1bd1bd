/*
 * Serializable response body reporting whether a session was deleted.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

/**
 * If the deleted field is missing, kotlinx.serialization decodes it as true.
 */
@Serializable
data class SessionDeletedResponse(val deleted: Boolean = true)
