package app.chat.ui2

import androidx.compose.material3.SnackbarHostState

/** Shows a "Copied" snackbar after a message's text was copied. */
internal suspend fun showCopiedNotice(snackbarState: SnackbarHostState) {
    // Launched from CopyItemHandler, because showSnackbar suspends until dismissed.
    snackbarState.showSnackbar("Copied")
}
