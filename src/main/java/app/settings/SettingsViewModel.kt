package app.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.auth.DeviceTokenManager
import app.realtime.NotificationSoundPlayer
import app.realtime.ReverbConnector
import biometric.BiometricStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import session.SettingsStore

@HiltViewModel
class SettingsViewModel @Inject constructor(
    val settingsStore: SettingsStore,
    val authRepository: AuthRepository,
    val deviceTokenRepository: DeviceTokenManager,
    val realtimeClient: ReverbConnector,
    val inAppAlert: NotificationSoundPlayer,
) : ViewModel() {

    /**
     * Starts in demo mode without a session; these values stay until another update replaces them.
     */
    internal val state = MutableStateFlow(
        SettingsUiState(
            apiBase = "https://lumora.example/api/agent",
            isDemo = true,
            hasSession = false,
        ),
    )
    val stateFlow = state.asStateFlow()

    /**
     * Each job runs in its own coroutine on viewModelScope, so they run side by side and are all
     * cancelled when the view model is cleared.
     */
    init {
        viewModelScope.launch { ObserveRealtimeJob(this@SettingsViewModel).run() }
        viewModelScope.launch { ConnectionWatchJob(this@SettingsViewModel).run() }
        viewModelScope.launch { PollRealtimeJob(this@SettingsViewModel).run() }
        refreshBiometricAvailability()
    }

    fun refreshBiometricAvailability() {
        val repo = authRepository
        val status = repo.biometrics.status()
        state.update {
            // The toggle shows as on only if the stored preference, false when absent, is set and
            // a session exists. Any status but NoHardware counts as available.
            it.copy(
                biometricAvailable = status != BiometricStatus.NoHardware,
                biometricEnabled = repo.biometrics.store.prefs.getBoolean("biometric_unlock", false) &&
                    repo.hasSession,
                biometricEnrolled = status.label(),
            )
        }
    }

}
