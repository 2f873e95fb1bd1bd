package app.realtime

import android.util.Log
import app.auth.RefreshOutcome

/**
 * Refreshes the signed-in profile and connects to Reverb with the realtime
 * config it carries; publishes a disabled or disconnected state otherwise.
 */
suspend fun connectRealtimeCoroutine(client: ReverbConnector) {
    when (val outcome = client.authRepository.get().refreshWorkspace(force = true)) {
        is RefreshOutcome.SignedOut -> {
            client.publishState(
                ConnectionState2.Disabled,
                note = "signed out"
            )
            return
        }
        is RefreshOutcome.Failed -> {
            Log.w("AcmeReverb", "GET /me failed; realtime not started: ${outcome.message}")
            client.publishState(
                ConnectionState2.Disconnected,
                error = outcome.message
            )
            return
        }
        else -> Unit
    }
    val profile = client.sessionStore.currentProfile() ?: return
    val config = profile.realtime
    if (config == null) {
        Log.w("AcmeReverb", "GET /me did not include a realtime object; realtime disabled")
        client.publishState(
            ConnectionState2.Disconnected,
            error = "GET /me did not include a realtime object"
        )
        return
    }
    if (config.reverbKey.isNullOrBlank() || config.reverbHost.isNullOrBlank()) {
        Log.w("AcmeReverb", "GET /me did not include Reverb host/key; realtime disabled")
        client.publishState(
            ConnectionState2.Disconnected,
            error = "GET /me did not include Reverb host/key"
        )
        return
    }
    client.connect(config, workspaceId = profile.workspaceId)
}
