/*
 * Runs one deferred action chosen by kind, casting target and payload to the types that case
 * expects, so a kind paired with the wrong objects throws a ClassCastException. Several cases
 * forward their pair to a static callback. Others post a delayed task on the main looper, run a
 * runnable and then release a resource, finish a job, or play a notification sound with a short
 * vibration. Any kind not matched falls through to playing a sound preview with the payload as the
 * tone.
 */
package app.dispatch2

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.LongSparseArray
import androidx.fragment.app.L
import app.chat.ChatConstants
import app.chat.ChatObserver
import app.chat.ChatViewModelAction
import app.chat2.NotificationDecision
import app.di.ServiceComponentBuilderImpl
import app.realtime.NotificationSoundPlayer
import app.splash.SplashScreenDismisser
import app.transition.TransitionDefaults
import app.translation.InboxSnapshot
import app.translation.ViewTranslationHelper
import app.typeface.TypefaceCallback
import app.util.compat.TaggedHolder
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import com.pusher.client.channel.impl.BaseChannel
import com.pusher.client.channel.impl.ChannelManager
import com.pusher.client.channel.impl.InternalChannel
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.connection.websocket.WebSocketConnection
import java.util.Random

internal class TaskRunner(val kind: Int, val target: Any?, val payload: Any?):Runnable {
	override fun run() {
		val arg2 = payload
		val target = target
		when (kind) {
			0 -> {
				// From API 28 the handler comes from AsyncHandler.create on the main looper. Older
				// versions get a plain Handler on the same looper.
				val r = if (Build.VERSION.SDK_INT >= 28) AsyncHandler.create(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
				// The bound is 1000, so n is 0 to 999 and the delay falls between 5000 and 5999
				// ms.
				val n = Random().nextInt(maxOf(1_000, 1))
				r.postDelayed(ContextTask(arg2 as Context, 0), (DELAY_MILLIS + n).toLong())
			}
			1 -> {
				arg2 as TransitionDefaults
				// The finally block releases the payload even when the runnable throws.
				try        { (target as Runnable).run() }
				finally    { arg2.release() }
			}
			2 -> {
				val l = target as L
				arg2 as ChatViewModelAction
				val v = ChatConstants.value
				l.d_3.a(ChatObserver(arg2, l))
			}
			// Tells the scheduler the job is done without asking for a reschedule. The parameters
			// may be null.
			3 -> {
				val d = JobInfoSchedulerService.d
				(target as JobInfoSchedulerService).jobFinished(arg2 as JobParameters?, false)
			}
			4 -> BaseChannel.a(target as SubscriptionEventListener?, arg2 as PusherEvent?)
			5 -> ChannelManager.b(target as InternalChannel?, arg2 as Exception?)
			6 -> WebSocketConnection.g(target as ConnectionEventListener?, arg2 as ConnectionStateChange?)
			7 -> WebSocketConnection.c(target as WebSocketConnection?, arg2 as Exception?)
			// A null Typeface fails here with a NullPointerException before the callback is
			// reached.
			8 -> (target as TypefaceCallback).onTypefaceLoaded((arg2 as Typeface?)!!)
			9 -> ViewTranslationHelper.applyResponses((target as InboxSnapshot?)!!, arg2 as LongSparseArray<InboxSnapshot.ChatPreviewForApplyResponse?>?)
			10 -> {
				val holder = target as TaggedHolder
				(holder.value as ServiceComponentBuilderImpl).view().bringToFront()
				SplashScreenDismisser.dismiss(holder)
			}
			11 -> {
				// Both decision and player must be non-null. The player is needed even when no
				// sound is played, because its context is read unconditionally.
				val decision = target as NotificationDecision?
				val playSound = decision!!.playSound
				val player = arg2 as NotificationSoundPlayer?
				if (playSound) player!!.playSoundPreview(decision.tone)
				val context = player!!.context
				// Any exception thrown while getting the service or vibrating is caught and
				// dropped, so haptics never break the sound path.
				runCatching {
					// Below API 31 the legacy vibrator service is fetched by name. From API 31 the
					// default vibrator of VibratorManager is used.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
						@Suppress("DEPRECATION")
						val vibrator = context.getSystemService("vibrator") as? Vibrator
						vibrator?.takeIf { it.hasVibrator() }?.apply {
							// A 45 ms one-shot pulse at the default amplitude, sent only when the
							// device reports a vibrator.
							vibrate(VibrationEffect.createOneShot(45, VibrationEffect.DEFAULT_AMPLITUDE))
						}
					} else {
						val manager = context.getSystemService(VibratorManager::class.java)
						manager?.defaultVibrator?.takeIf { it.hasVibrator() }?.apply {
							vibrate(VibrationEffect.createOneShot(45, VibrationEffect.DEFAULT_AMPLITUDE))
						}
					}
				}
			}
			else -> (target as NotificationSoundPlayer).playSoundPreview(arg2 as String?)
		}
	}

	private companion object {
		/**
		 * The base delay for kind 0, before the random offset is added.
		 */
		const val DELAY_MILLIS = 5_000L
	}
}
