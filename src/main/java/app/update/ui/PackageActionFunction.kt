/*
 * Opens an update source's URI for the app's own package name. Kind 0 casts the source to a store
 * source and any other kind casts it to a link source, so a mismatched kind throws
 * ClassCastException.
 */
package app.update.ui

import android.content.Context
import app.update.model.LinkUpdateSource
import app.update.model.StoreUpdateSource
import app.update.model.UpdateSource
import app.util.openUri

public class PackageActionFunction(public val context: Context, public val source: UpdateSource, public val kind: Int) : Function0<Unit> {
    override fun invoke(): Unit {
        when (kind) {
            0 -> openUri(context, context.packageName, (source as StoreUpdateSource).uri)
            else -> openUri(context, context.packageName, (source as LinkUpdateSource).uri)
        }
    }
}
