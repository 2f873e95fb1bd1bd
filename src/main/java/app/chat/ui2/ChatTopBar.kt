/*
 * Builds the chat screen's top app bar on the surface colour. The title shows presence for the
 * page, the navigation slot holds a back button, and the actions slot holds a menu whose expanded
 * flag is the caller's shared MutableState.
 */
package app.chat.ui2

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatTopBar(
    page: ChatUiState,
    onBack: () -> Unit,
    menuExpanded: MutableState<Boolean>,
    onUnblock: () -> Unit,
    onBlock: () -> Unit,
    isClosed: Boolean,
    onReopen: () -> Unit,
    onClose: () -> Unit,
) {
    // Open only for the exact status "open" on an unblocked page; a page with status "open" that
    // is blocked yields false.
    val open = page.status == "open" && !page.isBlocked
    TopAppBar(
        title = { PresenceLabelContent(page, open) },
        navigationIcon = { BackButton(onBack) },
        actions = { MenuAndAppBarContent(menuExpanded, page, onUnblock, onBlock, isClosed, onReopen, onClose) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}
