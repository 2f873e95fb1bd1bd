/*
 * Builds one inbox row composable and a private helper that styles search hits in its preview
 * text. InboxItemContent lays out the avatar, a name and time line, a preview line and an optional
 * blocked line. The preview line shows either a typing notice or the match snippet or last
 * message, and the second case always goes through HighlightedText with the current search text.
 * The unread flag sets the name weight, the preview colour and weight, and the badge. The
 * unblocking flag sets both the button label and whether the button is enabled. The row keeps no
 * state of its own and reports taps only through onUnblock.
 */
package app.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.avatar.ProfileImage
import app.chat2.Conversation
import app.theme.TypingColor

// Highlights every case-insensitive occurrence of the trimmed needle in the text.
private fun HighlightedText(
    text: String,
    needle: String,
    highlightColor: Color
): AnnotatedString {
    // Spaces around the search text are dropped, so a query of " ab " matches "ab", and a blank
    // query gives no highlights.
    val trimmedNeedle = needle.trim()
    val matches: List<IntRange> = if (trimmedNeedle.isNotEmpty() && text.isNotEmpty()) {
        val ranges = ArrayList<IntRange>()
        var start = 0
        // The loop stops once fewer characters remain than the needle has, because no match can
        // start there; for text of length 10 and a needle of length 3, the last start checked is
        // 7.
        while (start <= text.length - trimmedNeedle.length) {
            val index = text.indexOf(trimmedNeedle, start, ignoreCase = true)
            if (index < 0) {
                break
            }
            // The range is half-open, so it covers exactly the needle's length starting at the
            // hit.
            ranges.add(index until index + trimmedNeedle.length)
            // Restarting after the end of the previous hit keeps matches from overlapping: "aa" in
            // "aaaa" yields 0..1 and 2..3, but not 1..2.
            start = index + trimmedNeedle.length
        }
        ranges
    } else {
        emptyList()
    }
    // With no hits, the plain string is returned without any spans.
    if (matches.isEmpty()) {
        return AnnotatedString(text)
    }
    return buildAnnotatedString {
        append(text)
        for (range in matches) {
            // IntRange.last is inclusive but addStyle takes an exclusive end, hence the +1 when
            // the style is added.
            addStyle(
                SpanStyle(
                    color = highlightColor,
                    fontWeight = FontWeight.SemiBold
                ),
                range.first,
                range.last + 1
            )
        }
    }
}

/**
 * One inbox row: avatar, then name and time, the message or typing line with an optional badge,
 * and a blocked line when the visitor blocked.
 */
@Composable
fun InboxItemContent(
    conversation: Conversation,
    hasUnread: Boolean,
    timeLabel: String,
    visitorTyping: Boolean,
    typingDraft: String?,
    matchSnippet: String?,
    searchText: String,
    canBlock: Boolean,
    onUnblock: () -> Unit,
    unblocking: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 14.dp,
                vertical = 12.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Passes the visitor id as text when it is non-null and falls back to the conversation id,
        // with a size of 48 dp.
        ProfileImage(
            conversation.visitorName,
            conversation.visitorId?.toString() ?: conversation.id,
            null,
            48.dp
        )
        // weight(1f) gives the text column all the width left after the avatar and the 12 dp gap,
        // so long text is cut off instead of widening the row.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name takes the leftover width, so the time label keeps its full size and
                // only the name is ellipsized.
                Text(
                    text = conversation.visitorName,
                    modifier = Modifier.weight(1f),
                    fontWeight = if (hasUnread) {
                        FontWeight.Bold
                    } else {
                        FontWeight.SemiBold
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = timeLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Spacer(
                modifier = Modifier.height(4.dp)
            )
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A typing visitor takes precedence over both the search snippet and the last
                // message.
                if (visitorTyping) {
                    Text(
                        text = if (!typingDraft.isNullOrBlank()) {
                            // The non-null assertion holds because isNullOrBlank was just false; a
                            // draft "hi" shows "Visitor is typing: hi", and a null or blank draft
                            // shows the ellipsis form.
                            buildString {
                                append("Visitor is typing")
                                append(": ")
                                append(typingDraft!!)
                            }
                        } else {
                            "Visitor is typing…"
                        },
                        color = TypingColor,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    // A non-null matchSnippet replaces the last message even when blank; a blank last
                    // message shows "New conversation".
                    val previewText = matchSnippet ?: conversation.lastMessage.ifBlank { "New conversation" }
                    // Search hits are highlighted in the last message too, not only in a snippet.
                    Text(
                        text = HighlightedText(
                            text = previewText,
                            needle = searchText,
                            highlightColor = MaterialTheme.colorScheme.primary
                        ),
                        color = if (hasUnread) {
                            MaterialTheme.colorScheme.onSurface
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (hasUnread) {
                            FontWeight.Medium
                        } else {
                            FontWeight.Normal
                        },
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The badge is drawn only while the conversation has unread messages.
                if (hasUnread) {
                    Spacer(
                        modifier = Modifier.size(8.dp)
                    )
                    // A 22 dp circle in the primary colour, clipped to the same shape, holds the
                    // badge content.
                    Surface(
                        modifier = Modifier
                            .size(22.dp)
                            .clip(CircleShape),
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.primary
                    ) {
                        ConversationBadge(conversation)
                    }
                }
            }
            // The blocked line appears only for blocked conversations; canBlock then decides
            // whether the unblock button is added.
            if (conversation.isBlocked) {
                Spacer(
                    modifier = Modifier.height(4.dp)
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Blocked",
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelSmall
                    )
                    if (canBlock) {
                        // Disabled while unblocking is true; the same flag switches the label to
                        // "Unblocking…".
                        TextButton(
                            onClick = onUnblock,
                            enabled = !unblocking
                        ) {
                            // Variant 0 selects the unblock label, and unblocking switches it to
                            // the in-progress text.
                            InboxButtonContent(0, unblocking)
                        }
                    }
                }
            }
        }
    }
}
