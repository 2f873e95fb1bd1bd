package click.sendchat.agent

import android.os.VibratorManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.chat2.Conversation
import app.realtime.RealtimeConnectionState
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host = StubbedApp()
    private val workspaceChannel = "private-workspace.1.notifications"

    @Before
    fun setUp() {
        freshProcessLifecycle()
        host.start()
    }

    @After
    fun tearDown() = host.stop()

    private val connector get() = host.app.realtimeBootstrap.client
    private val inbox get() = host.app.fallbackSync.inboxRepository
    private val radar get() = host.app.fallbackSync.radarRepository

    private fun conversation(id: String): Conversation? = runBlocking { inbox.conversationsFlow.first() }.firstOrNull { it.id == id }

    private fun signInConnected() {
        host.launch()
        compose.signIn()
        compose.waitUntil(20_000) {
            connector.state.value.state == RealtimeConnectionState.Connected && host.stub.realtime().subscribers(workspaceChannel) == 1
        }
    }

    private fun openChat(name: String, id: Long) {
        compose.waitForText(name)
        compose.onAllNodesWithText(name)[0].performClick()
        compose.waitUntil(15_000) { host.stub.realtime().subscribers("private-chat.$id") == 1 }
    }

    @Test
    fun liveMessagesAndTypingReachTheOpenChatAndAnotherChatBumpsTheInboxWithAnAlert() {
        signInConnected()
        openChat("Tom Becker", 12)
        compose.waitForText("Did you paste it before the closing body tag?")

        host.stub.visitorTyping(12, true, "It works now")
        compose.waitForText("Visitor is typing: It works now")
        host.stub.visitorMessage(12, "It works now, thanks!")
        compose.waitForText("It works now, thanks!")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Visitor is typing", substring = true).fetchSemanticsNodes().isEmpty() }
        val vibrator = shadowOf(host.app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        assertEquals("no alert for the open chat", 0L, vibrator.milliseconds)

        val before = conversation("11")!!.unreadCount
        host.stub.visitorMessage(11, "Can I pay by card instead?")
        compose.waitUntil(10_000) { conversation("11")?.lastMessage == "Can I pay by card instead?" }
        assertEquals(before + 1, conversation("11")!!.unreadCount)
        compose.waitUntil(5_000) { vibrator.milliseconds == 45L }
    }

    @Test
    fun visitorEventsUpdateTheRadarAndStatusFromAnotherDeviceUpdatesTheProfile() {
        signInConnected()
        runBlocking { radar.loadRadar() }
        fun visitor(id: String) = runBlocking { radar.visitorsFlow.first() }.firstOrNull { it.id == id }

        host.stub.visitorEvent(102, "visitor_updated", JsonObject().apply { addProperty("current_url", "https://acme.example/checkout") })
        compose.waitUntil(10_000) { visitor("102")?.currentPage == "https://acme.example/checkout" }
        host.stub.visitorEvent(102, "visitor_left", JsonObject())
        compose.waitUntil(10_000) { visitor("102") == null }

        host.api("PATCH", "/status", """{"availability":"away"}""", host.loginToken())
        compose.waitUntil(10_000) { host.app.fallbackSync.sessionStore.profile()?.availability == "away" }
    }

    @Test
    fun afterADropTheStateShowsItAndTheClientReconnectsAndResubscribes() {
        signInConnected()
        openChat("Tom Becker", 12)
        host.stub.dropConnections()
        compose.waitUntil(10_000) { connector.state.value.state != RealtimeConnectionState.Connected }
        compose.waitUntil(40_000) {
            connector.state.value.state == RealtimeConnectionState.Connected &&
                host.stub.realtime().subscribers(workspaceChannel) == 1 && host.stub.realtime().subscribers("private-chat.12") == 1
        }
        host.stub.visitorMessage(12, "Still there?")
        compose.waitForText("Still there?")
    }
}
