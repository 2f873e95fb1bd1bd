package click.sendchat.agent.data.push

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.net.Uri
import android.os.Handler
import android.os.Looper
import click.sendchat.agent.R
import app.chat2.NotificationTone

/**
 * Bundled notification sound resources (res/raw) and in-app preview playback.
 */
object NotificationSounds {

    /** Revision of the bundled res/raw tone files; part of [revisionTag]. */
    const val SOUND_REVISION = 2

    /**
     * Bumping SOUND_REVISION changes this tag, e.g. "sendchat-tone-v2" becomes "sendchat-tone-v3".
     */
    fun revisionTag(): String = "sendchat-tone-v$SOUND_REVISION"

    /**
     * Null or unrecognised tones, after normalizing, fall through to the bundled default resource.
     */
    fun rawRes(tone: String?): Int = when (NotificationTone.normalizeTone(tone)) {
        "pulse" -> R.raw.tone_pulse
        "chime" -> R.raw.tone_chime
        "alert" -> R.raw.tone_alert
        "ding" -> R.raw.tone_ding
        // Bundled default tone resource
        else -> 2131623939
    }

    fun resourceUri(context: Context, tone: String?): Uri =
        Uri.parse("android.resource://${context.packageName}/${rawRes(tone)}")

    /** Synthesized fallback tone for when MediaPlayer playback fails. */
    fun toneGeneratorType(tone: String?): Int = when (NotificationTone.normalizeTone(tone)) {
        "pulse" -> ToneGenerator.TONE_CDMA_PIP
        "chime" -> ToneGenerator.TONE_PROP_ACK
        "alert" -> ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD
        "ding" -> ToneGenerator.TONE_PROP_BEEP2
        else -> ToneGenerator.TONE_PROP_BEEP
    }

    @Volatile
    private var previewPlayer: MediaPlayer? = null
    private val previewLock = Any()

    /**
     * Plays the selected tone once as an immediate settings preview. Never throws; degrades to a
     * synthesized tone on failure.
     */
    fun playPreview(context: Context, tone: String?) {
        val uri = resourceUri(context, tone)
        // Any throw inside, including from setDataSource or prepare, counts as failure and
        // triggers the synthesized fallback.
        val played = runCatching {
            synchronized(previewLock) {
                // Only one preview plays at a time. Errors stopping or releasing the old player
                // are ignored so the new preview still starts.
                previewPlayer?.let { old ->
                    runCatching { old.stop() }
                    runCatching { old.release() }
                }
                previewPlayer = null
                val player = MediaPlayer()
                // Stored before setup so that if a later step throws, the next preview still stops
                // and releases it.
                previewPlayer = player
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                player.setDataSource(context, uri)
                player.setOnCompletionListener { done ->
                    runCatching { done.release() }
                    // The identity check keeps a finished older player from clearing a newer one.
                    synchronized(previewLock) { if (previewPlayer === done) previewPlayer = null }
                }
                player.setOnErrorListener { failed, _, _ ->
                    runCatching { failed.release() }
                    synchronized(previewLock) { if (previewPlayer === failed) previewPlayer = null }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    true
                }
                player.prepare()
                player.start()
            }
        }
        if (played.isFailure) {
            runCatching {
                // Volume 80 on the 0–100 scale, lasting 220 ms, and released once it has played. A
                // failure here is swallowed.
                val generator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
                generator.startTone(toneGeneratorType(tone), 220)
                Handler(Looper.getMainLooper()).postDelayed({ generator.release() }, 220)
            }
        }
    }
}
