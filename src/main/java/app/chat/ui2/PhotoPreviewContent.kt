/*
 * Shows a full-screen black viewer for an image loaded by Coil from url, with zoom and pan driven
 * by scale and offset states that the caller owns. The tap and transform handlers write those
 * states and graphicsLayer reads them, so each gesture redraws the image at its new size and
 * position. A top bar holds a close button wired to onDismiss. When url is non-blank, the bar also
 * holds two link actions.
 */
package app.chat.ui2

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

class PhotoPreviewContent(
    val context: Context,
    val url: String,
    val onDismiss: () -> Unit,
    val scale: MutableFloatState,
    val offset: MutableState<Offset>,
    val caption: String?
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // The request is rebuilt on each recomposition, and crossfade fades the image in once
            // it loads.
            val request = ImageRequest.Builder(context)
                .data(url)
                .crossfade(true)
                .build()
            // Keyed on onDismiss because the tap handler holds it, and so is its pointer input, which
            // restarts with the new handler. Both handlers share scale and offset.
            val tapHandler = remember(onDismiss) { PhotoTapGestures(scale, offset, onDismiss) }
            // Not keyed, and its pointer input uses the key Unit, so one transform handler stays
            // for the life of this composition.
            val transformHandler = remember { PhotoTransformGestures(scale, offset) }
            AsyncImage(
                model = request,
                contentDescription = "Photo",
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(onDismiss, tapHandler)
                    .pointerInput(Unit, transformHandler)
                    .graphicsLayer(
                        scaleX = scale.floatValue,
                        scaleY = scale.floatValue,
                        translationX = offset.value.x,
                        translationY = offset.value.y
                    ),
                contentScale = ContentScale.Fit
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(8.dp)
                    .align(Alignment.TopCenter),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onDismiss, content = PhotoPreviewEntries.CloseButtonContent)
                // The weighted spacer pushes the link actions to the right edge and leaves close
                // on the left.
                Spacer(modifier = Modifier.weight(1f))
                // The two actions share or open the image URL and appear only when it is non-blank.
                // Kinds 0 and 1 pick the SharePhotoLinkAction behaviour.
                if (url.isNotBlank()) {
                    // Each action is remembered per context and url, so its button gets a stable
                    // handler until either one changes.
                    val firstAction = remember(context, url) { SharePhotoLinkAction(context, url, 0) }
                    TextButton(onClick = firstAction, content = PhotoPreviewEntries.PrimaryActionContent)
                    val secondAction = remember(context, url) { SharePhotoLinkAction(context, url, 1) }
                    TextButton(onClick = secondAction, content = PhotoPreviewEntries.SecondaryActionContent)
                }
            }
        }
    }
}
