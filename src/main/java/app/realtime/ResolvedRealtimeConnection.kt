/*
 * Holds a resolved socket endpoint and auth URL, with originalHost kept alongside host and a
 * hostRewritten flag.
 */
package app.realtime

data class ResolvedRealtimeConnection(
    val host: String,
    val port: Int,
    val useTls: Boolean,
    val authUrl: String,
    val workspaceChannel: String?,
    val originalHost: String,
    val hostRewritten: Boolean,
    val note: String?
)
