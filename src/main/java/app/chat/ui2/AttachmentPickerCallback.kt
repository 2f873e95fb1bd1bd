/*
 * Takes a picker result and either hands the URI to ChatViewModel.onSendImage or uploads it as a
 * file, writing directly to the view model's shared mutableState. The file path follows the same
 * steps as onSendImage. It checks the sending flag and the plan, validates the picked file, and
 * shows a local pending message through showPending. It then uploads in viewModelScope. When the
 * upload returns, the local entry is swapped for the server message; on ChatException it is marked
 * failed and the caption and reply target come back.
 */
package app.chat.ui2

import android.net.Uri
import androidx.lifecycle.viewModelScope
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.chat2.ChatMessage
import app.chat2.MessageSender
import app.auth.ChatException
import app.chat.model.DocumentUploads
import app.chat.model.PickedFile
import util.MessageTexts

/**
 * Handles a picked attachment: mode 0 sends it as an image, any other mode sends it as a file
 * after the plan and upload checks.
 */
class AttachmentPickerCallback(private val viewModel: ChatViewModel, private val mode: Int) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        when (mode) {
            0 -> {
                // A null URI sends nothing, in both modes.
                if (uri != null) viewModel.onSendImage(uri)
            }
            else -> {
                if (uri == null) return
                val state = viewModel.mutableState
                // showPending sets sending to true until the upload ends, so a second pick during
                // an upload is ignored.
                if (state.value.sending) return
                if (!state.value.canUploadFiles) {
                    state.update { it.copy(error = "File uploads are not included in your plan.") }
                    return
                }
                // If reading the file info throws, name, size and mime are all null, and those
                // nulls are what validateUpload receives.
                val picked = runCatching { DocumentUploads.readFileInfo(viewModel.chatRepository.context, uri) }
                    .getOrDefault(PickedFile(null, null, null))
                val validationError = DocumentUploads.validateUpload(picked.sizeBytes, picked.name, picked.mime)
                if (validationError != null) {
                    state.update { it.copy(error = validationError) }
                    return
                }
                // The draft becomes the caption; a blank one gives the local text "Sent a file",
                // while the upload gets the caption as it is.
                val caption = state.value.draft.trim()
                val replyingTo = state.value.replyingTo
                // The server gets only the reply id, while the local message carries the fuller
                // reference built by toReplyTo.
                val replyToId = replyingTo?.let { MessageTexts.replyToId(it) }
                val replyAttachment = replyingTo?.let { ChatViewModel.toReplyTo(it) }
                val localMessage =
                    ChatMessage(
                        id = "local-${UUID.randomUUID()}",
                        sessionId = viewModel.sessionId,
                        sender = MessageSender.Agent,
                        content = caption.trim().ifBlank { "Sent a file" },
                        createdAt = Instant.now(),
                        attachmentMime = "application/octet-stream",
                        hasAttachment = true,
                        attachmentName = picked.name,
                        pending = true,
                        replyTo = replyAttachment,
                    )
                // Shown as pending at the end of the list like the image path.
                viewModel.showPending(localMessage)
                viewModel.viewModelScope.launch {
                    try {
                        val sent = viewModel.chatRepository.uploadFile(viewModel.sessionId, uri, caption, replyToId)
                        state.update { current ->
                            current.copy(
                                messages = current.messages.map { message ->
                                    if (message.id == localMessage.id) {
                                        // A server reply without replyTo keeps the local
                                        // reference. distinctBy then keeps only the first entry
                                        // per id, so if the same server message is already in the
                                        // list it appears once.
                                        sent.copy(replyTo = sent.replyTo ?: localMessage.replyTo)
                                    } else {
                                        message
                                    }
                                }.distinctBy { it.id },
                                sending = false,
                            )
                        }
                    } catch (e: ChatException) {
                        state.update { current ->
                            current.copy(
                                messages = current.messages.map { message ->
                                    if (message.id == localMessage.id) {
                                        // The local entry stays in the list marked failed. The
                                        // draft is refilled only if the composer is still blank,
                                        // and the reply target is restored only if none has been
                                        // chosen since.
                                        message.copy(pending = false, failed = true)
                                    } else {
                                        message
                                    }
                                },
                                draft = if (current.draft.isBlank()) caption else current.draft,
                                sending = false,
                                error = e.message,
                                replyingTo = current.replyingTo ?: replyingTo,
                            )
                        }
                    }
                }
            }
        }
    }
}
