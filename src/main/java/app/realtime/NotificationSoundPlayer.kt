package app.realtime

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import app.chat2.NotificationDecision
import click.sendchat.agent.data.model.NotificationPrefs
import click.sendchat.agent.data.push.NotificationSounds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import session.SettingsStore

@Singleton
class NotificationSoundPlayer @Inject constructor(
    @ApplicationContext val context: Context,
    private val settingsStore: SettingsStore
) {
    val handler = Handler(Looper.getMainLooper())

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

    /** The in-app alert: the event's tone when its sound is on, then one short vibration. */
    fun show(decision: NotificationDecision) {
        if (decision.playSound) playSoundPreview(decision.tone)
        // Vibration failures are swallowed, so they never affect the sound. Below Android 12 the
        // Vibrator comes from the service name, from 12 on from VibratorManager.
        runCatching {
            val vibrator = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                @Suppress("DEPRECATION")
                context.getSystemService("vibrator") as? Vibrator
            } else {
                context.getSystemService(VibratorManager::class.java)?.defaultVibrator
            }
            vibrator?.takeIf { it.hasVibrator() }?.vibrate(VibrationEffect.createOneShot(45, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    fun show(tone: String) = playSoundPreview(tone)
}
