/*
 * Bundles several small composable pieces behind one no-argument lambda, picked by caseIndex and
 * fed from a single untyped screenData value. Each branch reads screenData as the type it needs: a
 * null check for the dialog title, an ImageVector, a Conversation, a LiveVisitor or a
 * SettingsUiState. Case 3 passes it to InboxList without a cast. If screenData has the wrong type
 * for the chosen case, the cast throws ClassCastException during composition.
 */
package app.weltario

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.chat.ui.AvatarInitial
import app.chat2.Conversation
import app.chat2.LiveVisitor
import app.settings.SettingsUiState
import app.mapper.UiHelpers

private class CannedReplyScreenLambda(
    private val screenData: Any?,
    private val caseIndex: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        when (caseIndex) {
            0 -> {
                // A null screenData gives the "New" title; any non-null value, whatever its type,
                // gives the "Edit" title.
                val isNew = screenData == null
                androidx.compose.material3.Text(text = if (isNew) "New canned reply" else "Edit canned reply")
            }
            1 -> {
                val icon = screenData as ImageVector
                Box(contentAlignment = Alignment.Center) {
                    // The icon is decorative, with no content description, and is drawn at 40 dp
                    // in the primary color, centred in its box.
                    Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
                }
            }
            2 -> {
                val c = screenData as Conversation
                // The badge count comes straight from the conversation's unreadCount.
                UiHelpers.UnreadBadge(count = c.unreadCount)
            }
            3 -> {
                val state = screenData
                // state is passed uncast, so any type checking happens at InboxList.
                SettingsCard(title = "Inbox") { InboxList(state = state) }
            }
            4 -> {
                val visitor = screenData as LiveVisitor
                // All three choices follow isBlocked. A blocked visitor shows LockOpen labelled
                // "Unblock" in the primary color; otherwise the icon is Block labelled "Block" in
                // the error color.
                val blocked = visitor.isBlocked
                val actionIcon = if (blocked) Icons.Outlined.LockOpen else Icons.Outlined.Block
                val contentDesc = if (blocked) "Unblock" else "Block"
                val tint = if (blocked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                Icon(imageVector = actionIcon, contentDescription = contentDesc, tint = tint)
            }
            else -> {
                val state = screenData as SettingsUiState
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A blank or whitespace-only agentName falls back to "Agent" for both the
                    // avatar and the title, so "  " shows "Agent".
                    val name = if (state.agentName.isBlank()) "Agent" else state.agentName
                    AvatarInitial(name = name, country = state.agentCountry, size = 52.dp, showOnline = true)
                    Column {
                        Text(
                            text = if (state.agentName.isBlank()) "Agent" else state.agentName,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        // The email line is left out when blank, and the workspace line follows
                        // the same rule below it, so the column may hold only the name.
                        if (state.agentEmail.isNotBlank()) {
                            Text(
                                text = state.agentEmail,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        if (state.workspaceName.isNotBlank()) {
                            Text(
                                text = state.workspaceName,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}
