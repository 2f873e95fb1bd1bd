/*
 * Exercises push handling: registering and dropping the FCM device token through the Settings
 * switch and log-out, posting background pushes on the channel that the notification prefs select,
 * and deep-linking a tapped notification into MainActivity. The messaging service is built
 * directly with Robolectric and is fed tokens and RemoteMessages by hand. registered() reads the
 * tokens the stub server holds, and notification checks read the shadow NotificationManager.
 */
package click.sendchat.agent

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.platform.app.InstrumentationRegistry
import click.sendchat.agent.data.model.NotificationEvents
import click.sendchat.agent.data.model.NotificationPrefs
import click.sendchat.agent.data.push.ChatNotifications
import click.sendchat.agent.data.push.SendchatMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp(freshProcess = true)

    @Before
    fun setUp() {
        // The notification permission is granted up front so that the runtime permission does not
        // block posting.
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Lazy, so the service is created, with its onCreate, once per test and only on first use.
     */
    private val service by lazy { Robolectric.buildService(SendchatMessagingService::class.java).create().get() }
    private val notifications get() = shadowOf(host.app.getSystemService(NotificationManager::class.java)!!)

    /**
     * Queries the stub's hook for the tokens it currently stores, in the order of its JSON array.
     */
    private fun registered(): List<String> {
        val rows = host.api("GET", "/__stub/device-tokens").getJSONArray("device_tokens")
        return (0 until rows.length()).map { rows.getJSONObject(it).getString("token") }
    }

    /**
     * Assertions follow this call directly, so they rely on onMessageReceived having posted before
     * it returns.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("sendchat@fcm.example").setData(mapOf(*data)).build())

    @Test
    fun theTokenIsRegisteredWhenPushIsOnAndGoesOnPushOffAndLogOut() {
        val scenario = host.launch()
        compose.signIn()
        compose.await("Tom Becker")
        service.onNewToken("device-token-1")
        compose.waitUntil(10_000) { tick(); registered() == listOf("device-token-1") }

        // Gone on the server, the next foreground registers it again (FcmBootstrap).
        host.api("DELETE", "/device-tokens", """{"token":"device-token-1"}""", host.loginToken())
        scenario.toBackgroundAndBack(compose)
        compose.waitUntil(10_000) { tick(); registered() == listOf("device-token-1") }

        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Push notifications").performScrollTo().performClick()
        // Switching push off must remove the token from the server.
        compose.waitUntil(10_000) { tick(); registered().isEmpty() }
        // A new token arrives while push is off. Turning push back on must register this token,
        // not device-token-1.
        service.onNewToken("device-token-2")
        compose.onNodeWithText("Push notifications").performClick()
        compose.waitUntil(10_000) { tick(); registered() == listOf("device-token-2") }

        // Logging out must drop the token as well.
        compose.onNodeWithText("Log out").performScrollTo().performClick()
        compose.waitUntil(10_000) { tick(); registered().isEmpty() }
    }

    @Test
    fun aBackgroundPushPostsOnTheChannelThePrefsChooseAndItsTapOpensTheChat() {
        // Visitor messages get sound and an event, visitor left gets an event without sound, and
        // visitor arrived gets no event. The three pushes below therefore expect a sound channel,
        // then a silent channel, then nothing posted.
        host.settingsStore.applyNotificationPrefs(
            NotificationPrefs(sounds = NotificationEvents(visitorArrived = true, visitorMessage = true, visitorLeft = false),
                events = NotificationEvents(visitorArrived = false, visitorMessage = true, visitorLeft = true)),
        )
        // The service's ChatNotifications keeps its own copy of the prefs in a private field.
        // Polling it until it equals the store's value stops the first push from being handled
        // with older prefs.
        val prefs = ChatNotifications::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        compose.waitUntil(5_000) { prefs.get(service.chatNotifications) == host.settingsStore.settings.value.notificationPrefs }
        // Two payload shapes are sent: this one uses kind with a JSON data string, and the next
        // uses type with flat keys such as sessionId.
        push("kind" to "visitor_message", "data" to """{"session_id":12,"title":"Tom Becker","content":"Are you there?"}""")
        val posted = notifications.allNotifications.single()
        assertEquals("chat_messages_classic_v2", posted.channelId)
        assertEquals("Tom Becker", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Are you there?", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        push("type" to "visitor_left", "title" to "Visitor left", "body" to "Tom left", "sessionId" to "14")
        assertEquals("chat_messages_silent", notifications.allNotifications.last().channelId)
        push("kind" to "visitor_arrived", "title" to "Visitor arrived", "session_id" to "13")
        // The count stays at two, because the visitor_arrived push posted nothing while its event
        // is off.
        assertEquals(2, notifications.allNotifications.size)

        // savedIntent is the Intent wrapped in the PendingIntent. It is checked for the deep link,
        // the string extra and the target activity.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("sendchat://chat/12", tap.dataString)
        assertEquals("12", tap.getStringExtra("session_id"))
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun inTheForegroundThePushIsLeftToRealtimeAndATapOpensTheChatAlsoWhenRunning() {
        val scenario = host.launch()
        compose.signIn()
        compose.await("Tom Becker")
        push("kind" to "visitor_message", "session_id" to "12", "title" to "Tom Becker", "body" to "Hello?")
        // Nothing is posted while the app is in the foreground.
        assertNull(notifications.allNotifications.firstOrNull())

        val tap = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("sendchat://chat/12"), host.app, MainActivity::class.java)
            .putExtra("session_id", "12")
        // Delivers the tap to the activity that is already running, through onNewIntent.
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap) }
        compose.await("Did you paste it before the closing body tag?")
        scenario.close()

        // Sends the same intent with the OPEN_CHAT action, this time starting the activity cold
        // after the first scenario was closed.
        androidx.test.core.app.ActivityScenario.launch<MainActivity>(tap.setAction("com.sendchat.OPEN_CHAT"))
        compose.await("Did you paste it before the closing body tag?")
    }
}
