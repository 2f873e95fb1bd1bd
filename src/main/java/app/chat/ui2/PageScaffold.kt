package app.chat.ui2

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * TopAppBar is an experimental Material3 API, so the opt-in is required to call it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PageScaffold(
    page: ChatUiState,
    onNavigate: () -> Unit,
    scaffoldState: MutableState<Boolean>,
    onCopy: () -> Unit,
    onOpen: () -> Unit,
    showDetails: Boolean,
    onShare: () -> Unit,
    onRefresh: () -> Unit,
) {
    // Open only when the status is exactly "open" and the page is not blocked; the title renders
    // presence from this flag.
    val open = page.status == "open" && !page.isBlocked
    TopAppBar(
        title = { PresenceLabelContent(page, open) },
        navigationIcon = { ScaffoldBody(onNavigate) },
        actions = { MenuAndAppBarContent(scaffoldState, page, onCopy, onOpen, showDetails, onShare, onRefresh) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}
