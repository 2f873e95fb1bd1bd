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
import app.chat2.ChatMessage
import app.chat2.MessageReplyTo
import app.chat2.MessageSender
import app.auth.AuthRepository
import app.auth.CannedReplyRepository
import repository.ChatApiException
import app.auth.ChatRepository
import app.auth.RadarVisitorRepository
import util.ChevronIconCache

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
    private val authRepository: AuthRepository,
    private val cannedRepository: CannedReplyRepository,
) : ViewModel() {
    // Navigation must supply "sessionId"; if it is missing, checkNotNull throws
    // IllegalStateException and the screen cannot be built.
    val sessionId: String = checkNotNull(savedStateHandle["sessionId"])

    // The upload and agent flags are read once here and do not change while this instance lives.
    val mutableState = MutableStateFlow(
        ChatUiState(
            sessionId = sessionId,
            listTitle = "Chat #${sessionId}",
            composerEnabled = true,
            canUploadImages = chatRepository.isPlanActive(),
            canUploadFiles = chatRepository.sessionStore.agentProfile()?.entitlements?.fileUploads == true,
            agentEnabled = chatRepository.isAgentEnabled(),
        ),
    )
    val state: StateFlow<ChatUiState> = mutableState.asStateFlow()

    private var draftJob: Job? = null
    private var streamJob: Job? = null
    private var statusJob: Job? = null
    private var pendingClear: Boolean = false

    init {
        val realtime = chatRepository.realtimeClient
        realtime.chatSession = sessionId
        // Subscribing holds the same lock that onCleared holds to unsubscribe, so the channel set
        // is never changed by both at once.
        synchronized(realtime.lock) { realtime.subscribeToChat(sessionId) }

        // Each of these callbacks replaces the whole state, while the last one applies a transform
        // through update.
        viewModelScope.launch { launchRevokeCollector(authRepository) { mutableState.value = it } }
        viewModelScope.launch { loadCannedResponses(cannedRepository) { mutableState.value = it } }
        viewModelScope.launch { startChatMessageCollector(chatRepository, sessionId) { mutableState.value = it } }
        viewModelScope.launch { startStatusUpdateCollector(chatRepository) { mutableState.value = it } }
        viewModelScope.launch { loadSession(chatRepository, sessionId) { mutableState.value = it } }
        viewModelScope.launch { refreshHostData { mutableState.value = it } }
        viewModelScope.launch { loadSessionActionState { mutableState.update(it) } }
    }

    // Any edit clears the shown error and starts or stops the typing indicator.
    fun onCaptionChange(value: String) = update {
        it.copy(draft = value, error = null)
    }.also { setTyping(value.isNotBlank()) }

    fun onPickedImageIntent() = mutableState.update {
        it.copy(error = "Image uploads are not included in your plan.")
    }

    /**
     * Cancels the pending typing work, then either starts typing again or sends a single stop.
     */
    fun setTyping(typing: Boolean) {
        // Cancelling first leaves at most one typing-start call in flight.
        draftJob?.cancel()
        if (typing) {
            draftJob = viewModelScope.launch { chatRepository.sendTypingStart(sessionId) }
        } else if (pendingClear) {
            // The flag is reset before the stop is sent, so repeated false calls send only one
            // stop.
            pendingClear = false
            viewModelScope.launch { chatRepository.sendTypingStop(sessionId) }
        }
    }

    /**
     * Adds an optimistic local image message (`local-*` id, pending), clears the composer and uploads the image.
     * On failure the local message stops pending and the caption and reply target are restored.
     */
    fun onSendImage(uri: Uri) {
        // Only one upload runs at a time; a pick during a send is ignored.
        if (mutableState.value.sending) return
        if (!mutableState.value.canUploadImages) {
            onPickedImageIntent()
            return
        }
        // The caption and reply target are captured before the composer is cleared so a failure
        // can restore them.
        val caption = mutableState.value.draft.trim()
        val replyingTo = mutableState.value.replyingTo
        val replySize = replyingTo?.let { ChevronIconCache.attachmentSize(it) }
        val replyAttachment = replyingTo?.let { toAttachment(it) }
        val uriString = uri.toString()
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
        // New messages are prepended, and bumping the token by one asks the list to scroll even if
        // it is already at the bottom.
        mutableState.update {
            it.copy(
                messages = listOf(localMessage) + it.messages,
                draft = "",
                sending = true,
                error = null,
                scrollToBottomToken = it.scrollToBottomToken + 1,
                replyingTo = null,
            )
        }
        // The composer is now empty, so the typing indicator is stopped.
        setTyping(false)
        viewModelScope.launch {
            try {
                val sent = chatRepository.uploadImage(sessionId, uri, caption, replySize)
                mutableState.update { state ->
                    state.copy(
                        messages = state.messages.map { message ->
                            if (message.id == localMessage.id) {
                                // The server message replaces the local one but keeps the local
                                // URI, and keeps the local reply reference if the server returns
                                // none.
                                sent.copy(
                                    localUri = localMessage.localUri,
                                    replyTo = sent.replyTo ?: localMessage.replyTo,
                                )
                            } else {
                                message
                            }
                        },
                        sending = false,
                    )
                }
            } catch (e: ChatApiException) {
                mutableState.update { state ->
                    state.copy(
                        messages = state.messages.map { message ->
                            if (message.id == localMessage.id) {
                                message.copy(pending = false, uploading = false)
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
        streamJob?.cancel()
        statusJob?.cancel()
        val realtime = chatRepository.realtimeClient
        // The active session is cleared only if it still points at this session.
        if (realtime.chatSession == sessionId) realtime.chatSession = null
        // Only unsubscribe this session's channel; the shared client stays connected.
        synchronized(realtime.lock) {
            val projectRoot = "private-chat.$sessionId"
            // remove returns true only if this channel was recorded, so unsubscribe runs at most
            // once; any error is swallowed so clearing continues.
            if (realtime.subscribedChannels.remove(projectRoot)) {
                try { realtime.pusher?.unsubscribe(projectRoot) } catch (_: Throwable) {}
            }
        }
        super.onCleared()
    }

    private inline fun update(transform: (ChatUiState) -> ChatUiState) {
        mutableState.update(transform)
    }

    companion object {
        /** Builds the reply reference shown on a message that answers [message]. */
        fun toAttachment(message: ChatMessage): MessageReplyTo {
            // A message counts as having an attachment if its flag is set or its URL is not blank.
            val hasAttachment = message.hasAttachment || !message.attachmentUrl.isNullOrBlank()
            return MessageReplyTo(message.id, message.sender, message.content, hasAttachment)
        }
    }
}
