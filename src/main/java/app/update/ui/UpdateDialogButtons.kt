/*
 * Holds the text contents for the update dialog's buttons: two separate slots both labelled
 * "Update now" and one labelled "Later". Each has a RowScope receiver, so it fits a button's
 * content slot.
 */
package app.update.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object UpdateDialogButtons {
    public val updateNowButton: @Composable RowScope.() -> Unit = {
        Text("Update now")
    }

    public val updateNowTextButton: @Composable RowScope.() -> Unit = {
        Text("Update now")
    }

    public val laterTextButton: @Composable RowScope.() -> Unit = {
        Text("Later")
    }
}
