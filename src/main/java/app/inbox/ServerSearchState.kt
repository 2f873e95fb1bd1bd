/*
 * Server search status: idle, searching, result received, or failed.
 */
package app.inbox

import app.auth.ServerSearchResult

data class ServerSearchState(
    val searching: Boolean = false,
    val result: ServerSearchResult? = null,
    val failed: Boolean = false,
)
