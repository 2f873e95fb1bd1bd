/*
 * Checks that events pushed by the stub's realtime server reach the app: messages and typing in
 * the open chat, inbox updates with a vibration for other chats, radar updates, a status change
 * made from another device, and reconnection after a dropped link. The helpers wait until the
 * client reports Connected and the stub counts one subscriber on each needed channel. Only then is
 * any event sent, so none goes out before the app is listening.
 */
package click.sendchat.agent

import android.os.VibratorManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.realtime.RealtimeConnectionState
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp(freshProcess = true)
    private val workspaceChannel = "private-workspace.1.notifications"

    private val connector get() = host.app.realtimeBootstrap.client

    /** The stored inbox row (last message, unread count), as the repository left it in Room. */
    private fun conversation(id: String) = host.query("SELECT lastMessage, unreadCount FROM conversations WHERE id = $id").single()

    private fun signInConnected() {
        host.launch()
        compose.signIn()
        compose.waitUntil(20_000) {
            tick()
            // Requiring exactly one subscriber also fails the wait if the app subscribes twice.
            connector.state.value.state == RealtimeConnectionState.Connected && host.stub.realtime().subscribers(workspaceChannel) == 1
        }
    }

    private fun openChat(name: String, id: Long) {
        compose.await(name)
        compose.onAllNodesWithText(name)[0].performClick()
        // The chat channel is named after the session id, for example private-chat.12.
        compose.waitUntil(15_000) { tick(); host.stub.realtime().subscribers("private-chat.$id") == 1 }
    }

    @Test
    fun liveMessagesAndTypingReachTheOpenChatAndAnotherChatBumpsTheInboxWithAnAlert() {
        signInConnected()
        openChat("Tom Becker", 12)
        compose.await("Did you paste it before the closing body tag?")

        host.stub.visitorTyping(12, true, "It works now")
        compose.await("Visitor is typing: It works now")
        host.stub.visitorMessage(12, "It works now, thanks!")
        compose.await("It works now, thanks!")
        // The typing line must clear once the message has arrived.
        compose.waitUntil(5_000) { tick(); compose.onAllNodesWithText("Visitor is typing", substring = true).fetchSemanticsNodes().isEmpty() }
        val vibrator = shadowOf(host.app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        // The vibrator reports its total buzz time, and zero means the open chat set off no alert.
        assertEquals("no alert for the open chat", 0L, vibrator.milliseconds)

        // Read before the event so that the check below is relative; for example, an unread count
        // of 0 must become 1.
        val before = conversation("11")[1]!!.toInt()
        host.stub.visitorMessage(11, "Can I pay by card instead?")
        compose.waitUntil(10_000) { tick(); conversation("11")[0] == "Can I pay by card instead?" }
        assertEquals(before + 1, conversation("11")[1]!!.toInt())
        // A message in a chat that is not open must buzz for 45 ms.
        compose.waitUntil(5_000) { tick(); vibrator.milliseconds == 45L }
    }

    @Test
    fun visitorEventsUpdateTheRadarAndStatusFromAnotherDeviceUpdatesTheProfile() {
        signInConnected()
        compose.await("Inbox")
        compose.onNode(hasText("Radar") and hasClickAction()).performClick()
        compose.await("Maria Lopez")
        compose.await("acme.example/pricing")

        // Visitor 101's URL change must replace the pricing URL on screen, and visitor_left must
        // then remove the row.
        host.stub.visitorEvent(101, "visitor_updated", JsonObject().apply { addProperty("current_url", "https://acme.example/checkout") })
        compose.await("acme.example/checkout", 10_000)
        host.stub.visitorEvent(101, "visitor_left", JsonObject())
        compose.waitUntil(10_000) { tick(); compose.onAllNodesWithText("acme.example/checkout", substring = true).fetchSemanticsNodes().isEmpty() }

        // The PATCH goes straight to the API with the agent's token, as another device would send
        // it.
        host.api("PATCH", "/status", """{"availability":"away"}""", host.loginToken())
        compose.waitUntil(10_000) { tick(); host.app.fallbackSync.sessionStore.profile()?.availability == "away" }
    }

    @Test
    fun afterADropTheStateShowsItAndTheClientReconnectsAndResubscribes() {
        signInConnected()
        openChat("Tom Becker", 12)
        host.stub.dropConnections()
        // Waiting for the drop first keeps the next wait from passing on the old Connected state.
        compose.waitUntil(10_000) { tick(); connector.state.value.state != RealtimeConnectionState.Connected }
        // A longer budget is given here, because the client must reconnect and resubscribe both
        // channels.
        compose.waitUntil(40_000) {
            tick()
            connector.state.value.state == RealtimeConnectionState.Connected &&
                host.stub.realtime().subscribers(workspaceChannel) == 1 && host.stub.realtime().subscribers("private-chat.12") == 1
        }
        // A message that arrives after reconnecting shows the chat channel is live again.
        host.stub.visitorMessage(12, "Still there?")
        compose.await("Still there?")
    }
}
