package app.weltario

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ChatException
import app.auth.CannedReplyRepository
import app.chat2.CannedMacro
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The Canned tab: the workspace's canned replies merged with the ones kept on this device. */
@HiltViewModel
class WeltaRioViewModel @Inject constructor(
    val repository: CannedReplyRepository,
) : ViewModel() {
    val mutableReplies = MutableStateFlow<List<CannedMacro>>(emptyList())
    val replies: StateFlow<List<CannedMacro>> = mutableReplies.asStateFlow()
    val mutableState = MutableStateFlow(CannedUiState())
    val state: StateFlow<CannedUiState> = mutableState.asStateFlow()

    init {
        refresh()
    }

    /** Reloads the list; a failure keeps the list shown and sets the error banner. */
    fun refresh() {
        viewModelScope.launch { reload() }
    }

    suspend fun reload() {
        mutableState.update { it.copy(refreshing = true, error = null) }
        try {
            mutableReplies.value = repository.loadWeltaRio()
            mutableState.update { it.copy(refreshing = false) }
        } catch (e: ChatException) {
            mutableState.update { it.copy(refreshing = false, error = e.message) }
        }
    }

    /** Adds ([id] null) or edits a reply on this device, then reloads the list. */
    suspend fun save(id: Long?, shortcut: String, title: String, body: String) {
        if (repository.saveCannedReply(id, shortcut, title, body)) mutableState.update { it.copy(notice = "Saved on this device.") }
        reload()
    }

    fun delete(macro: CannedMacro) {
        viewModelScope.launch(block = DeleteMacroJob(this, macro))
    }

    fun clearNotice() {
        mutableState.update { it.copy(notice = null) }
    }
}
