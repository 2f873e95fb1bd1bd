/*
 * Suspends while the host shows a "Copied" snackbar.
 */
package app.chat.ui2

import androidx.compose.material3.SnackbarHostState

/** Shows a "Copied" snackbar. */
internal suspend fun ShowCopiedSnackbar(snackbarState: SnackbarHostState) {
    snackbarState.showSnackbar("Copied")
}
