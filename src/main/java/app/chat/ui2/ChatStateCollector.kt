/*
 * Routes each value from one chat-screen flow into the view model's shared UI state, with the
 * branch chosen once by the constructor's kind. Every branch writes through mutableState.update,
 * so each change is a copy of the prior ChatUiState. Message and typing branches also use the view
 * model's typingTimeoutJob and statusJob: each new job cancels the older one before delayed
 * clearing starts. The visitor-update branch first merges fields from the event, then reloads the
 * session summary from the repository and merges it over the result.
 */
package app.chat.ui2

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.chat2.AgentProfile
import app.chat2.CannedMacro
import app.chat2.ChatMessage
import app.chat2.MessageSender
import click.sendchat.agent.data.realtime.RealtimeJsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.chat.model.MessageListUtils
import app.realtime.AgentNotificationEvent
import app.realtime.TypingEvent
import app.realtime.hasVisitorUpdate
import app.realtime.matchesSessionOrUser
import app.ui.resolveLabel
import util.emptyToNull

/**
 * Collector for the chat screen's flows; [kind] picks the stream:
 *   0 → canned responses, 1 → agent profile, 2 → incoming messages,
 *   3 → typing events, else → visitor updates.
 */
internal class ChatStateCollector(
    private val viewModel: ChatViewModel,
    private val kind: Int,
) : FlowCollector<Any?> {

    /**
     * The scope argument is ignored; this constructor always selects the visitor-update branch
     * (kind 4 reaches the else case).
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(viewModel: ChatViewModel, scope: CoroutineScope) : this(viewModel, 4)

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val list = value as List<CannedMacro>
                // A loaded canned list ends the loading state in the same copy, so the screen
                // never shows the list while still loading.
                viewModel.mutableState.update { it.copy(cannedResponses = list, cannedLoading = false) }
            }
            1 -> {
                // A null profile turns off every entitlement flag except image uploads when the
                // repository check still grants them, and keeps the existing workspaceHosts.
                val profile = value as AgentProfile?
                val ent = profile?.entitlements
                // isImageUploadsEntitled is called on every profile emission, so a profile without
                // imageUploads can still enable image uploads.
                val repo = viewModel.chatRepository
                viewModel.mutableState.update { old ->
                    old.copy(
                        canUploadImages = ent?.imageUploads == true || repo.isImageUploadsEntitled(),
                        canUploadFiles = ent?.fileUploads == true,
                        canBlock = ent?.blockVisitors == true,
                        canShowGeo = ent?.visitorGeo == true,
                        workspaceHosts = profile?.workspaceHosts ?: old.workspaceHosts,
                    )
                }
            }
            2 -> {
                val msg = value as ChatMessage
                if (msg.sessionId == viewModel.sessionId) {
                    val sender = msg.sender
                    val visitor = sender == MessageSender.Visitor
                    viewModel.mutableState.update { old ->
                        val messages = old.messages
                        // The append runs only when no confirmed (non-pending) copy of this id
                        // exists. For example, a pending agent message "hi" is dropped when its
                        // server echo with the same session, sender and content arrives, and the
                        // echo is appended. A repeat delivery of a confirmed id leaves the list as
                        // is.
                        val appended = if (messages.isEmpty() || messages.none { it.id == msg.id && !it.pending }) {
                            messages.filter { m ->
                                m.id != msg.id &&
                                    (!m.pending ||
                                        m.sessionId != msg.sessionId ||
                                        m.sender != sender ||
                                        m.content != msg.content)
                            } + msg
                        } else {
                            messages
                        }
                        // This copy runs even for a duplicate, so the scroll token still grows by
                        // one, and a visitor message still clears the typing flag and draft.
                        old.copy(
                            messages = appended,
                            peerTyping = if (visitor) false else old.peerTyping,
                            visitorDraft = if (visitor) "" else old.visitorDraft,
                            scrollToBottomToken = old.scrollToBottomToken + 1,
                        )
                    }
                    // Any pending typing timeout is cancelled, and a status job replaces the
                    // previous one.
                    if (sender == MessageSender.Visitor) {
                        viewModel.typingTimeoutJob?.cancel()
                        viewModel.statusJob?.cancel()
                        viewModel.statusJob = viewModel.viewModelScope.launch {
                            delay(900L)
                            // After 900 ms, clearStatusOnly is applied only if the same session is
                            // open and this message is still the newest. If another message
                            // arrived in between, the state stays as it is.
                            viewModel.mutableState.update { current ->
                                if (current.sessionId == msg.sessionId &&
                                    current.messages.lastOrNull()?.id == msg.id
                                ) {
                                    ChatUiCopy.clearStatusOnly(current)
                                } else {
                                    current
                                }
                            }
                        }
                    }
                }
            }
            3 -> {
                val event = value as TypingEvent
                // Events for other sessions are logged and dropped without changing state.
                if (!MessageListUtils.sameSessionId(event.sessionId, viewModel.sessionId)) {
                    Log.d(
                        "AcmeDesk",
                        "Ignored UserTyping session=${event.sessionId} (open ${viewModel.sessionId})",
                    )
                } else {
                    val sender = event.senderType
                    // Only visitor senders affect the typing indicator; agent typing events are
                    // logged and ignored.
                    if (!RealtimeJsonParser.isVisitorSender(sender)) {
                        Log.d("AcmeDesk", "Ignored UserTyping sender=$sender")
                    } else {
                        val isTyping = event.isTyping
                        val draft = event.draft
                        Log.d(
                            "AcmeDesk",
                            "Visitor typing is_typing=$isTyping draftChars=${draft.length}",
                        )
                        viewModel.mutableState.update { old ->
                            if (!RealtimeJsonParser.isVisitorSender(sender)) return@update old
                            // The token grows only on a start or a changed draft. For example,
                            // from idle, "he" gives +1 (just started), then "hel" gives +1 (draft
                            // changed), then a stop gives 0 and clears the draft.
                            val nextDraft = if (isTyping) draft else ""
                            val justStartedTyping = isTyping && !old.peerTyping
                            val draftChanged = isTyping && nextDraft != old.visitorDraft
                            old.copy(
                                peerTyping = isTyping,
                                visitorDraft = nextDraft,
                                scrollToBottomToken =
                                    old.scrollToBottomToken +
                                        if (justStartedTyping || draftChanged) 1 else 0,
                            )
                        }
                        if (isTyping) {
                            viewModel.typingTimeoutJob?.cancel()
                            // Each typing event restarts a 6.5 s timer. If no further event
                            // arrives in that time, clearStatusOnly is applied to the then-current
                            // state.
                            viewModel.typingTimeoutJob = viewModel.viewModelScope.launch {
                                delay(6500L)
                                viewModel.mutableState.update { current ->
                                    ChatUiCopy.clearStatusOnly(current)
                                }
                            }
                        } else {
                            // A stop event cancels the timer, since the update above has already
                            // cleared the flag and draft.
                            viewModel.typingTimeoutJob?.cancel()
                        }
                    }
                }
            }
            else -> {
                val event = value as AgentNotificationEvent
                if (!event.hasVisitorUpdate()) return
                val openSession = viewModel.sessionId
                // The visitor id is read from the state snapshot before the update. Inside the
                // update, the match is checked again against that copy's own sessionId and
                // visitorId.
                val openVisitor = viewModel.mutableState.value.visitorId
                if (!event.matchesSessionOrUser(openSession, openVisitor)) return

                viewModel.mutableState.update { old ->
                    if (!event.hasVisitorUpdate()) return@update old
                    if (!event.matchesSessionOrUser(old.sessionId, old.visitorId)) {
                        return@update old
                    }
                    // Each event field wins when present; a null keeps the stored value.
                    val country = event.country ?: old.visitorCountry
                    val city = event.city ?: old.visitorCity
                    // The page URL and title pass through emptyToNull. resolveLabel then combines
                    // them with the stored pair, and its result is the new page pair.
                    val pageUrl = event.pageUrl.emptyToNull()
                    val pageTitle = event.pageTitle.emptyToNull()
                    val (resolvedUrl, resolvedTitle) =
                        resolveLabel(old.visitorPageUrl, old.visitorPageTitle, pageUrl, pageTitle)
                    old.copy(
                        visitorCountry = country,
                        visitorCity = city,
                        visitorLatitude = event.latitude ?: old.visitorLatitude,
                        visitorLongitude = event.longitude ?: old.visitorLongitude,
                        visitorPageUrl = resolvedUrl,
                        visitorPageTitle = resolvedTitle,
                    )
                }

                // Any exception from findSessionSummary is caught and becomes null, so a failed
                // lookup keeps the state set from the event.
                val session = runCatching {
                    viewModel.chatRepository.findSessionSummary(openSession)
                }.getOrNull()
                if (session != null) {
                    viewModel.mutableState.update { old ->
                        val (pageUrl, pageTitle) =
                            resolveLabel(
                                old.visitorPageUrl,
                                old.visitorPageTitle,
                                session.currentPage.emptyToNull(),
                                session.pageTitle.emptyToNull(),
                            )
                        // Summary values override the event-merged state. A blank visitorName or a
                        // null visitorId keeps the old value, while status and isBlocked are
                        // always replaced.
                        old.copy(
                            visitorLabel = session.visitorName.ifBlank { old.visitorLabel },
                            visitorId = session.visitorId?.toString() ?: old.visitorId,
                            status = session.status,
                            isBlocked = session.isBlocked,
                            visitorCountry = session.country ?: old.visitorCountry,
                            visitorCity = session.city ?: old.visitorCity,
                            visitorLatitude = session.latitude ?: old.visitorLatitude,
                            visitorLongitude = session.longitude ?: old.visitorLongitude,
                            visitorPageUrl = pageUrl,
                            visitorPageTitle = pageTitle,
                        )
                    }
                }
            }
        }
    }
}
