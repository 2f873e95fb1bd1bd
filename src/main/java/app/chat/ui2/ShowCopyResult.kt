package app.chat.ui2

import androidx.compose.material3.SnackbarHostState

/**
 * Shows the result of copying a link: a notice that the page couldn't be opened when
 * there was a URL, or "Copied" otherwise.
 */
internal suspend fun showCopyResult(snackbarState: SnackbarHostState, url: String?) {
    // A non-null URL means opening it was attempted and failed.
    val message = if (url != null) "Couldn't open that page" else "Copied"
    snackbarState.showSnackbar(message)
}
