/*
 * Renders one of three settings rows, chosen by the selector. Selector 0 is the availability
 * checkbox, 1 is the theme picker, and any other value is the biometric unlock checkbox. Each row
 * reads SettingsUiState and hands user input to the single onChange callback, so the caller must
 * know which row it built in order to read the value.
 */
package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import settings.ThemeMode
import app.mapper.CheckboxRow
import app.mapper.ItemList

/** Rows shown inside the settings screen's preference groups. */
internal class SettingsRows(
    private val uiState: SettingsUiState,
    private val onChange: (Any?) -> Unit,
    private val selector: Int,
) {
    @Composable
    operator fun invoke() = when (selector) {
        0 -> {
            // Only the exact string "away" counts as away. Any other value, including null, shows
            // Online with the box checked; for example, "busy" shows Online.
            val isAway = uiState.availability == "away"
            // The checkbox is disabled while an availability save is in flight, which matches the
            // savingAvailability guard in setAvailable.
            CheckboxRow(
                title = if (isAway) "Away" else "Online",
                subtitle = if (isAway) {
                    "No push alerts for you. If no teammate is online, visitors see the away message."
                } else {
                    "You’re available for new chats."
                },
                checked = !isAway,
                onChange = onChange,
                enabled = !uiState.savingAvailability,
            )
        }
        1 -> {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                Text("Theme", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Light, Dark, or match your device. Brand colors stay the same.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(10.dp))
                // Items follow ThemeMode.entries in declaration order, each paired with its label.
                // The when is exhaustive, so a new ThemeMode entry needs a label here. The
                // selected value is the stored theme from uiState.
                ItemList(
                    items = ThemeMode.entries.map { mode ->
                        mode to when (mode) {
                            ThemeMode.AUTO -> "System"
                            ThemeMode.LIGHT -> "Light"
                            ThemeMode.DARK -> "Dark"
                        }
                    },
                    selected = uiState.themeMode,
                    onSelected = onChange
                )
            }
        }
        else -> {
            // Unlike the availability row, this checkbox is never disabled. Only its subtitle
            // changes, depending on whether biometrics are enrolled.
            CheckboxRow(
                title = "Unlock with biometrics",
                subtitle = if (uiState.biometricEnrolled) {
                    "Unlock Lumora with fingerprint, face, or your device screen lock. Your password is never stored."
                } else {
                    "Add a fingerprint, face, or screen lock in Android settings first. Password sign-in always stays available."
                },
                checked = uiState.biometricEnabled,
                onChange = onChange
            )
        }
    }
}
