package app.realtime

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import click.sendchat.agent.data.model.NotificationPrefs
import click.sendchat.agent.data.push.NotificationSounds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import store.SettingsStore

class NotificationSoundPlayer(
    private val context: Context,
    private val settingsStore: SettingsStore
) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Volatile because the IO collector writes it while other threads read it. Holds defaults
     * until the first emission.
     */
    @Volatile
    var prefs: NotificationPrefs = NotificationPrefs()
        private set

    init {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Keep the latest notification preferences from the settings store.
        scope.launch {
            settingsStore.notificationPrefs.collect { prefs = it }
        }
    }

    fun playSoundPreview(soundId: String) {
        // Never throws. If both the preview and the fallback tone fail, the error is swallowed.
        try {
            NotificationSounds.playPreview(this.context, soundId)
        } catch (e: Throwable) {
            // Fall back to a short system tone when the preview can't be played.
            try {
                // Volume 70 on ToneGenerator's 0–100 scale. The tone plays for 180 ms.
                val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 70)
                tone.startTone(NotificationSounds.toneGeneratorType(soundId), 180)
                // Release after 400 ms, which leaves the 180 ms tone time to finish before the
                // generator is freed.
                handler.postDelayed({ tone.release() }, 400)
            } catch (toneError: Throwable) {
            }
        }
    }
}
