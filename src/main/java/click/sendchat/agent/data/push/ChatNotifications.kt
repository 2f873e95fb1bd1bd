/*
 * Creates the app's notification channels and posts chat banners for push payloads. A settings
 * collector started at construction keeps a volatile copy of the notification preferences and, on
 * each emission, ensures a sounded channel for every known tone plus one silent channel. show uses
 * that copy to decide whether a kind is shown, which channel it goes to and whether it makes a
 * sound, then posts under an id derived from the session.
 */
package click.sendchat.agent.data.push

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import click.sendchat.agent.MainActivity
import click.sendchat.agent.R
import click.sendchat.agent.data.model.NotificationPrefs
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import session.SettingsStore
import app.chat2.NotificationTone
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatNotifications @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsStore: SettingsStore
) {
    /**
     * Written by the collector on an IO thread and read by show and ensureChannel on whatever
     * thread calls them, hence volatile; until the first emission it holds a default-constructed
     * NotificationPrefs.
     */
    @Volatile
    private var prefs: NotificationPrefs = NotificationPrefs()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        scope.launch {
            settingsStore.settings.collect { settings ->
                prefs = settings.notificationPrefs
                // Runs again on every settings emission; ids that already exist are skipped, so
                // repeat passes only cost lookups.
                NotificationTone.tones.forEach { ensureChannel(it) }
                ensureSilentChannel()
            }
        }
    }

    fun ensureChannel(tone: String? = null) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // With no tone given, the tone configured for visitor_message is used, which is also the
        // kind the payload parser assigns by default.
        val normalized = NotificationTone.normalizeTone(tone ?: prefs.toneForKind("visitor_message"))

        // A channel's sound cannot be changed once it is created, and a channel created again
        // under a deleted id comes back with its old settings, so the sound revision is part of
        // the id: a new revision gets a new channel. The description also names the revision.
        val versionSuffix = NotificationSounds.revisionTag()
        val channelId = toneChannelId(normalized)
        // A channel that already exists is left as it is, so its sound, importance and description
        // stay as they were when it was first created.
        if (nm.getNotificationChannel(channelId) == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    context.getString(R.string.notification_channel_chat),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = buildString {
                        append(context.getString(R.string.notification_channel_chat_desc))
                        append(" (")
                        append(versionSuffix)
                        append(")")
                    }
                    enableVibration(true)
                    lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                    setShowBadge(true)
                    setBypassDnd(false)
                    setSound(
                        NotificationSounds.resourceUri(context, normalized),
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                }
            )
        }

        // The plain chat_messages channel is created once alongside the tone channels; no sound is
        // set on it here.
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.notification_channel_chat),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = context.getString(R.string.notification_channel_chat_desc)
                    enableVibration(true)
                    lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                }
            )
        }
        ensureSilentChannel()
    }

    private fun ensureSilentChannel() {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        if (nm.getNotificationChannel(SILENT_CHANNEL_ID) != null) return

        nm.createNotificationChannel(
            NotificationChannel(
                SILENT_CHANNEL_ID,
                context.getString(R.string.notification_channel_chat_silent),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = context.getString(R.string.notification_channel_chat_silent_desc)
                setSound(null, null)
                enableVibration(true)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                setShowBadge(true)
            }
        )
    }

    /**
     * True while the process lifecycle is STARTED or RESUMED, which ProcessLifecycleOwner reports
     * while at least one activity is started.
     */
    fun isAppInForeground(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState
            .isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * The POST_NOTIFICATIONS check lives in notificationsAllowed, and any exception from notify is
     * caught below.
     */
    @SuppressLint("MissingPermission")
    fun show(payload: FcmChatPayload) {
        // Per-kind settings drive everything that follows: show gates the banner, playSound
        // chooses between a sounded channel and the silent one, and tone chooses which sounded
        // channel.
        val status = prefs.getKindStatus(payload.kind)
        if (!status.show) {
            Log.i(TAG, "Skipping FCM banner: event ${payload.kind} notify off")
            return
        }

        // Channels are ensured before the permission check, so they exist even when this call
        // returns without posting.
        ensureChannel(status.tone)
        ensureSilentChannel()
        if (!notificationsAllowed()) {
            Log.i(TAG, "Skipping FCM banner: notifications not allowed")
            return
        }

        // The same id as ensureChannel's, or the post targets a channel with the wrong sound or
        // none at all.
        val channelId = if (status.playSound) toneChannelId(status.tone) else SILENT_CHANNEL_ID
        val openIntent = pendingOpen(payload.sessionId)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_sendchat)
            .setColor(context.getColor(R.color.brand_navy))
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(payload.body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(openIntent)
            .setNumber(1)
            .apply {
                // On Android 8.0 and later the channel's sound governs and the builder's sound is
                // ignored; setSilent keeps this notification from alerting even if it lands on a
                // channel that has a sound.
                if (status.playSound) {
                    setSound(NotificationSounds.resourceUri(context, status.tone))
                } else {
                    setSilent(true)
                }
            }
            .build()

        try {
            // notify replaces any shown notification that has the same id, so a second message in
            // a session updates that session's banner instead of adding another.
            NotificationManagerCompat.from(context).notify(
                notificationId(payload),
                notification
            )
        } catch (t: Throwable) {
            Log.w(TAG, "Failed to post chat notification", t)
        }
    }

    /**
     * Masking clears the sign bit so the id is never negative, for example a hash of -5 becomes
     * 2147483643. A missing or blank session, or a masked hash of 0, falls back to FALLBACK_ID, so
     * all session-less messages share one banner.
     */
    private fun notificationId(payload: FcmChatPayload): Int {
        val sid = payload.sessionId
        if (sid.isNullOrBlank()) return FALLBACK_ID
        return sid.hashCode().and(0x7FFFFFFF).takeIf { it != 0 } ?: FALLBACK_ID
    }

    /**
     * Both the app-level switch and, from Android 13 (API 33) on, the POST_NOTIFICATIONS runtime
     * grant are required; below API 33 that permission does not exist, so the switch alone
     * decides.
     */
    private fun notificationsAllowed(): Boolean {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun pendingOpen(sessionId: String?): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = PushIntents.ACTION_OPEN_CHAT
            // SINGLE_TOP together with CLEAR_TOP reuses a running MainActivity, clearing the
            // activities above it and delivering this intent to it rather than stacking a new
            // copy.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            data = PushIntents.chatUri(sessionId)
            sessionId?.let { putExtra("session_id", it) }
        }
        // The request code is the session's hash, or REQUEST_INBOX when there is no session, which
        // keeps the pending intents of different sessions apart; FLAG_UPDATE_CURRENT makes a
        // reused one carry the latest extras.
        return PendingIntent.getActivity(
            context,
            sessionId?.hashCode() ?: REQUEST_INBOX,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * toneChannelId builds ids such as chat_messages_bell_v3 for a normalized tone bell and
     * revision 3; both show and ensureChannel derive their ids from it.
     */
    companion object {
        const val CHANNEL_ID = "chat_messages"
        /** Channel used for events whose sound is turned off. */
        const val SILENT_CHANNEL_ID = "chat_messages_silent"
        private const val FALLBACK_ID = 71001
        private const val REQUEST_INBOX = 71002
        private const val TAG = "TalkboxFCM"

        /** A tone's channel: the prefix, the normalized tone and the sound revision. */
        private fun toneChannelId(tone: String?): String =
            "chat_messages_" + NotificationTone.normalizeTone(tone) + "_v" + NotificationSounds.SOUND_REVISION
    }
}
