/*
 * Three results of setting the agent status: saved status, unsupported, or an error message.
 */
package app.auth

/** Result of [AuthRepository.setAgentStatus]. */
sealed interface AgentStatusOutcome {
    data class Saved(val status: String) : AgentStatusOutcome
    data object Unsupported : AgentStatusOutcome
    data class ReplyError(val message: String) : AgentStatusOutcome
}
