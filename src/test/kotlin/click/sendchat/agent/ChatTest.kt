/*
 * Checks the chat screen against the stub server: message order and the day separator, paging in
 * older messages, sending with pending and failed states, replies and copying, closing and
 * blocking, and inserting a canned reply. openChat signs in on one launch, then opens a second
 * launch with a session_id extra, as a tapped chat notification does. Server-side results are read
 * back through stubGet and stubCall, which parse the stub's answers as Gson JSON. holdingStub
 * freezes the stub by holding its state lock, so a request stays pending.
 */
package click.sendchat.agent

import android.content.ClipboardManager
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import click.sendchat.stubs.StubServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class ChatTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()

    /**
     * The top edge in root coordinates; comparing two of them tells which text is drawn above the
     * other.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun lastMessage(sessionId: Int) = host.stubGet("/sessions/$sessionId/messages").getAsJsonArray("messages").last().asJsonObject

    @Test
    fun opensAChatOldestFirstWithDaySeparatorAndMarksItRead() {
        // Chat 11 starts with one unread message, which opening it should clear.
        assertEquals(1, host.stubGet("/sessions/11").get("unread_count").asInt)
        host.openChat(compose, 11)
        compose.waitForText("Great, can I pay by invoice?")
        // Scrolls to the first item so the day separator and the oldest message are composed.
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        assertTrue(top("Today") < top("Hi! Do you offer a yearly plan?"))
        assertTrue(top("Hi! Do you offer a yearly plan?") < top("Great, can I pay by invoice?"))
        compose.waitUntil(5_000) { host.stubGet("/sessions/11").get("unread_count").asInt == 0 }
    }

    @Test
    fun loadOlderPrependsTheOlderPage() {
        // Thirty new visitor messages push the older messages out of the first page, so Load older
        // messages is needed to reach them.
        repeat(30) { host.stub.visitorMessage(12, "Newer message $it") }
        host.openChat(compose, 12)
        compose.waitForText("Newer message 29")
        assertEquals(0, compose.onAllNodesWithText("Yes, and I cleared the cache.").fetchSemanticsNodes().size)
        val list = compose.onNode(hasScrollAction())
        list.performScrollToIndex(0)
        compose.onNodeWithText("Load older messages").performClick()
        compose.waitForText("The install snippet does not show up on my site.")
        list.performScrollToNode(hasText("Newer message 0"))
        assertTrue(top("Yes, and I cleared the cache.") < top("Newer message 0"))
        // With nothing older left, the button is gone.
        assertEquals(0, compose.onAllNodesWithText("Load older messages").fetchSemanticsNodes().size)
    }

    @Test
    fun sendShowsPendingThenSentAndStoresIt() {
        host.openChat(compose, 11)
        compose.onNodeWithText("Type a reply...").performTextInput("Yes, invoices work.")
        // While the stub is held the send cannot finish, so Sending… and the message row can be
        // checked before the answer arrives.
        host.holdingStub {
            compose.onNodeWithContentDescription("Send").performClick()
            compose.waitForText("Sending…")
            compose.onNodeWithText("Yes, invoices work.").fetchSemanticsNode()
        }
        // Once the stub is released, the send completes and the pending mark disappears within
        // five seconds.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Sending…").fetchSemanticsNodes().isEmpty() }
        assertEquals("Yes, invoices work.", lastMessage(11).get("content").asString)
    }

    @Test
    fun refusedSendIsMarkedFailedWithTheServersMessage() {
        host.openChat(compose, 11)
        val token = host.sessionPrefs().getString("token", null)
        // Logs the app's own token out on the stub, so the next send is refused with the server's
        // Unauthenticated message.
        host.stubCall("POST", "/logout", "{}", token)
        compose.onNodeWithText("Type a reply...").performTextInput("Lost words")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForText("Not sent")
        compose.waitForText("Unauthenticated")
        // The refused message never reached the server.
        assertEquals("Great, can I pay by invoice?", lastMessage(11).get("content").asString)
    }

    @Test
    fun replySendsTheReplyIdAndCopyPutsTextOnTheClipboard() {
        host.openChat(compose, 11)
        val quoted = "Hi! Do you offer a yearly plan?"
        // A long press opens the message's action menu.
        compose.onNodeWithText(quoted).performTouchInput { longClick() }
        compose.onNodeWithText("Reply").performClick()
        compose.onNodeWithContentDescription("Cancel reply").fetchSemanticsNode()
        compose.onNodeWithText("Type a reply...").performTextInput("Yes, we do.")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitUntil(5_000) { lastMessage(11).get("content").asString == "Yes, we do." }
        // 1001 is the stub's id for the quoted message, and the reply carries it under reply_to.
        assertEquals(1001, lastMessage(11).getAsJsonObject("reply_to").get("id").asInt)
        // Sending clears the reply bar.
        assertEquals(0, compose.onAllNodes(hasContentDescriptionExactly("Cancel reply")).fetchSemanticsNodes().size)

        // The quoted text can now match more than one node, so the first match is long-pressed.
        compose.onAllNodesWithText(quoted)[0].performTouchInput { longClick() }
        compose.onNodeWithText("Copy").performClick()
        compose.waitForText("Copied")
        val clipboard = host.app.getSystemService(ClipboardManager::class.java)!!
        assertEquals(quoted, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun closesReopensBlocksAndUnblocks() {
        host.openChat(compose, 11)
        compose.waitForText("Great, can I pay by invoice?")
        // Opens the Chat actions menu and picks one item.
        fun menu(item: String) {
            compose.onNodeWithContentDescription("Chat actions").performClick()
            compose.onNodeWithText(item).performClick()
        }
        menu("Close chat")
        compose.waitForText("This chat is closed. Reopen it from the menu to reply.")
        // The close reaches the server, where the session status is now closed.
        assertEquals("closed", host.stubGet("/sessions/11").getAsJsonObject("session").get("status").asString)
        menu("Reopen chat")
        compose.waitForText("Type a reply...")
        assertEquals("open", host.stubGet("/sessions/11").getAsJsonObject("session").get("status").asString)

        menu("Block visitor")
        compose.waitForText("This visitor is blocked. Unblock them from the menu to continue.")
        assertTrue(host.stubGet("/sessions/11").getAsJsonObject("visitor").get("is_blocked").asBoolean)
        menu("Unblock visitor")
        // Both waits poll, because the server change and the banner disappearing can land at
        // different times.
        compose.waitUntil(5_000) { !host.stubGet("/sessions/11").getAsJsonObject("visitor").get("is_blocked").asBoolean }
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("This visitor is blocked. Unblock them from the menu to continue.").fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun pickedCannedReplyGoesIntoTheComposer() {
        host.openChat(compose, 11)
        compose.onNodeWithContentDescription("Canned replies").performClick()
        compose.waitForText("Opening hours")
        compose.onNodeWithText("Greeting").fetchSemanticsNode()
        compose.onNodeWithText("Opening hours").performClick()
        // Picking a reply closes the sheet, so the other replies are gone from the screen.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Greeting").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("We answer chats Monday to Friday, 9:00 to 17:00.").fetchSemanticsNode()
    }
}

/** Signs in, then opens a chat as a tapped chat notification does: MainActivity with its session id. */
fun StubbedApp.openChat(compose: ComposeTestRule, sessionId: Int): ActivityScenario<MainActivity> {
    // The first launch only signs in and is then closed; the session it stored lets the second
    // launch open the chat directly.
    launch().use {
        compose.signIn()
        compose.waitForText("Radar")
    }
    // session_id is passed as a string extra, and the scenario is added to the host's scenarios.
    val scenario = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("session_id", "$sessionId")).also { scenarios += it }
    compose.waitForText("Type a reply...")
    // Waits up to fifteen seconds for the first page of messages to finish loading.
    compose.waitUntil(15_000) { compose.onAllNodesWithText("Loading messages…").fetchSemanticsNodes().isEmpty() }
    return scenario
}

/** Runs [block] while the stub server answers nothing (its state lock is held). */
fun StubbedApp.holdingStub(block: () -> Unit) {
    // state is read by reflection because it is a declared field of StubServer, not part of its
    // public API.
    val state = StubServer::class.java.getDeclaredField("state").apply { isAccessible = true }.get(stub)
    // block must not wait for a stub answer, because the stub cannot answer until the lock is
    // released.
    synchronized(state) { block() }
}

/** Reads the stub's state through its API, as the seeded agent. */
fun StubbedApp.stubGet(path: String): JsonObject = stubCall("GET", path, null)

/** The stub's answer as Gson JSON; without a token, as the seeded agent signed in on another device. */
fun StubbedApp.stubCall(method: String, path: String, body: String?, token: String? = null): JsonObject =
    JsonParser.parseString(api(method, path, body, token ?: loginToken()).toString()).asJsonObject
