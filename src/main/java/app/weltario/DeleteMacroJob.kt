package app.weltario

import app.chat2.CannedMacro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

/** Deletes [macro] on this device (a workspace reply is hidden, a local one removed) and drops it from the list. */
class DeleteMacroJob(
    private val viewModel: WeltaRioViewModel,
    private val macro: CannedMacro,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.repository.updateLocalReplyFlag(macro.id)
        viewModel.mutableReplies.update { list -> list.filterNot { it.id == macro.id } }
        viewModel.mutableState.update { it.copy(notice = "Reply deleted.") }
    }
}
