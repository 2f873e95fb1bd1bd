/*
 * Dispatches realtime events by the caseId that AuthViewModel assigns. Case 0 updates agent
 * availability, the inbox and the radar from notifications, case 1 applies incoming chat messages,
 * case 2 maintains the visitor typing map, and case 3 decides on in-app alerts. Each value is cast
 * to the type its case expects, so feeding the wrong stream to a case throws ClassCastException.
 * All state changes go through the view model's repositories and session store.
 */
package app.navigation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.chat2.ChatMessage
import app.realtime.AgentNotificationEvent
import app.realtime.TypingEvent
import app.realtime.VisitorEvents
import click.sendchat.agent.data.realtime.RealtimeJsonParser
import kotlinx.coroutines.flow.FlowCollector

internal class RealtimeEventCollector(
    private val viewModel: AuthViewModel,
    private val caseId: Int,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (caseId) {
            0 -> handleEvent(value as AgentNotificationEvent)
            1 -> {
                val message = value as ChatMessage
                viewModel.inboxRepository.applyIncomingMessage(message)
            }
            2 -> {
                val event = value as TypingEvent
                val inbox = viewModel.inboxRepository
                if (RealtimeJsonParser.isVisitorSender(event.senderType)) {
                    val typingState = inbox.typingState
                    // The map is copied and then assigned back whole, because a StateFlow only
                    // emits when its value is replaced.
                    val updated = typingState.value.toMutableMap()
                    // Reuse an existing key that refers to the same session, if any.
                    val key = typingState.value.keys.find { existing ->
                        RealtimeJsonParser.sameSession(existing, event.sessionId)
                    } ?: event.sessionId
                    // A typing event stores the draft under the key, and a stop event removes the
                    // key; removing a key that is absent changes nothing.
                    if (event.isTyping) {
                        updated[key] = event.draft
                    } else {
                        updated.remove(key)
                    }
                    typingState.value = updated
                }
            }
            else -> {
                val event = value as AgentNotificationEvent
                val openSessionId = viewModel.realtimeClient.sessionId
                if (event.type == "visitor_message") {
                    val sessionId = event.sessionId
                    // No alert for messages in the session that is already open.
                    if (sessionId != null && sessionId == openSessionId) return
                }
                // Alerts are raised only while the app process is at least STARTED; in any lower
                // state this case does nothing.
                if (ProcessLifecycleOwner.get().lifecycle.currentState >= Lifecycle.State.STARTED) {
                    val alert = viewModel.inAppAlert
                    val decision = alert.prefs.getKindStatus(event.type)
                    if (decision.show) {
                        // show is posted to the alert's handler rather than called from the
                        // collecting coroutine.
                        alert.handler.post { alert.show(decision) }
                    }
                }
            }
        }
    }

    private suspend fun handleEvent(event: AgentNotificationEvent) {
        // The agent is fetched before the type check, but only the status branch uses it.
        val mine = viewModel.authRepository.sessionStore.currentAgent()

        if (event.type == "agent_status_changed") {
            val mineId = mine?.id
            // Applies only when targetUserId, trimmed and parsed as Long, equals the signed-in agent's
            // id. For example " 42 " matches id 42 and " Away" becomes "away"; any other status
            // gives null.
            val status = if (mineId != null && event.targetUserId?.trim()?.toLongOrNull() == mineId) {
                when (event.availability?.trim()?.lowercase()) {
                    "online" -> "online"
                    "away" -> "away"
                    else -> null
                }
            } else {
                null
            }
            if (status != null) {
                val sessionStore = viewModel.authRepository.sessionStore
                val agent = sessionStore.currentAgent() ?: return
                val current = agent.availability
                // The agent is saved only when the stored availability is known and differs from
                // the new status, so a null availability is never overwritten and an unchanged
                // status writes nothing.
                if (current != null && current != status) {
                    // Without a current session id, the availability change is dropped.
                    val sessionId = sessionStore.currentSessionId() ?: return
                    sessionStore.saveAgent(sessionId, agent.copy(availability = status))
                }
            }
            // Status events end here and never reach the inbox or the radar.
            return
        }

        val inbox = viewModel.inboxRepository
        // The inbox updates below run only while conversationsState holds null.
        val inboxLoaded = inbox.conversationsState.value == null
        if (inboxLoaded) {
            when (event.type) {
                "visitor_message" -> inbox.handleConversationUpdated(event)
                "visitor_left" -> Unit
                else -> {
                    if (VisitorEvents.hasVisitorUpdate(event)) {
                        inbox.applyRealtimeEvent(event)
                    }
                }
            }
        }

        // Every non-status event reaches this check, whether or not the inbox branch ran.
        if (!VisitorEvents.isVisitorEvent(event)) return
        viewModel.radarRepository.handleVisitorEvent(event)
    }
}
