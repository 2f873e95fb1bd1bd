/*
 * Holds fixed composable lambdas for the labels and icons of chat menu rows and for the buttons of
 * the photo preview. Because they are object properties, each lambda is created once and every
 * caller gets the same instance. Each Text lambda has a matching Icon lambda for the same action.
 */
package app.chat.ui2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Labels and icons of the chat's menus: the attach menu and a message's Reply/Copy menu. */
object ChatActionEntries {
    val PhotoLibraryText: @Composable () -> Unit = { Text("Photo library") }
    /**
     * Menu icons pass a null contentDescription, so screen readers rely on the Text label beside
     * them.
     */
    val PhotoLibraryIcon: @Composable () -> Unit = { Icon(Icons.Outlined.PhotoLibrary, contentDescription = null) }
    val TakePhotoText: @Composable () -> Unit = { Text("Take photo") }
    val TakePhotoIcon: @Composable () -> Unit = { Icon(Icons.Outlined.PhotoCamera, contentDescription = null) }
    val DocumentText: @Composable () -> Unit = { Text("Document") }
    /**
     * This icon is auto-mirrored and flips in right-to-left layouts, unlike the two photo icons.
     */
    val DocumentIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.InsertDriveFile, contentDescription = null)
    }

    // The message menu: Reply first, then Copy.
    val ReplyText: @Composable () -> Unit = { Text("Reply") }
    /**
     * Reply is auto-mirrored as well, while the Copy icon is not.
     */
    val ReplyIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.Reply, contentDescription = null) }
    val CopyText: @Composable () -> Unit = { Text("Copy") }
    val CopyIcon: @Composable () -> Unit = { Icon(Icons.Outlined.ContentCopy, contentDescription = null) }
}

/** Buttons of the full-screen photo preview, drawn white over its black background. */
object PhotoPreviewEntries {
    /**
     * The RowScope receiver fits the content slot of material3 buttons. With no text beside them,
     * these icons carry their own contentDescription and a white tint.
     */
    val CloseButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White)
    }
    val PrimaryActionContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Share, contentDescription = "Share", tint = Color.White)
    }
    val SecondaryActionContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.OpenInBrowser, contentDescription = "Open in browser", tint = Color.White)
    }
}
