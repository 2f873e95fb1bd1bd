/*
 * Holds the chat screen's shared helpers. ChatUtils merges the device's canned replies with the
 * server's list and opens links through an external app. ImagePreviewDialog shows a photo full
 * screen, keeping its zoom and pan state and handing both to PhotoPreviewContent. VisitorLocation
 * draws the visitor's location, either as one compact line or in a full form with a map preview.
 * Tapping the location hands it to openMapLocation.
 */
package app.chat.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.chat.model.CountryCodes
import app.chat.ui2.PhotoPreviewContent
import app.chat.ui2.openMapLocation
import click.sendchat.agent.data.local.db.CannedReplyEntity
import coil.compose.AsyncImage
import coil.request.ImageRequest

object ChatUtils {
    // Local entries win over remote ones while they still have unsynced changes.
    fun mergeWeltaRio(local: List<CannedReplyEntity>, remote: List<CannedReplyEntity>): List<CannedReplyEntity> {
        val remoteIds = remote.map { it.id }.toSet()
        // The LinkedHashMap keys on id, so a later put replaces an entry but keeps its first
        // position. Ids not seen before are added at the end.
        val merged = LinkedHashMap<Long?, CannedReplyEntity>()
        // Local entries that came from the server go in first, in local order.
        for (entity in local.filter { it.remote }) {
            merged[entity.id] = entity
        }
        // A local-only entry survives only if the server also has its id or it was edited here.
        // Any other local-only entry is dropped.
        for (entity in local.filter { !it.remote && (it.id in remoteIds || it.editedLocally) }) {
            merged[entity.id] = entity
        }
        // Example: local is A (id 1, from the server, hidden) and B (id 2, local-only, unedited),
        // and remote has ids 1 and 3. A stays first because it is hidden, B is dropped, and remote
        // 3 is added, giving [A, 3].
        for (entity in remote) {
            val existing = merged[entity.id]
            merged[entity.id] = if (existing != null && (existing.hidden || existing.editedLocally)) existing else entity
        }
        return merged.values.toList()
    }

    /**
     * Returns true once an app takes the link, and false if none can.
     */
    fun openUrl(context: Context, url: String, mimeType: String?): Boolean {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW)
        // A blank or null MIME type sends just the URI, so the system matches on the link alone.
        if (!mimeType.isNullOrBlank()) {
            intent.setDataAndType(uri, mimeType)
        } else {
            intent.data = uri
        }
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            // The retry drops the MIME type, since a typed intent can find no handler where the
            // bare URI would.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
            } catch (fallbackError: ActivityNotFoundException) {
                false
            }
        }
    }
}

/** Full-screen photo with pinch and double-tap zoom; zoom starts at 1x and the offset at zero. */
@Composable
fun ImagePreviewDialog(model: String, caption: String?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Scale and offset are remembered here and shared with PhotoPreviewContent, which changes them
    // as the user zooms.
    val scale = remember { mutableFloatStateOf(1.0f) }
    val offset = remember { mutableStateOf(Offset.Zero) }
    // With usePlatformDefaultWidth off, the dialog can use the full screen width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        PhotoPreviewContent(context, model, onDismiss, scale, offset, caption)()
    }
}

/**
 * The visitor's location: the flag and "City, Country" (or "Approximate location"); a tap opens it
 * in a maps app. The full layout adds a "Location" prefix, a map preview and the coordinates.
 * Nothing is drawn without a place or coordinates.
 */
@Composable
fun VisitorLocation(
    countryCode: String?,
    city: String?,
    latitude: Double?,
    longitude: Double?,
    compact: Boolean,
    modifier: Modifier,
) {
    // Remembered per city and country, so the label is recomputed only when one of them changes.
    val locationLabel = remember(city, countryCode) { CountryCodes.formatLocation(city, countryCode) }
    val hasCoordinates = latitude != null && longitude != null
    if (locationLabel == null && !hasCoordinates) return
    val context = LocalContext.current
    Column(
        modifier
            .then(if (compact) Modifier else Modifier.fillMaxWidth())
            .clickable { openMapLocation(context, city, countryCode, latitude, longitude) },
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A missing or empty emoji means no flag, and the text gets no leading space.
        val flag = remember(countryCode) { CountryCodes.getCountryInfo(countryCode)?.emoji?.takeIf { it.isNotEmpty() } }
        // Example: a null label in the full layout gives "Location  Approximate location", with
        // two spaces after the prefix.
        var text = (if (flag != null) "$flag " else "") + (locationLabel ?: "Approximate location")
        if (!compact) {
            text = "Location  $text"
        }
        Text(
            text,
            color = if (compact) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.onSurface,
            style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodyMedium,
        )
        if (hasCoordinates && !compact) {
            // hasCoordinates has already checked that both values are non-null here.
            val lat = latitude!!
            val lon = longitude!!
            // The map image is centred on the point at zoom 5 with a marker there. It is requested
            // at 400x160 and cropped to 120dp high.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(
                        "https://staticmap.openstreetmap.de/staticmap.php?center=" + lat + "," + lon +
                            "&zoom=5&size=400x160&maptype=mapnik&markers=" + lat + "," + lon + ",lightblue1"
                    )
                    .crossfade(true)
                    .build(),
                contentDescription = "Map preview",
                modifier = Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
            // Shows four decimals, so 52.520008 becomes "52.5200". The separator follows the
            // default locale.
            Text(
                "%.4f".format(latitude) + ", " + "%.4f".format(longitude) + " \u00b7 Open in Maps",
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.labelSmall,
            )
        } else if (!compact) {
            // Without coordinates, the full layout still shows the tap hint.
            Text("Open in Maps", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelSmall)
        }
    }
}
