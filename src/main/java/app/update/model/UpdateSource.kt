package app.update.model

import android.net.Uri

/** Where "Update now" sends the agent: the app store's page or a plain link. */
sealed interface UpdateSource

data class StoreUpdateSource(val uri: Uri) : UpdateSource

data class LinkUpdateSource(val uri: Uri) : UpdateSource

/**
 * The source for the server's [playUrl]: a market: or Play URL (or none, giving this package's
 * market page) is the store; anything else is a link.
 */
fun updateSourceOf(playUrl: String, packageName: String): UpdateSource {
    val url = playUrl.trim()
    if (url.isEmpty()) return StoreUpdateSource(Uri.parse("market://details?id=$packageName"))
    val uri = Uri.parse(url)
    return if (uri.scheme == "market" || uri.host == "play.google.com") StoreUpdateSource(uri) else LinkUpdateSource(uri)
}
