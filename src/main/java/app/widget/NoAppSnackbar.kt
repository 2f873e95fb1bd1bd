package app.widget

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

// Tells the user with a snackbar that no installed app can open the link.
internal fun noAppSnackbar(snackbarHost: SnackbarHostState): suspend CoroutineScope.() -> Unit = {
    snackbarHost.showSnackbar("No app can open this link")
}
