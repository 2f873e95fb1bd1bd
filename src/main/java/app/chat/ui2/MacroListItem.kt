/*
 * Renders one row of a lazy list of canned macros: the macro at the given index, followed by a
 * divider in the theme's outline variant colour.
 */
package app.chat.ui2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.chat2.CannedMacro

class MacroListItem(
    val items: List<CannedMacro>,
    val onItemClick: (CannedMacro) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val item = items[index]
        // Keyed on the callback and the item, so MacroRow keeps the same click lambda across
        // recompositions until either one changes.
        val onClick = remember(onItemClick, item) { { onItemClick(item) } }
        MacroRow(macro = item, onClick = onClick)
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
}
