/*
 * Serializable wrapper whose visitor key holds one VisitorDto, decoded by that class's rules.
 */
package click.sendchat.agent.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class VisitorMutationResponse(
    val visitor: VisitorDto,
)
