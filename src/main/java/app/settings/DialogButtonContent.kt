/*
 * Maps a fixed selector number to a button label composable. The companion holds one shared
 * instance per label, so callers pass those instead of raw numbers.
 */
package app.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Labels of the settings screen's dialog and action buttons. */
internal class DialogButtonContent(private val selector: Int) {
    @Composable
    operator fun invoke() = when (selector) {
        0 -> Text("Preview")
        1 -> Text("Save URL")
        2 -> Text("Log out")
        3 -> Text("Log out all devices")
        else -> Text("OK")
    }
    companion object {
        val previewButton = DialogButtonContent(0)
        val saveUrlButton = DialogButtonContent(1)
        val logOutButton = DialogButtonContent(2)
        val logOutAllButton = DialogButtonContent(3)
        val okButton = DialogButtonContent(4)
    }
}
