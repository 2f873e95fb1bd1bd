/*
 * Drives the signed-in app through its inbox: tab switching, the unread total, the filter chips,
 * search with highlighting, unblocking from an archived row and opening a chat. Each test launches
 * through StubbedApp and signs in before it touches the screen. The file-level helpers below poll
 * the Compose tree and advance Robolectric's paused main looper on each poll, so delayed work can
 * finish between polls. await and chip wait for text to appear, while shows only checks the tree
 * as it is at that moment.
 */
package click.sendchat.agent

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.navigation.AuthViewModel
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    /**
     * Order 0 makes the Compose rule the outer one, so it is set up before the StubbedApp rule and
     * torn down after it.
     */
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()

    @Test
    fun tabsSwitchAndTheInboxTabCountsUnread() {
        val scenario = host.launch()
        compose.signIn()
        compose.await("Tom Becker")
        // The seed holds one unread message (Maria's chat); the badge shows the VM's total.
        compose.waitUntil(5_000) { tick();
            var unread = 0
            // onActivity runs the block on the main thread before it returns, so the local var
            // carries the value out to the wait condition.
            scenario.onActivity { unread = ViewModelProvider(it)[AuthViewModel::class.java].unreadCounts.value }
            unread == 1
        }
        // tab() also matches on Role.Tab, so a heading or chip with the same word is not clicked
        // instead.
        compose.tab("Radar")
        compose.await("Live visitors")
        compose.tab("Canned")
        compose.await("/hello")
        compose.tab("Settings")
        compose.await("Log out")
        compose.tab("Inbox")
        compose.await("Tom Becker")
    }

    @Test
    fun chipsFilterTheStubsConversationsWithRelativeTimes() {
        host.launch()
        compose.signIn()
        // All (the default): both open chats, Tom's 25 minutes after his last message.
        compose.await("25m ago")
        compose.onNodeWithText("Tom Becker", substring = true).assertExists()
        compose.await("Maria Lopez")
        compose.chip("Unassigned")
        // Waiting for Maria to vanish proves the Unassigned filter has been applied before Tom's
        // presence is asserted.
        compose.waitUntil(5_000) { tick(); compose.shows("Maria Lopez").not() }
        assertTrue(compose.shows("Tom Becker"))
        compose.chip("Mine")
        compose.await("Maria Lopez")
        assertTrue(compose.shows("Tom Becker").not())
        // Closed chats and blocked visitors' chats are archived.
        compose.chip("Archived")
        compose.await("Spam Bot")
        // Either of the two texts satisfies the check.
        assertTrue(compose.shows("Where") || compose.shows("Legal"))
        assertTrue(compose.shows("Tom Becker").not())
    }

    @Test
    fun searchFindsServerHitsAndLocalMessagesAndHighlightsThem() {
        host.launch()
        compose.signIn()
        compose.chip("All")
        // Only an older message of Tom's says "snippet": the server search finds it.
        compose.onNodeWithText("Search conversations").performTextInput("snippet")
        compose.waitUntil(5_000) { tick(); compose.shows("Tom Becker") && !compose.shows("Maria Lopez") }
        // Maria's messages are in Room once her chat was opened: the local search shows it, highlighted.
        compose.onNodeWithText("snippet").performTextReplacement("")
        compose.await("Maria Lopez")
        // The name can match several nodes by substring, so the first match is clicked.
        compose.onAllNodesWithText("Maria Lopez", substring = true)[0].performClick()
        compose.await("Great, can I pay by invoice?")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.await("Search conversations")
        compose.onNodeWithText("Search conversations").performTextInput("yearly")
        compose.await("Hello Maria, yes: the yearly plan saves two months.")
        // onNode needs exactly one match, and requiring a click action picks the result row over
        // any other node that carries the same words.
        val text = compose.onNode(hasText("Hello Maria, yes: the yearly plan saves two months.", substring = true) and hasClickAction())
            .fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text).orEmpty()
            .first { it.text == "Hello Maria, yes: the yearly plan saves two months." }
        // single() fails unless exactly one span is styled; here the span runs from offset 22 to
        // 28, which is where "yearly" sits in the message.
        val span = text.spanStyles.single()
        assertEquals("yearly", text.text.substring(span.start, span.end))
        // A query typed with a space after it still finds the local message.
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        // Waiting for the result to disappear keeps the next await from passing on the stale
        // "yearly" result.
        compose.waitUntil(5_000) { tick(); !compose.shows("saves two months.") }
        // The message ends in "months." with no space after it, so a raw substring match of
        // "months. " would find nothing. The test expects the trailing space not to block the hit.
        compose.onNode(hasSetTextAction()).performTextReplacement("months. ")
        compose.await("saves two months.")
    }

    @Test
    fun unblockOnABlockedVisitorsRowSticksOnTheStub() {
        host.launch()
        compose.signIn()
        compose.chip("Archived")
        compose.await("Unblock")
        compose.onNodeWithText("Unblock").performClick()
        compose.await("Visitor unblocked.")
        // Reads the stub's stored session rather than the screen, so the check shows the unblock
        // reached the server.
        assertEquals(false, host.stubGet("/sessions/14").getAsJsonObject("visitor").get("is_blocked").asBoolean)
        assertTrue(compose.shows("Blocked").not())
    }

    @Test
    fun tappingARowOpensThatChat() {
        host.launch()
        compose.signIn()
        compose.await("Tom Becker")
        compose.onAllNodesWithText("Tom Becker", substring = true)[0].performClick()
        compose.await("The install snippet does not show up on my site.")
    }
}

/**
 * The app's coroutine delays (debounces, tickers) run on the main looper, whose clock Robolectric
 * advances only when told to: each wait lets it move on.
 */
fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/**
 * Each poll first advances the looper by 50 ms and then matches by substring, with a default
 * budget of 15 000 ms.
 */
fun ComposeTestRule.await(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { tick(); onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/**
 * Makes one immediate check, with no waiting and no tick.
 */
private fun ComposeTestRule.shows(text: String) =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

private fun ComposeTestRule.tab(label: String) = onNode(hasText(label) and hasClickAction() and
    androidx.compose.ui.test.SemanticsMatcher.expectValue(SemanticsProperties.Role, androidx.compose.ui.semantics.Role.Tab)).performClick()

/**
 * The chip row may not be composed yet, so the chip is awaited first. The click then needs exactly
 * one clickable node with that exact text.
 */
private fun ComposeTestRule.chip(label: String) {
    await(label)
    onNode(hasText(label) and hasClickAction()).performClick()
}
