/*
 * Lays out the loaded widget install details in one vertically scrolling column. The caller passes
 * the WidgetInstall and the theme flag, and supplies the copy, share and link actions. This
 * composable only wires those actions to buttons and decides whether the help button appears at
 * all.
 */
package app.install

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.chat2.WidgetInstall
import app.widget.allowedDomainsContent
import app.widget.copyButton
import app.widget.installStepsContent
import app.widget.helpButton
import app.widget.shareButton

/**
 * The loaded install code: the snippet with copy and share, the install steps, the domains the
 * widget runs on, and the help link when the server gives one.
 */
@Composable
fun WidgetInstallBody(
    install: WidgetInstall,
    isDark: Boolean,
    modifier: Modifier,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onOpenLink: (String) -> Unit,
) {
    // Scrolling is applied before padding, so the 16 dp inset scrolls with the content instead of
    // framing a fixed viewport.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Add chat to your website", style = MaterialTheme.typography.titleLarge)
        // The code block keeps a dark panel in both themes; only its shade follows the theme.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = if (isDark) Color(0xFF0B1220) else Color(0xFF1E293B),
            contentColor = Color(0xFFE2E8F0),
        ) {
            // SelectionContainer lets the user select the snippet text by hand as well as use the
            // copy button.
            SelectionContainer {
                // Monospace keeps the snippet's code alignment as the server sends it.
                Text(
                    install.snippet,
                    modifier = Modifier.padding(12.dp),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The buttons only call onCopy and onShare. Clipboard and share handling belong to the
        // caller.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onCopy, content = copyButton)
            OutlinedButton(onClick = onShare, content = shareButton)
        }
        Card(modifier = Modifier.fillMaxWidth(), content = installStepsContent)
        // Unlike the steps card, the domains card is built from this install's data.
        Card(modifier = Modifier.fillMaxWidth(), content = allowedDomainsContent(install))
        // The value is copied into a local val so the null check below smart-casts it, and the
        // lambda captures a non-null String.
        val docsUrl = install.docsUrl
        // A null or blank URL hides the help button, so onOpenLink never receives an empty link.
        if (!docsUrl.isNullOrBlank()) {
            TextButton(onClick = { onOpenLink(docsUrl) }, content = helpButton)
        }
    }
}
