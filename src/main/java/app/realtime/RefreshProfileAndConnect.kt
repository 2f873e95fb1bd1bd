package app.realtime

import android.util.Log
import app.auth.RefreshOutcome
import app.auth.ReplyError

/**
 * Refreshes the signed-in profile and connects to Reverb with the realtime
 * config it carries; publishes a disabled or disconnected state otherwise.
 */
suspend fun refreshProfileAndConnect(client: ReverbConnector) {
    val stopsAtStart = client.stops
    when (val outcome = client.authRepository.get().refreshWorkspace(force = true)) {
        is RefreshOutcome.SignedOut -> {
            client.emitState(
                RealtimeConnectionState.Disabled,
                note = "signed out"
            )
            return
        }
        is ReplyError -> {
            Log.w("AcmeReverb", "GET /me failed; realtime not started: ${outcome.message}")
            client.emitState(
                RealtimeConnectionState.Disconnected,
                lastError = outcome.message
            )
            return
        }
        else -> Unit
    }
    val profile = client.sessionStore.currentProfile() ?: return
    val config = profile.realtime
    if (config == null) {
        Log.w("AcmeReverb", "GET /me did not include a realtime object; realtime disabled")
        client.emitState(
            RealtimeConnectionState.Disconnected,
            lastError = "GET /me did not include a realtime object"
        )
        return
    }
    if (config.reverbKey.isNullOrBlank() || config.reverbHost.isNullOrBlank()) {
        Log.w("AcmeReverb", "GET /me did not include Reverb host/key; realtime disabled")
        client.emitState(
            RealtimeConnectionState.Disconnected,
            lastError = "GET /me did not include Reverb host/key"
        )
        return
    }
    // A stop() while GET /me was pending wins: no socket is opened after it.
    if (client.stops != stopsAtStart) return
    client.connect(config, workspaceId = profile.workspaceId)
}
