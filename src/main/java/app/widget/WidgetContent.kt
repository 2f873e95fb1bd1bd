/*
 * Builders that capture one argument, either a WidgetInstall, a ChatUiState, an InboxUiState or a
 * click callback, and return composable content lambdas for layout slots. The argument is fixed
 * when the builder is called, so a caller must call the builder again to show a different object.
 */
package app.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.ui2.ChatUiState
import app.chat2.WidgetInstall
import app.inbox.InboxUiState
import app.mapper.NameHeader
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight

// Lists the domains the widget is allowed on, or notes that it works anywhere.
internal fun allowedDomainsContent(widget: WidgetInstall): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(16.dp, 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start, content = {
        if (widget.allowedDomains.isEmpty()) {
            // An empty domain list is shown as no restriction rather than as an empty section.
            SectionText("Works on any website")
        } else {
            // Shows one line per domain in list order; a repeated domain appears once for each
            // occurrence.
            widget.allowedDomains.forEach { domain ->
                SectionText(domain)
            }
        }
    })
}
/**
 * The label switches to "Loading…" while loadingOlder is true.
 */
internal fun loadOlderButton(chat: ChatUiState): @Composable RowScope.() -> Unit = {
    Text(if (chat.loadingOlder) "Loading…" else "Load older messages")
}
/**
 * The 12dp end padding keeps a gap between the header and the next item in the row.
 */
internal fun nameHeader(ui: InboxUiState): @Composable RowScope.() -> Unit = {
    NameHeader(ui.agentName, ui.agentOnline, Modifier.padding(end = 12.dp), 36.dp, ui.agentAway)
}
/**
 * onInstall is passed unchanged as the card's onClick.
 */
internal fun installWidgetCard(onInstall: () -> Unit): @Composable ColumnScope.() -> Unit = {
    LabeledCard(title = "Install website widget", description = "Copy or share the chat widget code for your site.", icon = Icons.AutoMirrored.Outlined.KeyboardArrowRight, onClick = onInstall)
}
