/*
 * Defines stateless composable content lambdas for the widget install screen: button labels and a
 * numbered list of setup steps. The copy, share and help contents share one layout of an 18dp
 * outlined icon, an 8dp spacer and a text label, while the inbox content is text only. They are
 * RowScope lambdas, so they fit a Material3 Button content slot. installStepsContent is a
 * ColumnScope lambda that reads WidgetInstallTexts.steps each time it composes and numbers the
 * entries in list order.
 */
package app.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Unlike the other button contents it has no icon, so its label sits without the 18dp icon and 8dp
 * gap.
 */
internal val inboxButton: @Composable RowScope.() -> Unit = {
    Text("Continue to inbox")
}
/**
 * The icon has a null content description, so the label beside it is what accessibility services
 * read.
 */
internal val copyButton: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.ContentCopy, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Copy code")
}
/**
 * Uses the same 18dp icon, 8dp gap and label layout as copyButton.
 */
internal val shareButton: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.Share, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Share")
}
// Numbered install steps, followed by a note on the supported platforms.
internal val installStepsContent: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(16.dp, 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start, content = {
        WidgetInstallTexts.steps.forEachIndexed { i, step ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // forEachIndexed counts from zero, so i + 1 turns the first step into "1.", the
                // second into "2." and so on.
                Text((i + 1).toString() + ".", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                // A long step wraps inside the row, and CenterVertically keeps the number centred
                // against the wrapped text.
                Text(step, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Text("Works on WordPress, Shopify, custom HTML, React apps and more.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    })
}
/**
 * The icon comes from the AutoMirrored set, so it is flipped in right-to-left layouts.
 */
internal val helpButton: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.HelpOutline, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Help & FAQ")
}
