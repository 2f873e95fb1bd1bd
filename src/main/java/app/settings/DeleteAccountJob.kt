package app.settings

import click.sendchat.agent.data.api.extractErrorMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import retrofit2.HttpException

internal suspend fun deleteAccountJob(viewModel: SettingsViewModel) {
    // Deletes the account first; loggedOut is set only if that call returns. A refused or failed
    // delete is shown and the agent stays signed in.
    try {
        viewModel.authRepository.deleteAccount()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        val message = (error as? HttpException)?.extractErrorMessage() ?: "Could not delete your account. Check the network."
        viewModel.state.update { it.copy(error = message) }
        return
    }
    viewModel.state.update { it.copy(loggedOut = true) }
}
