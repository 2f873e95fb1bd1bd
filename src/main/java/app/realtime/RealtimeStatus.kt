/*
 * Immutable snapshot of the realtime connection's state, endpoint, TLS flag, channel, last error
 * and note.
 */
package app.realtime

data class RealtimeStatus(
    val state: RealtimeConnectionState,
    val host: String?,
    val port: Int?,
    val useTls: Boolean,
    val channel: String?,
    val lastError: String?,
    val note: String?
)
