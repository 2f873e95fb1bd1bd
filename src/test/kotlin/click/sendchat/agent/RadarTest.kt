/*
 * Checks the Radar tab against the stub's seeded visitors: the live count and locations, the map
 * projection, starting a chat, blocking and unblocking, and the banner shown when the plan lacks
 * the radar entitlement. openRadar signs in and switches tabs. The free-plan test instead starts a
 * second StubServer from an edited seed, and tearDown stops that server.
 */
package click.sendchat.agent

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import app.radar.project
import click.sendchat.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadarTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()
    /**
     * Only the free-plan test sets this; otherwise it stays null and tearDown skips it.
     */
    private var freePlan: StubServer? = null

    @After
    fun tearDown() {
        freePlan?.stop()
    }

    private fun openRadar() {
        host.launch()
        compose.signIn()
        compose.await("Inbox")
        // The click needs exactly one clickable "Radar" node.
        compose.onNode(hasText("Radar") and hasClickAction()).performClick()
        compose.await("Maria Lopez")
    }

    @Test
    fun listsTheStubsLiveVisitorsAndPlacesThemOnTheMap() {
        openRadar()
        // The three online visitors; the offline one (Austin) is not live.
        compose.await("Live visitors")
        // Matches exact text, not a substring; single() fails unless exactly one node reads "3".
        compose.onAllNodesWithText("3").fetchSemanticsNodes().single()
        compose.await("Madrid, Spain · Live")
        // Madrid's point: equirectangular fractions of the map canvas.
        val (x, y) = project(40.4168, -3.7038)!!
        // Worked values: x = (−3.7038 + 180) / 360 ≈ 0.4897 and y = (90 − 40.4168) / 180 ≈ 0.2755,
        // each within 0.001.
        assertEquals(0.4897f, x, 0.001f)
        assertEquals(0.2755f, y, 0.001f)
    }

    @Test
    fun startChatOpensTheVisitorsChat() {
        openRadar()
        // The first row's Start chat is expected to open the chat that holds Maria's invoice
        // question.
        compose.onAllNodesWithText("Start chat")[0].performClick()
        compose.await("Great, can I pay by invoice?")
    }

    @Test
    fun unblockThenBlockStickOnTheStub() {
        openRadar()
        // Reads the stub's record for session 14, so the check is on what the server stored.
        fun spamBotBlocked() = host.stubGet("/sessions/14").getAsJsonObject("visitor").get("is_blocked").asBoolean
        // The seeded Spam Bot is blocked and online: its row (the last) offers Unblock.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Spam Bot"))
        compose.onNodeWithContentDescription("Unblock").performClick()
        compose.await("Visitor unblocked.")
        assertFalse(spamBotBlocked())
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Spam Bot"))
        // Once Spam Bot is unblocked, several rows offer Block, and the last of them is Spam
        // Bot's.
        compose.onAllNodesWithContentDescription("Block").onLast().performClick()
        compose.await("Visitor blocked.")
        assertTrue(spamBotBlocked())
    }

    @Test
    fun withoutTheRadarEntitlementItsBannerShows() {
        // The seeded workspace on the free plan: no radar, no archive.
        val seed = StubServer::class.java.getResourceAsStream("/seed.json")!!.reader().readText()
            .replace("\"plan\": \"pro\"", "\"plan\": \"free\"")
        freePlan = StubServer(seed.byteInputStream()).apply {
            start(0, true)
            trustInThisJvm()
            // The base URL is set before launch, so the app talks to this server from its first
            // call.
            host.settingsStore.setApiBaseUrl(baseUrl())
        }
        host.launch()
        compose.signIn()
        compose.await("Tom Becker")
        // The Archived chip's absence shows the free-plan entitlements have loaded before Radar is
        // tapped.
        compose.waitUntil(5_000) { tick(); compose.onAllNodesWithText("Archived").fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasText("Radar") and hasClickAction()).performClick()
        compose.await("Radar isn’t on this plan")
    }
}
