/*
 * Renders the widget install screen and the canned-response picker from values the caller passes
 * in. WidgetInstallContent picks one of four bodies from a WidgetInstallUiState and sends copy,
 * share, link and retry actions back through the context, clipboard, scope and callbacks it was
 * given. CannedResponsesSheetContent draws a macro list with a shortcut filter. The filter text
 * lives in caller-owned MutableState, and the already-filtered list comes in through the
 * constructor, so neither class holds state of its own.
 */
package app.widget

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import app.chat.ui2.MacroListItem
import app.chat2.CannedMacro
import androidx.compose.material.icons.outlined.ErrorOutline
import app.install.WidgetInstallBody
import kotlinx.coroutines.CoroutineScope

/**
 * Scaffold content of the widget install screen: shows loading, the install code,
 * a not-available notice or an error with a retry action.
 */
class WidgetInstallContent(
    private val state: WidgetInstallUiState,
    private val isDark: Boolean,
    private val clipboardManager: ClipboardManager,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onRetry: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
) {

    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // This one modifier, filling the screen inside the scaffold's inner padding, is shared by
        // every branch below.
        val padding = Modifier.fillMaxSize().padding(innerPadding)
        // Branch order matters. The view model keeps the old install while reloading, so a state
        // can have loading = true and a non-null install at once. Checking loading first shows the
        // loading header instead of stale code.
        when {
            state.loading -> SectionHeader(text = "Loading widget code…", modifier = padding)
            // The copy, share and open-link callbacks all act on this same install, and each takes
            // the scope and snackbar host that were passed in.
            state.install != null -> WidgetInstallBody(
                install = state.install,
                isDark = isDark,
                modifier = padding,
                onCopy = { copyInstallCode(clipboardManager, state.install, scope, snackbarHostState) },
                onShare = { shareInstallCode(context, state.install) },
                onOpenLink = { url -> openLink(context, url, scope, snackbarHostState) },
            )
            // Not-available is checked only after loading and install. A state that has both an
            // install and this flag set still shows the install.
            state.notAvailable -> ItemCard(
                icon = Icons.Outlined.Code,
                title = "Widget code not available",
                description = "Widget code isn't available in the app yet; copy it from your dashboard at widgets.example",
                actionLabel = "Try again",
                onAction = onRetry,
                modifier = padding,
            )
            else -> ItemCard(
                icon = Icons.Outlined.ErrorOutline,
                title = "Couldn't load widget code",
                description = state.error ?: "Something went wrong. Try again.",
                actionLabel = "Retry",
                onAction = onRetry,
                modifier = padding,
            )
        }
    }
}

/**
 * Bottom sheet content for inserting a canned response (macro) into the reply.
 */
class CannedResponsesSheetContent(
    private val macros: List<CannedMacro>,
    private val macrosLoading: Boolean,
    private val macrosError: String?,
    private val onRetry: () -> Unit,
    private val filtered: List<CannedMacro>,
    private val onSelectMacro: (CannedMacro) -> Unit,
    private val macroQuery: MutableState<String>,
) {

    /**
     * Declared as an extension on ColumnScope, so it can only be called from inside a column-like
     * parent, such as sheet content.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
        ) {
            Text("Canned responses", style = MaterialTheme.typography.titleLarge)
            Text(
                "Insert a macro into the reply, then edit before sending.",
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // The shortcut filter is only shown once there are macros to filter.
            if (macros.isNotEmpty()) {
                // Each keystroke is written straight into the caller's macroQuery. This class
                // never filters. It shows whatever filtered list it was built with, so a new
                // filter takes effect only once the caller rebuilds this content with a new
                // filtered list.
                OutlinedTextField(
                    value = macroQuery.value,
                    onValueChange = { macroQuery.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Filter by shortcut") },
                    singleLine = true,
                    shape = MaterialTheme.shapes.small,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                    ),
                )
                // Leaves a gap between the filter field and whichever branch below is shown.
                Spacer(Modifier.height(8.dp))
            }
            when {
                // The spinner is shown only when nothing has loaded yet. During a refresh with
                // macros already present, this branch is skipped and the existing list stays
                // visible.
                macrosLoading && macros.isEmpty() -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
                // An error blocks the sheet only when there are no macros to fall back on. The
                // message is then paired with a retry button.
                macrosError != null && macros.isEmpty() -> {
                    Text(
                        macrosError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Retry goes to the caller's onRetry, which reloads the macros that this sheet
                    // receives.
                    TextButton(onClick = onRetry) { Text("Retry") }
                }
                // Reached when there are no macros, no load in progress and no error.
                macros.isEmpty() -> Text(
                    "No canned replies yet. Add them in the Canned tab, or pull to refresh workspace macros.",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Macros exist but none survived the caller's filter. For example, three macros
                // with a query that matches no shortcut lead here, not to an empty list.
                filtered.isEmpty() -> Text(
                    "No macros match that shortcut.",
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                else -> {
                    // A refresh error is still shown above the macros already loaded.
                    if (macrosError != null) {
                        // Shown in smaller type than the full-sheet error in the branch above,
                        // because loaded macros are still usable below it.
                        Text(
                            macrosError,
                            modifier = Modifier.padding(bottom = 8.dp),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The max height keeps the lazy list bounded inside the column, so a long
                    // macro list scrolls within about 420 dp rather than stretching the sheet.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 420.dp),
                    ) {
                        // Items are produced by index over the filtered list. Each row builds a
                        // MacroListItem from the whole list and the selection callback, then calls
                        // it with the lazy item scope and that index.
                        items(filtered.size) { index ->
                            MacroListItem(filtered, onSelectMacro)(this, index)
                        }
                    }
                }
            }
        }
    }
}
