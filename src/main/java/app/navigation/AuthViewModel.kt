/*
 * Exposes session and inbox state to the UI. On creation it starts the realtime connector and
 * routes its notification, message and typing streams into RealtimeEventCollector instances, which
 * update the repositories and raise in-app alerts. The session flags come from the session store,
 * and the unread badge comes from the inbox conversations flow through FlowWrapper. Notifications
 * are collected twice: case 0 updates state and case 3 decides on alerts.
 */
package app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.chat2.AgentProfile
import app.auth.InboxRepository
import app.auth.RadarVisitorRepository
import app.realtime.NotificationSoundPlayer
import app.realtime.ReverbConnector
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject
import session.SettingsStore

@HiltViewModel
class AuthViewModel @Inject constructor(
    val authRepository: AuthRepository,
    val inboxRepository: InboxRepository,
    val radarRepository: RadarVisitorRepository,
    val realtimeClient: ReverbConnector,
    val inAppAlert: NotificationSoundPlayer,
    val settings: SettingsStore,
) : ViewModel() {
    /**
     * Read once at construction, so unlike sessionEnded it does not follow later session changes.
     */
    val requiresLogin: Boolean = authRepository.sessionStore.isEmpty()

    val authState: StateFlow<AgentProfile?> = authRepository.sessionStore.state

    /** True once the stored session is gone (sign-out, or a 401 on refresh). */
    val sessionEnded: StateFlow<Boolean> = authState.map { it == null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, authState.value == null)

    /**
     * The unread total for the inbox badge. Holds 0 until conversationsFlow first emits.
     */
    val unreadCounts: StateFlow<Int> = FlowWrapper(inboxRepository.conversationsFlow, 0).map { it as Int }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        0,
    )

    init {
        // The connector is started before the collectors are launched; each collector runs in
        // viewModelScope and is cancelled when the ViewModel is cleared.
        realtimeClient.start()

        viewModelScope.launch {
            realtimeClient.notifications.collect(RealtimeEventCollector(this@AuthViewModel, 0))
        }
        viewModelScope.launch {
            realtimeClient.messages.collect(RealtimeEventCollector(this@AuthViewModel, 1))
        }
        viewModelScope.launch {
            realtimeClient.typing.collect(RealtimeEventCollector(this@AuthViewModel, 2))
        }
        viewModelScope.launch {
            // This is a second collector on the same notifications stream, so every notification
            // is handled once for state (case 0) and once for alerts (case 3).
            realtimeClient.notifications.collect(RealtimeEventCollector(this@AuthViewModel, 3))
        }
    }
}
