package app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.auth.ConversationRepository
import app.auth.RadarVisitorRepository
import app.realtime.NotificationSoundPlayer
import app.realtime.ReverbConnector
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.flow.S_2
import javax.inject.Inject

@HiltViewModel
internal class ChatViewModel @Inject constructor(
    val authRepository: AuthRepository,
    val inboxRepository: ConversationRepository,
    val radarRepository: RadarVisitorRepository,
    val realtimeClient: ReverbConnector,
    val inAppAlert: NotificationSoundPlayer,
) : ViewModel() {
    /**
     * Read once at construction, so later sign-in or sign-out is not reflected here, unlike
     * authState.
     */
    val isSignedIn: Boolean = !authRepository.sessionStore.isEmpty()

    val authState: StateFlow<SessionModel?> = authRepository.sessionStore.state

    /**
     * Holds 0 until conversationsFlow first emits.
     */
    val inboxState: StateFlow<Any> = FlowWrapper(inboxRepository.conversationsFlow, 0).stateIn(
        viewModelScope,
        S_2.a(2),
        0,
    )

    init {
        // The connection is started before any stream collectors are launched.
        realtimeClient.start()

        viewModelScope.launch {
            realtimeClient.notifications.collect(RealtimeEventCollector(this@ChatViewModel, 0))
        }
        viewModelScope.launch {
            realtimeClient.messages.collect(RealtimeEventCollector(this@ChatViewModel, 1))
        }
        viewModelScope.launch {
            realtimeClient.typing.collect(RealtimeEventCollector(this@ChatViewModel, 2))
        }
        // Notifications are collected twice. caseId 0 updates status, inbox and radar, while
        // caseId 3 only decides in-app alerts.
        viewModelScope.launch {
            realtimeClient.notifications.collect(RealtimeEventCollector(this@ChatViewModel, 3))
        }
    }
}
