package app.widget

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

// Confirms with a snackbar that the widget code was copied.
internal fun codeCopiedSnackbar(snackbarHost: SnackbarHostState): suspend CoroutineScope.() -> Unit = {
    snackbarHost.showSnackbar("Widget code copied")
}
