package app.settings

import app.auth.AgentStatusOutcome
import kotlinx.coroutines.flow.update

/** Sends the agent's availability ("online" or "away"); the saved profile updates the switch. */
internal suspend fun setPresenceJob(viewModel: SettingsViewModel, status: String) {
    viewModel.state.update { it.copy(savingAvailability = true, error = null) }
    when (val outcome = viewModel.authRepository.setAgentStatus(status)) {
        is AgentStatusOutcome.Saved -> viewModel.state.update { it.copy(savingAvailability = false, availability = outcome.status) }
        AgentStatusOutcome.Unsupported -> viewModel.state.update {
            it.copy(savingAvailability = false, error = "This server doesn\u2019t support changing availability.")
        }
        is AgentStatusOutcome.ReplyError -> viewModel.state.update { it.copy(savingAvailability = false, error = outcome.message) }
    }
}
