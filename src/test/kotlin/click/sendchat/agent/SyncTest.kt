package click.sendchat.agent

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp(freshProcess = true)

    @Test
    fun foregroundRefreshesTheStoredProfileAndTheInboxLandsInRoom() {
        val scenario = host.launch()
        compose.signIn()
        val sessionStore = host.app.fallbackSync.sessionStore
        compose.waitUntil(15_000) { tick(); sessionStore.profile() != null }
        assertEquals("classic", sessionStore.profile()!!.notificationPrefs.resolvedTones.visitorMessage)

        // Another device changes the agent's prefs; the next foreground's GET /me brings them in
        // (past the minute after sign-in in which /me is not asked again).
        host.api("PATCH", "/notification-prefs", """{"tones":{"visitor_message":"pulse"}}""", host.loginToken())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        scenario.toBackgroundAndBack(compose)
        compose.waitUntil(15_000) { tick(); sessionStore.profile()!!.notificationPrefs.resolvedTones.visitorMessage == "pulse" }

        // The inbox screen's own load lands the rows in Room.
        compose.waitUntil(15_000) { tick(); host.query("SELECT id FROM conversations").map { it[0] }.containsAll(listOf("11", "12", "14")) }
    }
}
