/*
 * Reloads conversations through the repository and writes progress, snapshot flags and errors into
 * the owner's mutableUiState.
 */
package app.inbox

import app.auth.InboxException
import kotlinx.coroutines.flow.update

/**
 * Reloads the inbox. A [silent] refresh skips the refresh indicator and only shows the
 * loading state while no conversations are loaded yet.
 */
suspend fun refreshInbox(owner: InboxViewModel, silent: Boolean) {
        // For example, a first silent load with no conversations gives refreshing=false and
        // loading=true, while a user refresh gives refreshing=true and loading=false.
        owner.mutableUiState.update {
            it.copy(
                refreshing = !silent,
                loading = silent && it.conversations.isEmpty(),
                error = null,
            )
        }
        try {
            val snapshot = owner.inboxRepository.refreshConversations()
            owner.mutableUiState.update {
                it.copy(
                    refreshing = false,
                    loading = false,
                    usingSampleData = snapshot.usingSampleData,
                    archiveAvailable = snapshot.archiveAvailable,
                    canBlock = snapshot.canBlock,
                    error = null,
                )
            }
        } catch (error: InboxException) {
            // The message shows only while no conversations are loaded; otherwise the current
            // error is kept. A 403 status also turns archiveAvailable off.
            owner.mutableUiState.update {
                it.copy(
                    refreshing = false,
                    loading = false,
                    error = if (it.conversations.isEmpty()) error.message else it.error,
                    archiveAvailable = if (error.statusCode == 403) false else it.archiveAvailable,
                )
            }
        }
}
