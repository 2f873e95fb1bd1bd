package app.realtime

/** State of the realtime socket, in the order the settings screen labels it (Off first). */
enum class RealtimeConnectionState {
    Disabled,
    Disconnected,
    Connecting,
    Connected,
}
