package app.chat.ui2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable

class DropdownMenuContent(
    val showFirst: Boolean,
    val onFirstClick: () -> Unit,
    val showSecond: Boolean,
    val onSecondClick: () -> Unit,
    val showThird: Boolean,
    val onThirdClick: () -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Photo library comes first. Take photo is nested inside it and shows only when showFirst
        // and showSecond are both true.
        if (showFirst) {
            DropdownMenuItem(
                text = ChatActionEntries.PhotoLibraryText,
                onClick = onFirstClick,
                leadingIcon = ChatActionEntries.PhotoLibraryIcon
            )
            if (showSecond) {
                DropdownMenuItem(
                    text = ChatActionEntries.TakePhotoText,
                    onClick = onSecondClick,
                    leadingIcon = ChatActionEntries.TakePhotoIcon
                )
            }
        }
        // The document item does not depend on the first two flags.
        if (showThird) {
            DropdownMenuItem(
                text = ChatActionEntries.DocumentText,
                onClick = onThirdClick,
                leadingIcon = ChatActionEntries.DocumentIcon
            )
        }
    }
}
