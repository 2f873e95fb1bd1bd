/*
 * Reusable building blocks for settings screens, each a stateless composable. Toggle rows report
 * the requested new value through their callback and show whatever checked value the caller passes
 * back. A whole-row tap and a tap on the control both lead to the same callback with the inverted
 * value, and disabling turns off both. PreferenceGroup frames such rows under a title on one card.
 */
package app.mapper

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.RemoveCircleOutline
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A titled group of settings rows on a card. */
@Composable
fun PreferenceGroup(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The title sits above the card, 8 dp apart, rather than inside it.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
        // The card runs the caller's content in a ColumnScope, so the rows stack vertically inside
        // one card.
        Card(modifier = Modifier.fillMaxWidth(), content = content)
    }
}

/** A label with its value beneath. */
@Composable
fun PreferenceRow(title: String, value: String) {
    // This row is display only, with no click handling.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Title and subtitle with a checkbox; the whole row toggles it. */
@Composable
fun CheckboxRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    // Tapping anywhere on the row sends the inverse of the checked value the caller passed in. The
    // checkbox handles its own taps and sends the same new value.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { onChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the remaining width, which pushes the checkbox to the end
        // and wraps long subtitles.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Checkbox(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/** Title and summary with a switch; the row toggles it while enabled. */
@Composable
fun SwitchSettingRow(
    title: String,
    summary: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showDivider: Boolean = false,
) {
    // The caller's modifier wraps both the row and the optional divider.
    Column(modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = enabled) { onCheckedChange(!checked) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(summary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // The switch reports its new value directly, matching the row's inverted checked
            // value.
            Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
        }
        // The divider is off by default, so callers set it for every row except the last in a
        // group.
        if (showDivider) {
            // The start inset lines the divider up with the row's 16 dp text padding.
            HorizontalDivider(Modifier.padding(start = 16.dp))
        }
    }
}

/** One plan feature with whether the plan includes it. */
@Composable
fun FeatureRow(label: String, included: Boolean) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description states inclusion, so screen readers get the meaning that the
        // icon and tint show visually.
        Icon(
            if (included) Icons.Outlined.CheckCircle else Icons.Outlined.RemoveCircleOutline,
            contentDescription = if (included) "Included" else "Not included",
            modifier = Modifier.size(18.dp),
            tint = if (included) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}
