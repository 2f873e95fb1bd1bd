package app.widget

import app.chat2.WidgetInstall

/**
 * UI state of the widget install screen.
 */
data class WidgetInstallUiState(
    val loading: Boolean = true,
    val install: WidgetInstall? = null,
    val notAvailable: Boolean = false,
    val error: String? = null,
)
