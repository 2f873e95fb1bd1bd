/*
 * Hilt-injected view model that exposes the repository's update status as UI state and tracks
 * whether the user put off the dialog. Update checks and update starts run as coroutines in
 * viewModelScope, so they are cancelled when the view model is cleared. Later only sets the local
 * dismissed flag and never calls the repository.
 */
package app.update.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.model.UpdateStatus
import app.update.data.AppUpdateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
public class UpdateViewModel @Inject constructor(public val appUpdateRepository: AppUpdateRepository) : ViewModel() {
    public val uiState: StateFlow<UpdateStatus?> = appUpdateRepository.updateState

    private val mutableDismissed = MutableStateFlow(false)

    /** True once "Later" closed the optional-update dialog; the next check clears it. */
    public val dismissed: StateFlow<Boolean> = mutableDismissed.asStateFlow()

    public fun checkForUpdates() {
        // Cleared before the launch so that a new check can show the dialog again after an earlier
        // Later.
        mutableDismissed.value = false
        viewModelScope.launch(block = CheckUpdateCoroutine(this))
    }

    public fun startUpdate() {
        viewModelScope.launch(block = StartUpdateCoroutine(this))
    }

    public fun later() {
        mutableDismissed.value = true
    }
}
