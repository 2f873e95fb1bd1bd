/*
 * Immutable snapshot of refresh progress plus an optional error message and an optional notice
 * message.
 */
package app.weltario

data class CannedUiState(
    val refreshing: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
)
