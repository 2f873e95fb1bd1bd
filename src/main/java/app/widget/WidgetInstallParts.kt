/*
 * Gathers the widget install screen's texts, actions and building blocks. The actions copy the
 * install snippet to the clipboard with a confirming snackbar, share it through the system
 * chooser, or open a link through linkOpener. The composables draw a line of text, a tappable card
 * and two centered column layouts. Snackbars launch in the caller's scope on the caller's
 * SnackbarHostState, so they belong to that screen.
 */
package app.widget

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.chat2.WidgetInstall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Texts of the widget install screen. */
internal object WidgetInstallTexts {
    /**
     * Three install steps, in the order the user follows them.
     */
    val steps = listOf(
        "Copy the widget code.",
        "Paste it before the closing </body> tag on every page of your site.",
        "Publish your site. The chat button appears for your visitors.",
    )
}

/** Copies the install code to the clipboard and confirms with a snackbar. */
internal fun copyInstallCode(
    clipboardManager: ClipboardManager,
    install: WidgetInstall,
    scope: CoroutineScope,
    snackbarHost: SnackbarHostState,
) {
    clipboardManager.setText(AnnotatedString(install.snippet))
    // showSnackbar suspends until the snackbar goes away, so it runs in a launched coroutine and
    // the copy returns at once.
    scope.launch(block = codeCopiedSnackbar(snackbarHost))
}

/** Shares the install code as plain text through the system share sheet. */
internal fun shareInstallCode(context: Context, install: WidgetInstall) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, install.snippet)
    // NEW_TASK lets a context that is not an activity start the chooser, and the chooser asks for
    // a target each time instead of using a default app.
    context.startActivity(Intent.createChooser(send, "Share widget code").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Opens [url] in an external app, or says so in a snackbar when none can. */
internal fun openLink(context: Context, url: String, scope: CoroutineScope, snackbarHost: SnackbarHostState) {
    // linkOpener builds an opener from the context, scope and snackbar host, and the function it
    // returns is applied to url.
    linkOpener(context, scope, snackbarHost)(url)
}

/** One plain line of a section. */
@Composable
internal fun SectionText(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium)
}

/** A tappable card: icon at the end, title and description. */
@Composable
internal fun LabeledCard(title: String, description: String, icon: ImageVector, onClick: () -> Unit) {
    // The whole card is the click target, at full width.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight of 1 gives the text column all the leftover width, which pushes the icon to
            // the end of the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(
                    description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Decorative, with no content description; the card's texts carry the meaning.
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A progress indicator with a line of text, centered in [modifier]. */
@Composable
internal fun SectionHeader(text: String, modifier: Modifier) {
    // Draws a progress indicator above its text. The padding is added after the caller's modifier,
    // and CenterVertically in spacedBy centers the pair within the height that modifier gives.
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A centered card: icon, title, description and one action button. */
@Composable
internal fun ItemCard(
    icon: ImageVector,
    title: String,
    description: String,
    actionLabel: String,
    onAction: () -> Unit,
    modifier: Modifier,
) {
    // Same centered layout as SectionHeader, but with an icon and a button that is always shown,
    // unlike EmptyState's optional one.
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(
            description,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Button(onClick = onAction) { Text(actionLabel) }
    }
}
