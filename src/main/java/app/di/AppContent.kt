/*
 * Builds the activity's root UI, a themed auth navigation host that can open a chat from a push
 * intent, plus two smaller composable builders for a reply preview strip and a live visitors
 * panel. A session id read from the launch intent, and later from each new intent, is kept in one
 * remembered state that AppContent both writes and clears. Until the settings profile first emits
 * a non-null value, nothing is drawn. From then on, a SideEffect running a kind-0 DeferredAction
 * clears waitingForSettings after each composition.
 */
package app.di

import android.content.Intent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.AuthNavHost
import app.update.ui.UpdateDialogHost
import app.chat.model.AttachmentType
import app.chat.model.MessageUtils
import app.chat2.ChatMessage
import click.sendchat.agent.MainActivity
import click.sendchat.agent.data.push.PushIntents
import kotlin.jvm.internal.Ref
import settings.ThemeMode
import util.MessageTexts
import theme.AppTheme
import app.radar.RadarUiState
import app.radar.RegionPolygons

// Root content of the activity; [waitingForSettings] is cleared once the stored profile has loaded.
internal fun MainActivity.AppContent(waitingForSettings: Ref.BooleanRef): @Composable () -> Unit = {
    val state = remember { mutableStateOf(PushIntents.sessionIdFrom(intent)) }
    DisposableEffect(Unit) {
        // Writing the state recomposes AppContent, so a push that arrives while the activity is
        // open changes the start route.
        val listener = CallbackAdapter<Intent> { newIntent -> state.value = PushIntents.sessionIdFrom(newIntent) }
        addOnNewIntentListener(listener)
        // Removes the same listener instance on dispose, so later intents no longer write into
        // this composition's state.
        onDispose { removeOnNewIntentListener(listener) }
    }
    val profile by settingsStore.profile.collectAsStateWithLifecycle(initialValue = null)
    val ready = profile != null
    SideEffect(DeferredAction(ready, waitingForSettings))
    val p = profile
    if (p != null) {
        val dark = isSystemInDarkTheme()
        // AUTO follows the system dark setting, and LIGHT and DARK override it.
        val appDark = when (p.theme) {
            ThemeMode.AUTO -> dark
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
        }
        AppTheme(appDark) {
            // A session id of " abc " becomes the route "chat/abc", and a null id gives an empty
            // string. Clearing the state on sign-in keeps the chat route from being passed again.
            AuthNavHost(state.value?.let { "chat/" + it.trim() }.orEmpty(), onSignedIn = { state.value = null })
            UpdateDialogHost()
        }
    }
}

// Strip shown above the composer while replying: an accent bar, the sender line and a one-line preview.
internal fun ReplyPreview(m: ChatMessage, fallbackName: String): @Composable () -> Unit = {
    Row {
        // The empty Surface only paints a 3dp by 44dp bar in the primary color to the left of the
        // text column.
        Surface(Modifier.width(3.dp).height(44.dp), color = MaterialTheme.colorScheme.primary) {}
        Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
            Text(
                "Replying to " + MessageTexts.senderLabel(m.sender, fallbackName),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
            val mimeType = m.attachmentMime
            val hasAttachment = m.hasAttachment
            // When attachmentUrl is null, the local URI is passed to the content-type check in its
            // place.
            val attachmentUrl = m.attachmentUrl
            // The kind depends on the MIME type, the URL, the file name and the attachment flag
            // together.
            val kind = MessageUtils.resolveContentType(mimeType, attachmentUrl ?: m.localUri, m.attachmentName, hasAttachment)
            val text = m.content
            // Files show their name (or a generic label); everything else a text preview.
            val preview = if (kind == AttachmentType.File) {
                // Without a displayable file name, a generic label is shown instead.
                MessageUtils.getDisplayFileName(m.attachmentName)
            } else {
                // && binds tighter than ||, so this is hasAttachment || (url non-null and
                // non-blank). With the flag false and a URL of "  ", the preview is built as for a
                // message without an attachment.
                MessageTexts.previewText(text, hasAttachment || attachmentUrl != null && !attachmentUrl.isBlank())
            }
            // maxLines 1 with ellipsis keeps long message text from growing the strip past one
            // line.
            Text(
                preview,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

// Header with the live visitor count, followed by the visitor rows.
internal fun VisitorsPanel(ui: RadarUiState, rows: ArrayList<*>): @Composable () -> Unit = {
    Column(Modifier.padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Live visitors", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // The count is the size of ui.visitors, not of the rows list drawn below.
            Text(
                ui.visitors.size.toString(),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // The untyped rows list is handed to RegionPolygons as it is, with no filtering or sorting
        // here.
        RegionPolygons(rows)
    }
}
