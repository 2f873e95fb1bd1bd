package app.biometric

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.settings.SettingsStore
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
public class SignUpViewModel @Inject constructor(
    internal val authRepository: AuthRepository,
    internal val settingsStore: SettingsStore,
) : ViewModel() {

    /**
     * Internal so the job classes can update it; the UI sees only uiState.
     */
    internal val _uiState: MutableStateFlow<SignUpUiState> = MutableStateFlow(SignUpUiState())

    public val uiState: StateFlow<SignUpUiState> = _uiState.asStateFlow()

    init {
        // Collection stops when viewModelScope is cancelled as the ViewModel is cleared.
        viewModelScope.launch { SettingsCollectJob(this@SignUpViewModel)(this) }
    }
}
