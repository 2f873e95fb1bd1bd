/*
 * Lays out the widget install route: a top bar, a snackbar host, a bottom button that calls
 * onDone, and WidgetInstallContent. The content receives the view model's state, the dark-theme
 * flag, the clipboard, the context, the scope, the load action and the snackbar host.
 */
package app.widget

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** The "widget-install" route: the widget code with copy, share and help; [onDone] leaves it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WidgetInstallRoute(onDone: () -> Unit, viewModel: WidgetInstallViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition. The snackbarHost slot and the content
    // share it, so messages raised in the content appear here.
    val snackbarHostState = remember { SnackbarHostState() }
    // Tied to this composition, so snackbars still showing are cancelled when the route leaves.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    val isDark = isSystemInDarkTheme()
    // The function the content returns is called with the scaffold's inner padding. loadWidgetCode
    // is passed as a reference, so the content can call the view model's load itself.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Install website widget") }) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            Button(
                onClick = onDone,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                content = inboxButton,
            )
        },
    ) { innerPadding ->
        WidgetInstallContent(
            state,
            isDark,
            clipboardManager,
            scope,
            context,
            viewModel::loadWidgetCode,
            snackbarHostState,
        ).invoke(innerPadding)
    }
}
