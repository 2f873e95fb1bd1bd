/*
 * Keeps the UI state of one chat session in mutableState. The screen reads it through state, and
 * helpers in this package such as AttachmentPickerCallback and UnblockVisitorRequest write it
 * directly. On creation it points the shared realtime client at this session, subscribes its
 * channel, and starts coroutines for profile changes, canned replies, live messages, typing, the
 * initial load and notifications. Sends are optimistic: showPending appends a local-id message and
 * sets sending, and the later result swaps that entry or marks it failed and clears sending.
 * onCleared cancels the jobs and drops this session's channel.
 */
package app.chat.ui2

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.chat2.CannedMacro
import app.chat2.ChatMessage
import app.chat2.MessageReplyTo
import app.chat2.MessageSender
import app.auth.AuthRepository
import app.auth.CannedReplyRepository
import app.auth.ChatException
import app.auth.ChatRepository
import app.auth.RadarVisitorRepository
import util.MessageTexts

/**
 * State holder for the screen of a single chat session.
 */
@HiltViewModel
class ChatViewModel
@Inject
constructor(
    savedStateHandle: SavedStateHandle,
    val chatRepository: ChatRepository,
    val radarRepository: RadarVisitorRepository,
    internal val authRepository: AuthRepository,
    internal val cannedRepository: CannedReplyRepository,
) : ViewModel() {
    // checkNotNull throws IllegalStateException when the saved state has no sessionId, so the view
    // model can't be built without one.
    val sessionId: String = checkNotNull(savedStateHandle["sessionId"])

    // The upload and agent flags start from the stored profile; the profile collector and each
    // full load refresh them.
    val mutableState = MutableStateFlow(
        ChatUiState(
            sessionId = sessionId,
            visitorLabel = "Chat #${sessionId}",
            visitorId = null,
            status = "open",
            isBlocked = false,
            messages = emptyList(),
            draft = "",
            loading = true,
            loadingOlder = false,
            hasOlder = false,
            peerTyping = false,
            visitorDraft = "",
            sending = false,
            mutatingVisitor = false,
            error = null,
            cannedResponses = emptyList(),
            cannedLoading = false,
            cannedError = null,
            canUploadImages = chatRepository.isImageUploadsEntitled(),
            canUploadFiles = authRepository.sessionStore.currentAgentOrNull()?.entitlements?.fileUploads == true,
            canBlock = authRepository.sessionStore.currentAgentOrNull()?.entitlements?.blockVisitors == true,
            canShowGeo = authRepository.sessionStore.currentAgentOrNull()?.entitlements?.visitorGeo == true,
            visitorCountry = null,
            visitorCity = null,
            visitorLatitude = null,
            visitorLongitude = null,
            visitorPageUrl = null,
            visitorPageTitle = null,
            workspaceHosts = authRepository.sessionStore.currentAgentOrNull()?.workspaceHosts ?: emptyList(),
            scrollToBottomToken = 0,
            replyingTo = null,
        ),
    )
    // Read-only view for the UI; every write goes through mutableState.
    val state: StateFlow<ChatUiState> = mutableState.asStateFlow()

    // The running typing announcement; setTyping cancels it before each change.
    private var draftJob: Job? = null
    // Cancelled in onCleared together with draftJob and statusJob.
    internal var typingTimeoutJob: Job? = null
    internal var statusJob: Job? = null
    // setTyping(false) sends a stop only while this is true and clears it before launching, so
    // back-to-back stops send one request.
    internal var pendingClear: Boolean = false
    // markRead cancels this before starting a new one, so only the latest delayed mark-read runs.
    private var readJob: Job? = null

    init {
        val realtime = chatRepository.realtimeClient
        // The shared client tracks one current session; onCleared resets it only if it still names
        // this one.
        realtime.sessionId = sessionId
        // Subscribing holds realtime.lock, the same lock onCleared takes to unsubscribe, so the
        // channel set is never changed by both at once.
        synchronized(realtime.lock) { realtime.subscribeToChat(sessionId) }

        // Profile flags, canned replies, live messages, typing, the thread itself and visitor
        // updates each run in their own coroutine for the life of this view model.
        viewModelScope.launch { authRepository.sessionStore.state.collect(ChatStateCollector(this@ChatViewModel, 1)) }
        viewModelScope.launch { loadCannedResponses() }
        viewModelScope.launch { realtime.messages.collect(ChatStateCollector(this@ChatViewModel, 2)) }
        viewModelScope.launch { realtime.typing.collect(ChatStateCollector(this@ChatViewModel, 3)) }
        // Unlike the other launches, this one passes its coroutine scope on to the loader.
        viewModelScope.launch { loadChatAndState(this, this@ChatViewModel) }
        viewModelScope.launch { realtime.notifications.collect(ChatStateCollector(this@ChatViewModel, 4)) }
        // A delayed mark-read starts as soon as the view model is created.
        markRead()
    }

    /** Sends the draft: the message shows at once as pending, then as sent, or failed if refused. */
    fun send() {
        // showPending sets sending, so a second send is ignored until the pending one ends.
        if (mutableState.value.sending) return
        val caption = mutableState.value.draft.trim()
        // A draft of only spaces, such as "  ", trims to empty and sends nothing.
        if (caption.isEmpty()) return
        val replyingTo = mutableState.value.replyingTo
        val localMessage =
            ChatMessage(
                id = "local-${UUID.randomUUID()}",
                sessionId = sessionId,
                sender = MessageSender.Agent,
                content = caption,
                createdAt = Instant.now(),
                pending = true,
                replyTo = replyingTo?.let { toReplyTo(it) },
            )
        showPending(localMessage)
        viewModelScope.launch {
            sendText(caption, replyingTo?.let { MessageTexts.replyToId(it) }, localMessage, replyingTo)
        }
    }

    /**
     * Shows [localMessage] as pending: new messages go at the end of the oldest-first list, and
     * bumping the token by one asks the list to scroll even if it is already at the bottom. The
     * composer is then empty, so the typing indicator is stopped.
     */
    internal fun showPending(localMessage: ChatMessage) {
        // update retries the transform if the value changed meanwhile, so changes from the
        // collectors running alongside are not overwritten.
        mutableState.update {
            it.copy(
                messages = it.messages + localMessage,
                draft = "",
                sending = true,
                error = null,
                scrollToBottomToken = it.scrollToBottomToken + 1,
                replyingTo = null,
            )
        }
        // This cancels draftJob and, if pendingClear is set, sends one typing stop.
        setTyping(false)
    }

    /** System messages can't be replied to. */
    fun replyTo(message: ChatMessage) {
        if (message.sender != MessageSender.System) {
            mutableState.update { it.copy(replyingTo = message) }
        }
    }

    fun clearReply() = mutableState.update { it.copy(replyingTo = null) }

    // The macro body replaces the whole draft and goes through the same typing path as typed text.
    fun insertMacro(macro: CannedMacro) = onCaptionChange(macro.body)

    /** Loads the page before the oldest message shown. */
    fun loadOlder() {
        val state = mutableState.value
        // Returns while a page is loading or when no older page remains.
        if (state.loadingOlder || !state.hasOlder) return
        // Only numeric ids count, so local-* pending messages are skipped. With ids ["120", "121",
        // "local-x"] the page before 120 is loaded; with no numeric id nothing is loaded.
        val oldestId = state.messages.firstNotNullOfOrNull { it.id.toLongOrNull() } ?: return
        viewModelScope.launch { loadOlderPage(oldestId) }
    }

    fun markRead() {
        readJob?.cancel()
        readJob = viewModelScope.launch { markReadAfterDelay() }
    }

    fun closeChat() {
        viewModelScope.launch { requestCloseChat(this@ChatViewModel) }
    }

    fun reopenChat() {
        viewModelScope.launch { requestReopenChat() }
    }

    fun blockVisitor() {
        val visitorId = mutableState.value.visitorId ?: return
        viewModelScope.launch { requestBlockVisitor(this@ChatViewModel, visitorId) }
    }

    fun unblockVisitor() {
        val visitorId = mutableState.value.visitorId ?: return
        viewModelScope.launch { UnblockVisitorRequest(this@ChatViewModel, visitorId)() }
    }

    fun refreshCannedResponses() {
        viewModelScope.launch { loadCannedResponses() }
    }

    // Uses the private update helper; a blank value such as "  " counts as not typing, so
    // setTyping(false) runs.
    fun onCaptionChange(value: String) = update {
        it.copy(draft = value, error = null)
    }.also { setTyping(value.isNotBlank()) }

    fun onPhotoUnavailable() = mutableState.update {
        it.copy(error = "Image uploads are not included in your plan.")
    }

    /**
     * Cancels the pending typing work, then either starts typing again or sends a single stop.
     */
    fun setTyping(typing: Boolean) {
        // Cancelling first keeps at most one announcement running; when typing ends, the running
        // one is cancelled.
        draftJob?.cancel()
        if (typing) {
            draftJob = viewModelScope.launch { announceTyping() }
        } else if (pendingClear) {
            pendingClear = false
            viewModelScope.launch { sendTypingStop() }
        }
    }

    /**
     * Adds an optimistic local image message (`local-*` id, pending), clears the composer and uploads the image.
     * On failure the local message is marked failed and the caption and reply target are restored.
     */
    fun onSendImage(uri: Uri) {
        if (mutableState.value.sending) return
        // Without the image entitlement only the plan error is set and no message is added.
        if (!mutableState.value.canUploadImages) {
            onPhotoUnavailable()
            return
        }
        val caption = mutableState.value.draft.trim()
        val replyingTo = mutableState.value.replyingTo
        val replyToId = replyingTo?.let { MessageTexts.replyToId(it) }
        val replyAttachment = replyingTo?.let { toReplyTo(it) }
        val uriString = uri.toString()
        // The local text falls back to "Sent an image" for a blank caption, while the upload gets
        // the caption as it is.
        val localMessage =
            ChatMessage(
                id = "local-${UUID.randomUUID()}",
                sessionId = sessionId,
                sender = MessageSender.Agent,
                content = caption.trim().ifBlank { "Sent an image" },
                createdAt = Instant.now(),
                hasAttachment = true,
                pending = true,
                localUri = uriString,
                replyTo = replyAttachment,
            )
        showPending(localMessage)
        viewModelScope.launch {
            try {
                val sent = chatRepository.uploadImage(sessionId, uri, caption, replyToId)
                // distinctBy afterwards keeps only the first entry per id, so if the same server
                // message is already in the list it appears once.
                mutableState.update { state ->
                    state.copy(
                        messages = state.messages.map { message ->
                            if (message.id == localMessage.id) {
                                // The server copy keeps the device localUri of the local entry,
                                // and keeps the local reply reference if the server returned none.
                                sent.copy(
                                    localUri = localMessage.localUri,
                                    replyTo = sent.replyTo ?: localMessage.replyTo,
                                )
                            } else {
                                message
                            }
                        }.distinctBy { it.id },
                        sending = false,
                    )
                }
            } catch (e: ChatException) {
                mutableState.update { state ->
                    state.copy(
                        messages = state.messages.map { message ->
                            if (message.id == localMessage.id) {
                                // The failed entry stays in place. The caption is restored only
                                // into an empty composer, and the reply target only if none was
                                // chosen since.
                                message.copy(pending = false, failed = true)
                            } else {
                                message
                            }
                        },
                        draft = if (state.draft.isBlank()) caption else state.draft,
                        sending = false,
                        error = e.message,
                        replyingTo = state.replyingTo ?: replyingTo,
                    )
                }
            }
        }
    }

    override fun onCleared() {
        draftJob?.cancel()
        typingTimeoutJob?.cancel()
        statusJob?.cancel()
        val realtime = chatRepository.realtimeClient
        // Another session may have set its own id on the shared client since; that id is left as
        // it is.
        if (realtime.sessionId == sessionId) realtime.sessionId = null
        // Only unsubscribe this session's channel; the shared client stays connected.
        synchronized(realtime.lock) {
            // remove returns true only if the channel was listed, so an unlisted channel is never
            // unsubscribed; any error from unsubscribe is ignored.
            val channel = "private-chat.$sessionId"
            if (realtime.subscribedChannels.remove(channel)) {
                try { realtime.pusher?.unsubscribe(channel) } catch (_: Throwable) {}
            }
        }
        super.onCleared()
    }

    private inline fun update(transform: (ChatUiState) -> ChatUiState) {
        mutableState.update(transform)
    }

    companion object {
        /** Builds the reply reference shown on a message that answers [message]. */
        fun toReplyTo(message: ChatMessage): MessageReplyTo {
            // A message counts as having an attachment if the flag is set or it has a non-blank
            // URL, such as a server message with only attachmentUrl.
            val hasAttachment = message.hasAttachment || !message.attachmentUrl.isNullOrBlank()
            return MessageReplyTo(message.id, message.sender, message.content, hasAttachment)
        }
    }
}
