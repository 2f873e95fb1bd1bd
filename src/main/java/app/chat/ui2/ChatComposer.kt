/*
 * Draws the chat's input area: an optional strip quoting the message being replied to, then a row
 * with the text field and the canned-replies, attach and send buttons. Both composables hold no
 * state of their own. The draft, the attach menu's open flag, the sending flag and the reply
 * target all come from the caller, and every user action goes back out through a callback. So
 * typing, opening the attach menu or cancelling a reply only changes the screen once the caller
 * feeds back new values. The attach menu's rows come from DropdownMenuContent, which gets each
 * upload flag paired with its pick callback.
 */
package app.chat.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.Quickreply
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.chat2.ChatMessage
import app.di.ReplyPreview

/** Strip above the composer while replying: the quoted message and a "Cancel reply" button. */
@Composable
internal fun ReplyBanner(message: ChatMessage, visitorName: String?, onClear: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the preview all the width left beside the close button, so a long quote
        // cannot push the button off the row. orEmpty turns a null visitorName into an empty
        // string before it reaches ReplyPreview, whose result is the Surface's content.
        Surface(
            Modifier.weight(1f),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.surfaceContainerLow,
            content = ReplyPreview(message, visitorName.orEmpty()),
        )
        // The banner does not hide itself. onClear only asks the caller to drop the reply target,
        // and the strip disappears once replyingTo comes back null.
        IconButton(onClick = onClear) {
            Icon(Icons.Filled.Close, contentDescription = "Cancel reply")
        }
    }
}

/**
 * The message composer: the reply strip when replying, then the text field, the canned-replies
 * button, the attach button with its menu (when images or files may be sent) and the send button.
 */
@Composable
internal fun ComposerBar(
    draft: String,
    isSending: Boolean,
    inputDisabled: Boolean,
    canUploadImages: Boolean,
    attachMenuExpanded: Boolean,
    canUploadFiles: Boolean,
    cameraAvailable: Boolean,
    replyingTo: ChatMessage?,
    visitorName: String?,
    onClearReply: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onOpenMacros: () -> Unit,
    onAttach: () -> Unit,
    onDismissAttach: () -> Unit,
    onPickPhoto: () -> Unit,
    onTakePhoto: () -> Unit,
    onPickDocument: () -> Unit,
) {
    // The tonal and shadow elevations set the composer apart from the content around it.
    Surface(
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        tonalElevation = 2.dp,
        shadowElevation = 6.dp,
    ) {
        Column(Modifier.fillMaxWidth()) {
            // The null check also smart-casts replyingTo to a non-null ChatMessage for
            // ReplyBanner.
            if (replyingTo != null) {
                ReplyBanner(replyingTo, visitorName, onClearReply)
            }
            Row(
                Modifier.fillMaxWidth().padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Read once here and shared by the text field colors and the send button colors.
                val scheme = MaterialTheme.colorScheme
                // The field shows only draft, and each keystroke goes to onDraftChange, so the
                // caller must write the new text back. It grows to four lines and then scrolls.
                // The transparent indicators remove the underline from the rounded container.
                TextField(
                    value = draft,
                    onValueChange = onDraftChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Type a reply...") },
                    maxLines = 4,
                    shape = RoundedCornerShape(24.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = scheme.surfaceContainerLow,
                        unfocusedContainerColor = scheme.surfaceContainerLow,
                        cursorColor = scheme.primary,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                    ),
                )
                // No enabled flag is set here, so this button keeps the default and stays usable
                // while sending.
                IconButton(onClick = onOpenMacros) {
                    Icon(Icons.Outlined.Quickreply, contentDescription = "Canned replies")
                }
                // The attach button and its menu are absent when neither images nor files may be sent.
                if (canUploadImages || canUploadFiles) {
                    // The Box anchors the DropdownMenu to the attach button, so the menu opens at
                    // the button.
                    Box {
                        // For example, while isSending is true the button is disabled and onAttach
                        // cannot fire, even if uploads are allowed.
                        IconButton(onClick = onAttach, enabled = !isSending && !inputDisabled) {
                            // The icon shows whether files may be attached or only photos.
                            if (canUploadFiles) {
                                Icon(Icons.Outlined.AttachFile, contentDescription = "Attach")
                            } else {
                                // The two branches also differ in contentDescription, so screen
                                // readers hear "Attach photo" when only images are allowed.
                                Icon(Icons.Outlined.AddPhotoAlternate, contentDescription = "Attach photo")
                            }
                        }
                        // The menu's visibility is attachMenuExpanded from the caller. A dismiss,
                        // such as a tap outside, only calls onDismissAttach, and the menu stays
                        // open until the caller clears the flag.
                        DropdownMenu(expanded = attachMenuExpanded, onDismissRequest = onDismissAttach) {
                            // DropdownMenuContent returns a lambda, which is called here with the
                            // menu's scope as its receiver. Each upload flag is passed next to its
                            // own callback.
                            DropdownMenuContent(
                                canUploadImages, onPickPhoto, cameraAvailable, onTakePhoto, canUploadFiles, onPickDocument,
                            )(this)
                        }
                    }
                }
                // The fixed 48dp size keeps the button the same size when the spinner replaces the
                // icon. Send is enabled only when the draft has a non-whitespace character and
                // nothing is being sent. For example, a draft of "  " is blank, so the button
                // stays disabled.
                FilledIconButton(
                    onClick = onSend,
                    modifier = Modifier.size(48.dp),
                    enabled = !draft.isBlank() && !isSending,
                    shape = CircleShape,
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = scheme.primary,
                        contentColor = scheme.onPrimary,
                        disabledContainerColor = scheme.surfaceContainerLow,
                    ),
                ) {
                    // The send icon reflects isSending.
                    if (isSending) {
                        // The spinner shows only while isSending is true, and the button is
                        // disabled at the same time, so a second tap cannot send twice.
                        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        // The AutoMirrored icon flips in right-to-left layouts.
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                    }
                }
            }
        }
    }
}
