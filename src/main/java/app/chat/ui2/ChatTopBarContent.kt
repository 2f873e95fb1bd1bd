package app.chat.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.mapper.AvatarWithName
import java.util.Locale

/** The green of the "Online" status line. */
private val OnlineColor = Color(0xFF2E7D32)

/** Back button of the chat's top bar. */
@Composable
internal fun BackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}

/**
 * The overflow button of the chat's top bar and its menu: block or unblock the visitor (when
 * blocking is allowed and the visitor is known; disabled while a request runs), then close or
 * reopen the chat, which is hidden while the visitor is blocked.
 */
@Composable
internal fun MenuAndAppBarContent(
    menuExpanded: MutableState<Boolean>,
    uiState: ChatUiState,
    onUnblockClick: () -> Unit,
    onBlockClick: () -> Unit,
    isClosed: Boolean,
    onReopenClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    IconButton(onClick = { menuExpanded.value = true }) {
        Icon(Icons.Outlined.MoreVert, contentDescription = "Chat actions")
    }
    DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
        if (uiState.canBlock && uiState.visitorId != null) {
            if (uiState.isBlocked) {
                DropdownMenuItem(
                    text = { Text("Unblock visitor") },
                    onClick = {
                        menuExpanded.value = false
                        onUnblockClick()
                    },
                    enabled = !uiState.mutatingVisitor,
                )
            } else {
                DropdownMenuItem(
                    text = { Text("Block visitor") },
                    onClick = {
                        menuExpanded.value = false
                        onBlockClick()
                    },
                    enabled = !uiState.mutatingVisitor,
                )
            }
        }
        if (!uiState.isBlocked) {
            if (isClosed) {
                DropdownMenuItem(
                    text = { Text("Reopen chat") },
                    onClick = {
                        menuExpanded.value = false
                        onReopenClick()
                    },
                )
            } else {
                DropdownMenuItem(
                    text = { Text("Close chat") },
                    onClick = {
                        menuExpanded.value = false
                        onCloseClick()
                    },
                )
            }
        }
    }
}

/**
 * Title of the chat: the visitor's avatar, name and a status line. Blocked wins over online, and
 * online over the stored status ("closed" reads "Closed"; other statuses get a capital first letter).
 */
@Composable
internal fun PresenceLabelContent(state: ChatUiState, active: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        AvatarWithName(state.visitorLabel, state.visitorCountry.orEmpty(), Modifier, 40.dp)
        Column {
            Text(
                state.visitorLabel,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            val text = if (state.isBlocked) {
                "Blocked"
            } else if (active) {
                "Online"
            } else {
                val status = state.status
                if (status == "closed") {
                    "Closed"
                } else if (status.isNotEmpty()) {
                    status[0].toString().uppercase(Locale.ROOT) + status.substring(1)
                } else {
                    status
                }
            }
            Text(
                text,
                color = if (active) OnlineColor else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
