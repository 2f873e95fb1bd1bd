/*
 * Immutable snapshot of everything the chat screen renders. Changes are made with copy inside
 * mutableState.update, which lets delayed jobs compare the current session and newest message
 * before clearing.
 */
package app.chat.ui2

import app.chat2.CannedMacro
import app.chat2.ChatMessage

/**
 * Nullable visitor fields stay null until a profile, event or session summary supplies them.
 */
data class ChatUiState(
    val sessionId: String,
    val visitorLabel: String,
    val visitorId: String?,
    val status: String,
    val isBlocked: Boolean,
    val messages: List<ChatMessage>,
    val draft: String,
    val loading: Boolean,
    val loadingOlder: Boolean,
    val hasOlder: Boolean,
    val peerTyping: Boolean,
    val visitorDraft: String,
    val sending: Boolean,
    val mutatingVisitor: Boolean,
    val error: String?,
    val cannedResponses: List<CannedMacro>,
    val cannedLoading: Boolean,
    val cannedError: String?,
    val canUploadImages: Boolean,
    val canUploadFiles: Boolean,
    val canBlock: Boolean,
    val canShowGeo: Boolean,
    val visitorCountry: String?,
    val visitorCity: String?,
    val visitorLatitude: Double?,
    val visitorLongitude: Double?,
    val visitorPageUrl: String?,
    val visitorPageTitle: String?,
    val workspaceHosts: List<String>,
    /** Bump to scroll the message list to the latest item. */
    val scrollToBottomToken: Int,
    val replyingTo: ChatMessage?,
)
