package app.chat.ui2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import app.chat.model.Bubble
import app.chat.model.ChatItem
import app.chat.model.DaySeparator
import app.chat.model.DocumentUploads
import app.chat.ui.ChatUtils

/**
 * Launches a picker each time it runs: index 0 the photo picker (images only), any other index
 * the document picker with DocumentUploads.allowedMimeTypes.
 */
class ChatCallbackAction(val callback: ActivityResultLauncher<*>, val index: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (index) {
            0 -> (callback as ActivityResultLauncher<PickVisualMediaRequest>).launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
            else -> (callback as ActivityResultLauncher<Array<String>>).launch(DocumentUploads.allowedMimeTypes)
        }
    }
}

/** At index 0 the text is shared as plain text. At any other index it is opened as a URL. */
class SharePhotoLinkAction(val context: Context, val text: String, val index: Int) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, text)
                // NEW_TASK is needed when the context is not an Activity, or startActivity throws.
                context.startActivity(Intent.createChooser(intent, "Share photo link").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            else -> ChatUtils.openUrl(context, text, null)
        }
    }
}

/** Applies a pinch or pan to the photo preview: zoom stays between 1x and 5x; at 1x it is centred. */
class PhotoTransformAction(
    val scale: MutableFloatState,
    val offset: MutableState<Offset>,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        val newScale = (scale.floatValue * zoom).coerceIn(1f, 5f)
        scale.floatValue = newScale
        offset.value = if (newScale > 1f) offset.value + pan else Offset.Zero
    }
}

/** Keys of the chat list rows: a day separator's id, or the message id of a bubble. */
class ItemKeyFactory {
    operator fun invoke(item: ChatItem): Any = if (item is DaySeparator) item.id else (item as Bubble).message.id
}
