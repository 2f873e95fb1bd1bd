package app.widget

// Nothing calls entryList, and no source here defines app.mapper.ListItemContent.

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import app.mapper.ListItemContent

// Lazy list of entries, one keyed row per entry.
internal fun <T : Any> entryList(entries: List<T>, onEntryClick: (T) -> Unit, state: MutableState<*>): LazyListScope.() -> Unit = {
    items(entries, key = { it.hashCode() }) { entry ->
        ListItemContent(entry, onEntryClick, state)
    }
}
