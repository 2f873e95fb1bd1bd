/*
 * Loads the widget install code through WidgetCodeLoader once when the view model is created and
 * again on each retry. Each result is mapped to a fresh WidgetInstallUiState and published on a
 * StateFlow. A call made while a load is still running is ignored.
 */
package app.widget

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.ErrorState
import app.auth.LoadedState
import app.auth.NotAvailableState
import app.auth.SessionExpiredState
import app.auth.WidgetCodeLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads the widget install code and exposes it as [WidgetInstallUiState].
 */
@HiltViewModel
class WidgetInstallViewModel @Inject constructor(
    private val repository: WidgetCodeLoader,
) : ViewModel() {

    private val _state = MutableStateFlow(WidgetInstallUiState())
    val state: StateFlow<WidgetInstallUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    init {
        loadWidgetCode()
    }

    fun loadWidgetCode() {
        // A load is already running, so skip this call rather than start a second request.
        loadJob?.let { if (it.isActive) return }
        // Keep the previously loaded code while reloading.
        _state.value = WidgetInstallUiState(loading = true, install = _state.value.install)

        loadJob = viewModelScope.launch {
            // Only a LoadedState result keeps an install. A not-available, error or
            // expired-session result replaces the state, so code shown from an earlier load is
            // cleared.
            val result = when (val res = repository.loadWidgetCode()) {
                is LoadedState -> WidgetInstallUiState(loading = false, install = res.install)
                NotAvailableState -> WidgetInstallUiState(loading = false, notAvailable = true)
                is ErrorState -> WidgetInstallUiState(loading = false, error = res.message)
                SessionExpiredState -> WidgetInstallUiState(
                    loading = false,
                    error = "Your session has expired. Sign in again to see your widget code."
                )
            }
            _state.value = result
        }
    }
}
