/*
 * Draws the rows of the chat list: day chips, canned-reply rows and message bubbles. MessageBubble
 * works out everything a message needs first: the filled-in reply quote, the attachment address
 * and kind, the cleaned text, and the time or status. It then hands these to BubbleContent inside
 * a bubble shaped and colored by sender and failure. MessageBubble also creates two states,
 * menuExpanded and imagePreviewOpen, and passes them down. That way a long press on the bubble,
 * the photo or the file row opens the same menu, and a tap on the photo opens the preview.
 * contentColor, ReplyQuote and the status line share one color order: failed first, then own, then
 * other.
 */
package app.chat.ui2

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.chat.model.AttachmentType
import app.chat.model.MessageUtils
import app.chat.ui.ImagePreviewDialog
import app.chat2.CannedMacro
import app.chat2.ChatMessage
import app.chat2.MessageReplyTo
import app.chat2.MessageSender
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import util.MessageTexts

/**
 * BubbleRadius rounds three corners of each bubble. BubbleTailRadius is used for the bottom corner
 * on the sender's side, which gives the bubble its tail.
 */
private val BubbleRadius = 18.dp
private val BubbleTailRadius = 4.dp

/** Text color inside a bubble: failed wins over own (agent) bubbles; others use onSurface. */
@Composable
internal fun contentColor(isMine: Boolean, isError: Boolean): Color = when {
    // The order of the branches sets the precedence. A failed agent bubble gets onErrorContainer,
    // which matches the errorContainer background that MessageBubble picks for failed messages.
    isError -> MaterialTheme.colorScheme.onErrorContainer
    isMine -> MaterialTheme.colorScheme.onPrimary
    else -> MaterialTheme.colorScheme.onSurface
}

/** Day separator of the chat list: a pill with the day's label, centred. */
@Composable
internal fun DayChip(label: String) {
    // The Box fills the width so that the centred content alignment places the chip in the middle
    // of the list.
    Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
        // RoundedCornerShape(50) is a percentage, so each end is rounded by half the height and
        // the chip is a pill at any text size.
        Surface(
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
            tonalElevation = 2.dp,
            shadowElevation = 1.dp,
        ) {
            Text(
                label,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** One canned reply: its name, the shortcut chip when there is one, and up to two lines of body. */
@Composable
internal fun MacroRow(macro: CannedMacro, onClick: () -> Unit) {
    // clickable comes before padding, so the touch target and ripple cover the 12 dp padding as
    // well as the text.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name all width the chip does not use, so a long name ellipsizes
            // instead of pushing the chip off the row.
            Text(
                macro.displayName(),
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            // A blank shortcut is treated as absent, and no chip is drawn for it.
            val shortcut = macro.shortcut?.takeIf { !it.isBlank() }
            if (shortcut != null) {
                Surface(shape = MaterialTheme.shapes.extraSmall, color = MaterialTheme.colorScheme.secondaryContainer) {
                    Text(
                        shortcut,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // A blank body skips both the spacer and the body text.
        if (!macro.body.isBlank()) {
            // The 4 dp spacer is only drawn together with the body, so a macro with no body has no
            // trailing gap.
            Spacer(Modifier.height(4.dp))
            Text(
                macro.body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** The quote of the message replied to, inside a bubble. Error wins over own bubbles for colors. */
@Composable
internal fun ReplyQuote(reply: MessageReplyTo, isMine: Boolean, isError: Boolean, visitorName: String?) {
    val scheme = MaterialTheme.colorScheme
    // The bar and the sender label share this color. A failed own message takes the error color,
    // not onPrimary.
    val barColor = if (isError) scheme.onErrorContainer else if (isMine) scheme.onPrimary else scheme.primary
    val previewColor = if (isError) {
        scheme.onErrorContainer.copy(alpha = 0.8f)
    } else if (isMine) {
        scheme.onPrimary.copy(alpha = 0.85f)
    } else {
        scheme.onSurfaceVariant
    }
    // The quote is capped at 240 dp. The bar has a fixed height of 36 dp, which does not follow
    // the height of the text beside it.
    Row(Modifier.widthIn(max = 240.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // An empty Surface serves as a solid 3 dp bar in barColor.
        Surface(Modifier.width(3.dp).height(36.dp), color = barColor) {}
        Column(Modifier.weight(1f)) {
            Text(
                MessageTexts.senderLabel(reply.sender, visitorName),
                color = barColor,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
            // The preview is capped at two lines and uses a dimmer color than the label on colored
            // bubbles.
            Text(
                MessageTexts.previewText(reply.content, reply.hasAttachment),
                color = previewColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * One message. System messages are plain text. Others are a bubble (agent at the end, visitor at
 * the start) whose long press opens the Reply/Copy menu; the status line shows the time on the
 * last bubble of a run, or "Uploading…", "Sending…" or "Not sent".
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageBubble(
    message: ChatMessage,
    showTime: Boolean,
    visitorName: String?,
    thread: List<ChatMessage>,
    canReply: Boolean,
    onReply: () -> Unit,
    onCopy: (ChatMessage) -> Unit,
) {
    // The state is remembered, so the menu stays open across recompositions. BubbleContent and
    // BubbleMenu both get this same object.
    val menuExpanded = remember { mutableStateOf(false) }
    val isAgent = message.sender == MessageSender.Agent
    val isSystem = message.sender == MessageSender.System
    // The quote is recomputed only when the message or the thread list changes, not on every
    // recomposition.
    val replyInfo = remember(message, thread) {
        val replyTo = message.replyTo
        // An empty quote is filled in from the quoted message when it is in the thread.
        if (replyTo != null && replyTo.content.isBlank() && !replyTo.hasAttachment) {
            // The lookup is a linear search of the thread by id. If no message matches, the blank
            // quote from the message is kept.
            val original = thread.firstOrNull { it.id == replyTo.id }
            if (original != null) {
                MessageReplyTo(original.id, original.sender, original.content, original.hasAttachment)
            } else {
                replyTo
            }
        } else {
            replyTo
        }
    }
    // A non-blank local URI wins over the remote attachment URL.
    val attachmentUri = message.localUri?.takeIf { !it.isBlank() } ?: message.attachmentUrl?.takeIf { !it.isBlank() }
    // This check prefers attachmentUrl over localUri, which is the reverse of attachmentUri above.
    // So the kind is judged from the remote address whenever there is one.
    val kind = MessageUtils.resolveContentType(
        message.attachmentMime,
        message.attachmentUrl ?: message.localUri,
        message.attachmentName,
        message.hasAttachment,
    )
    val isImage = kind == AttachmentType.Image
    val isFile = kind == AttachmentType.File
    // The text is cleaned according to the attachment kind. It may come out empty even when
    // content is not, which BubbleContent handles.
    val bodyText = MessageUtils.sanitizeContent(message.content, kind)
    val imagePreviewOpen = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val sentAt = message.createdAt
    // The text is only built when the time is to be shown. For example, 14:05 becomes "14:05" with
    // the 24-hour setting, or "2:05 PM" with the 12-hour pattern in an English locale.
    val time = remember(showTime, sentAt) {
        if (showTime && sentAt != null) {
            val is24HourFormat = DateFormat.is24HourFormat(context)
            DateTimeFormatter.ofPattern(if (is24HourFormat) "HH:mm" else "h:mm a", Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(sentAt)
        } else {
            null
        }
    }
    // Pending is checked before failed, so a message that is both shows as uploading or sending.
    // When the result is null (no time and no special state), BubbleContent draws no status row.
    val status = if (message.pending && (isImage || isFile)) {
        "Uploading\u2026"
    } else if (message.pending) {
        "Sending\u2026"
    } else if (message.failed) {
        "Not sent"
    } else {
        time
    }
    // System messages render as plain text, with no bubble, menu or status.
    if (isSystem) {
        Text(
            message.content,
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // The return means the bubble shape, menu and status below are never built for system
        // messages.
        return
    }
    // The arguments are topStart, topEnd, bottomEnd, bottomStart. An agent bubble sits at the end,
    // so its bottomEnd gets the tail; a visitor bubble gets the tail at bottomStart.
    val shape = RoundedCornerShape(
        CornerSize(BubbleRadius),
        CornerSize(BubbleRadius),
        CornerSize(if (isAgent) BubbleTailRadius else BubbleRadius),
        CornerSize(if (isAgent) BubbleRadius else BubbleTailRadius),
    )
    // The row fills the width so that End or Start arrangement can push the bubble to the agent or
    // visitor side.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (isAgent) Arrangement.End else Arrangement.Start,
    ) {
        // The Box holds both the bubble and the DropdownMenu, so the menu is anchored to the
        // bubble.
        Box {
            // A failed message gets the error background even when the agent sent it, in line with
            // contentColor.
            val bubbleColor = if (message.failed) {
                MaterialTheme.colorScheme.errorContainer
            } else if (isAgent) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.surface
            }
            // onClick is empty, so a plain tap on the bubble does nothing and only a long press
            // opens the menu. Only visitor bubbles that have not failed get a shadow.
            Surface(
                modifier = Modifier.widthIn(max = 300.dp).combinedClickable(
                    onLongClick = { menuExpanded.value = true },
                    onClick = {},
                ),
                shape = shape,
                color = bubbleColor,
                shadowElevation = if (!isAgent && !message.failed) 1.dp else 0.dp,
            ) {
                BubbleContent(
                    replyInfo, isAgent, message, visitorName, isImage, attachmentUri, bodyText, isFile, context, status,
                    menuExpanded, imagePreviewOpen,
                )
            }
            // Dismissing the menu by tapping outside clears the shared state, which also hides the
            // menu opened from the photo or file row.
            DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                BubbleMenu(canReply, onReply, message, onCopy, menuExpanded)
            }
        }
    }
}

/** Items of a message's menu: Reply (when replying is possible), then Copy (when there is text). */
@Composable
internal fun BubbleMenu(
    canReply: Boolean,
    onReply: () -> Unit,
    message: ChatMessage,
    onCopy: (ChatMessage) -> Unit,
    menuExpanded: MutableState<Boolean>,
) {
    // When canReply is false, Copy is the only item.
    if (canReply) {
        DropdownMenuItem(
            text = ChatActionEntries.ReplyText,
            onClick = {
                menuExpanded.value = false
                onReply()
            },
            leadingIcon = ChatActionEntries.ReplyIcon,
        )
    }
    // Kind 3 of ChatClickAction treats menuExpanded as the flag to clear: it closes the menu and
    // then calls onCopy with the message. The argument order must match the casts in that kind.
    val onCopyClick = remember(onCopy, message) { ChatClickAction(onCopy, message, menuExpanded, 3) }
    // Copy stays listed but is disabled when the message has no copyable text.
    DropdownMenuItem(
        text = ChatActionEntries.CopyText,
        onClick = onCopyClick,
        leadingIcon = ChatActionEntries.CopyIcon,
        enabled = MessageTexts.copyTextOf(message) != null,
    )
}

/**
 * Body of a bubble: the reply quote, the photo (tap for the full-screen preview) or a placeholder,
 * the file row (tap to download), the text, and the status line with the "Sent" mark.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun BubbleContent(
    replyTo: MessageReplyTo?,
    isOutgoing: Boolean,
    message: ChatMessage,
    visitorName: String?,
    hasImage: Boolean,
    imageUrl: String?,
    text: String,
    hasFile: Boolean,
    context: Context,
    status: String?,
    menuExpanded: MutableState<Boolean>,
    imagePreviewOpen: MutableState<Boolean>,
) {
    val isFailed = message.failed
    val color = contentColor(isOutgoing, isFailed)
    // The gap below a photo or file row applies only when text follows. Otherwise the status row
    // sits right under the attachment.
    val gap = if (text.isNotEmpty()) 8.dp else 0.dp
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        if (replyTo != null) {
            ReplyQuote(replyTo, isOutgoing, isFailed, visitorName)
            Spacer(Modifier.height(6.dp))
        }
        // The attachment name serves both as the preview caption and as the file row's label.
        val fileName = message.attachmentName
        if (hasImage) {
            if (imageUrl != null && !imageUrl.isBlank()) {
                // The photo is cropped to fit 120–240 dp in height and at most 240 dp in width. A
                // long press opens the message menu and a tap opens the preview.
                AsyncImage(
                    model = ImageRequest.Builder(context).data(imageUrl).crossfade(true).build(),
                    contentDescription = "Photo. Tap to view full screen.",
                    modifier = Modifier
                        .padding(bottom = gap)
                        .widthIn(max = 240.dp)
                        .heightIn(min = 120.dp, max = 240.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .combinedClickable(
                            onLongClick = { menuExpanded.value = true },
                            onClick = { imagePreviewOpen.value = true },
                        ),
                    contentScale = ContentScale.Crop,
                )
                // The viewer stays open while this state is true.
                if (imagePreviewOpen.value) {
                    // A blank file name is passed as null, so the preview gets no caption.
                    ImagePreviewDialog(
                        imageUrl,
                        fileName?.takeIf { !it.isBlank() },
                        onDismiss = { imagePreviewOpen.value = false },
                    )
                }
            } else {
                // No image address yet: show a placeholder row
                Row(
                    Modifier.padding(bottom = gap),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The placeholder uses the bubble's content color, so it stays readable on
                    // agent, visitor and failed backgrounds.
                    Icon(Icons.Outlined.Image, contentDescription = null, tint = color)
                    Text("Photo", color = color, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        if (hasFile) {
            // A blank name means there is nothing to download yet, so the row is not clickable.
            val canDownload = !fileName.isNullOrBlank()
            // Kind 2 of ChatClickAction downloads the file. It uses only attachmentUrl, never
            // localUri, and a missing URL becomes an empty string, which leads to the "isn't
            // uploaded yet" toast.
            val onDownload = remember(context, message) {
                ChatClickAction(context, message.attachmentUrl.orEmpty(), message, 2)
            }
            // The row is clipped before it is made clickable, so the ripple has rounded corners.
            // The inner padding sits inside the touch area.
            Row(
                Modifier
                    .padding(bottom = gap)
                    .clip(RoundedCornerShape(12.dp))
                    .combinedClickable(
                        enabled = canDownload,
                        onLongClick = { menuExpanded.value = true },
                        onClick = onDownload,
                    )
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.AutoMirrored.Outlined.InsertDriveFile, contentDescription = null, tint = color)
                Column {
                    // The label comes from getDisplayFileName even when fileName is null or blank.
                    Text(
                        MessageUtils.getDisplayFileName(fileName),
                        color = color,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // While uploading, the second line reads "Uploading…" instead of "Tap to download".
                    Text(
                        if (message.pending) "Uploading\u2026" else "Tap to download",
                        color = color.copy(alpha = 0.75f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        // Text is shown when non-empty, or when there is neither an image nor a file.
        if (text.isNotEmpty() || !hasImage && !hasFile) {
            // When the cleaned text is empty and there is no attachment, the raw content is shown
            // instead, so the bubble is not left empty.
            Text(
                if (text.isEmpty()) message.content else text,
                color = color,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        if (status != null) {
            Spacer(Modifier.height(4.dp))
            // The status row is aligned to the end of the bubble, under the text.
            Row(
                Modifier.align(Alignment.End),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The color order is failed, then own, then other, the same as contentColor. The
                // onPrimary color is dimmed to 0.8 alpha.
                val statusColor = if (isFailed) {
                    MaterialTheme.colorScheme.onErrorContainer
                } else if (isOutgoing) {
                    MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.8f)
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(status, color = statusColor, style = MaterialTheme.typography.labelSmall)
                // The check mark appears only on outgoing messages that are neither failed nor pending.
                if (isOutgoing && !isFailed && !message.pending) {
                    // The "Sent" mark is 14 dp and drawn only on the agent's own confirmed
                    // messages.
                    Icon(
                        Icons.Filled.DoneAll,
                        contentDescription = "Sent",
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.9f),
                    )
                }
            }
        }
    }
}
