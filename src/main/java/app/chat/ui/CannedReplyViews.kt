/*
 * Two building blocks for lists. The first is a full-width banner whose colours follow a
 * BannerTone; it shows an action button only when both a label and a handler are given. The second
 * is a card row for one canned reply that keeps no state. A tap on the row writes the reply into
 * the caller's MutableState, and the delete button hands the reply to a callback.
 */
package app.chat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.chat2.CannedMacro
import app.weltario.BannerTone

/** Status banner: the message and an optional action, coloured by [tone]. */
@Composable
fun NoticeBanner(
    message: String,
    tone: BannerTone,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme
    // Each tone maps to a theme container and its matching on-container colour, so text stays
    // readable. The when has no else, so a new BannerTone value must be added here before the code
    // compiles.
    val (container, content) = when (tone) {
        BannerTone.Sample -> colors.tertiaryContainer to colors.onTertiaryContainer
        BannerTone.Notice -> colors.primaryContainer to colors.onPrimaryContainer
        BannerTone.Error -> colors.errorContainer to colors.onErrorContainer
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = container,
        contentColor = content,
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the message the width left over after the button, so long text
            // wraps instead of pushing the button off the row.
            Text(
                message,
                modifier = Modifier.weight(1f).padding(vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Both values must be non-null; a label without a handler shows no button.
            if (actionLabel != null && onAction != null) {
                TextButton(onClick = onAction) { Text(actionLabel) }
            }
        }
    }
}

/**
 * One canned reply: shortcut, title and body. A tap puts the reply into [editState] (the editor
 * opens for it); the delete button hands it to [onDelete].
 */
@Composable
fun CannedReplyRow(
    reply: CannedMacro,
    onDelete: (CannedMacro?) -> Unit,
    editState: MutableState<CannedMacro?>,
) {
    // The whole card is clickable. The delete IconButton handles its own taps, so deleting does
    // not also set editState.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { editState.value = reply },
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 10.dp, bottom = 10.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Read into a local val so that the isNullOrBlank check can smart-cast it to
                    // non-null for Text.
                    val shortcut = reply.shortcut
                    if (!shortcut.isNullOrBlank()) {
                        Text(
                            shortcut,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    // The title is held to one line and the body to three, each ending in an
                    // ellipsis, so long replies keep rows short.
                    Text(
                        reply.displayName(),
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                Text(
                    reply.body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Passes this row's reply. The callback also accepts null, but this row never passes
            // null.
            IconButton(onClick = { onDelete(reply) }) {
                Icon(Icons.Outlined.Delete, contentDescription = "Delete")
            }
        }
    }
}
