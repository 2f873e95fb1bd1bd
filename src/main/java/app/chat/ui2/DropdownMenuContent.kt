/*
 * Draws the attachment dropdown's entries into a column, each entry guarded by its own flag and
 * wired to its own callback, with texts and icons taken from ChatActionEntries.
 */
package app.chat.ui2

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable

class DropdownMenuContent(
    val showPhotoLibrary: Boolean,
    val onPhotoLibrary: () -> Unit,
    val showTakePhoto: Boolean,
    val onTakePhoto: () -> Unit,
    val showDocument: Boolean,
    val onDocument: () -> Unit
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Photo library comes first. Take photo is nested inside it and shows only when showPhotoLibrary
        // and showTakePhoto are both true.
        if (showPhotoLibrary) {
            DropdownMenuItem(
                text = ChatActionEntries.PhotoLibraryText,
                onClick = onPhotoLibrary,
                leadingIcon = ChatActionEntries.PhotoLibraryIcon
            )
            if (showTakePhoto) {
                DropdownMenuItem(
                    text = ChatActionEntries.TakePhotoText,
                    onClick = onTakePhoto,
                    leadingIcon = ChatActionEntries.TakePhotoIcon
                )
            }
        }
        // Document does not depend on the photo flags, so it can be the only entry. With all three
        // flags false, the menu shows no items.
        if (showDocument) {
            DropdownMenuItem(
                text = ChatActionEntries.DocumentText,
                onClick = onDocument,
                leadingIcon = ChatActionEntries.DocumentIcon
            )
        }
    }
}
