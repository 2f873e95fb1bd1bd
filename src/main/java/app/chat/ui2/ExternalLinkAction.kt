package app.chat.ui2

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import app.chat.model.VisitorPageDisplay
import app.chat.model.CountryCodes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens an external page link with a VIEW intent to its URL. When the link has no
 * URL or no app can open it, its text is copied to the clipboard and a notice is shown.
 */
internal fun openExternalLink(link: VisitorPageDisplay, context: Context, clipboard: ClipboardManager, scope: CoroutineScope, snackbarState: SnackbarHostState) {
    val url = link.openUrl
    if (url != null) {
        // NEW_TASK lets this start from a Context that is not an Activity.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        // runCatching absorbs the failure when no app can handle the URL; only a successful start
        // skips the clipboard fallback.
        if (runCatching { context.startActivity(view) }.isSuccess) return
    }
    clipboard.setText(AnnotatedString(link.copyText))
    // Passing the URL makes the notice report a failed open rather than a plain copy.
    scope.launch { showCopyResult(snackbarState, url) }
}

/** The place a map search looks for: "City, Country", "City" or "Country"; null without either. */
private fun placeLabel(city: String?, country: String?): String? = CountryCodes.formatLocation(city, country)

/**
 * Opens a geo: URI for the given coordinates, labelled with the place when there is one;
 * without coordinates it searches for the place label instead. Failures are ignored.
 */
internal fun openMapLocation(context: Context, city: String?, country: String?, latitude: Double?, longitude: Double?) {
    val uri: Uri? = if (latitude != null && longitude != null) {
        // The label is encoded so spaces, commas or parentheses can't break the query.
        val label = placeLabel(city, country)?.let { Uri.encode(it) }
        // With latitude 1.5, longitude 2.5 and label "Cafe" this gives
        // "geo:1.5,2.5?q=1.5,2.5(Cafe)".
        Uri.parse(
            if (label != null && label.isNotBlank()) "geo:$latitude,$longitude?q=$latitude,$longitude($label)"
            else "geo:$latitude,$longitude?q=$latitude,$longitude"
        )
    } else {
        // Without a place label the URI stays null and nothing opens.
        placeLabel(city, country)?.let { Uri.parse("geo:0,0?q=" + Uri.encode(it)) }
    }
    if (uri != null) {
        val intent = Intent(Intent.ACTION_VIEW, uri).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        runCatching { context.startActivity(intent) }
    }
}
