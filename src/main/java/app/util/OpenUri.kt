package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens [uri] with whatever app handles it (store or browser). When nothing does, the web store
 * page of [packageName] is tried instead. Returns false when neither could be opened.
 */
fun openUri(context: Context, packageName: String, uri: Uri): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        try {
            val web = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            context.startActivity(Intent(Intent.ACTION_VIEW, web).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (fallbackError: ActivityNotFoundException) {
            false
        }
    }
}
