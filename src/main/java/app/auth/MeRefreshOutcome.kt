/*
 * RefreshOutcome plus restart-realtime and logout flags, both defaulting to false.
 */
package app.auth

data class MeRefreshOutcome(
        val result: RefreshOutcome,
        val restartRealtime: Boolean = false,
        val logout: Boolean = false,
)
