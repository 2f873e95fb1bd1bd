/*
 * Covers the Settings screen: the account and plan rows, the live-connection row, theme changes
 * that survive a restart, the availability switch, tone preview and choice, the push switch, and a
 * saved API base URL whose server lacks the endpoints. Server state is checked through the stub's
 * /__stub/ hooks with a separate OkHttp client. Screen state is checked through semantics and the
 * window's inset controller.
 */
package click.sendchat.agent

import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import click.sendchat.agent.data.push.SendchatMessagingService
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import settings.ThemeMode

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()

    /** A stub hook's JSON (GET /__stub/...). */
    private fun stubGet(hook: String): JsonObject =
        OkHttpClient().newCall(Request.Builder().url(host.stub.origin() + "/__stub/" + hook).build()).execute().use {
            // use closes the response, and the body is read once as a JSON object.
            JsonParser.parseString(it.body!!.string()).asJsonObject
        }

    /**
     * Picks the seeded agent by email, and first throws if no agent matches.
     */
    private fun seededAgent(): JsonObject =
        stubGet("agents").getAsJsonArray("agents").map { it.asJsonObject }.first { it.get("email").asString == "agent@acme.example" }

    private fun deviceTokens(): List<String> =
        stubGet("device-tokens").getAsJsonArray("device_tokens").map { it.asJsonObject.get("token").asString }

    /**
     * Settings is scrollable, so each target is scrolled into view before the click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Light status-bar appearance goes with a light theme, so a dark theme turns this false.
     */
    private fun ActivityScenario<MainActivity>.lightBars(): Boolean {
        var light = false
        onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }
        return light
    }

    @Test
    fun showsTheAccountAndAppliesTheThemeAtOnceAndAfterARestart() {
        val scenario = host.openSettings(compose)
        compose.onNodeWithText("agent@acme.example").assertExists()
        compose.waitForText("Acme Support \u00b7 active")
        compose.onNodeWithText("Pro").assertExists()
        // The Live connection row shows the realtime client's state.
        val realtime = host.app.realtimeBootstrap.client.state
        // The row shows the enum name of the client's state, whatever that state is at the time.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(realtime.value.state.name).fetchSemanticsNodes().isNotEmpty() }

        click("Dark")
        compose.waitUntil(5_000) { !scenario.lightBars() }
        assertEquals(ThemeMode.DARK, host.settingsStore.profile.value.theme)
        // Closing and launching again checks that the saved theme is applied at start, not only
        // while the app runs.
        scenario.close()
        val again = host.launch()
        compose.waitForText("Radar")
        compose.waitUntil(5_000) { !again.lightBars() }
    }

    @Test
    fun availabilitySwitchSetsAwayOnTheServer() {
        host.openSettings(compose)
        compose.waitForText("You\u2019re available for new chats.")
        click("Online")
        compose.waitForText("Away")
        assertEquals("away", seededAgent().get("availability").asString)
    }

    @Test
    fun aToneFromAllTonesIsPreviewedAndSavedOnTheServer() {
        val played = mutableListOf<MediaPlayer>()
        // Collects each MediaPlayer the app creates, so the preview can be checked for STARTED.
        ShadowMediaPlayer.setCreateListener { player, _ -> played += player }
        val app = host.app
        // Registers media info for the classic tone's resource URI, so the shadow player accepts
        // it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/${R.raw.tone_classic}")), ShadowMediaPlayer.MediaInfo())
        host.openSettings(compose)
        // The sections are visitor arrived (chime), message (classic), left (ding).
        compose.onAllNodesWithText("Play")[1].performScrollTo().performClick()
        compose.waitUntil(5_000) { played.isNotEmpty() }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played.last()).state)

        compose.onNodeWithText("Classic").performScrollTo().performClick()
        // Matching inside a popup separates the menu entries from the "Classic" button itself.
        val menuItem = { tone: String -> compose.onNode(hasText(tone) and hasAnyAncestor(isPopup())) }
        for (tone in listOf("Classic", "Chime", "Ding", "Pulse", "Alert")) menuItem(tone).assertExists()
        menuItem("Pulse").performClick()
        compose.waitForText("Notification preferences saved.")
        // The server stores the chosen tone, in lower case, under tones.visitor_message.
        assertEquals("pulse", seededAgent().getAsJsonObject("notification_prefs").getAsJsonObject("tones").get("visitor_message").asString)
    }

    @Test
    fun pushSwitchOffUnregistersTheDeviceToken() {
        host.openSettings(compose)
        Robolectric.buildService(SendchatMessagingService::class.java).create().get().onNewToken("fcm-device-1")
        compose.waitUntil(5_000) { deviceTokens() == listOf("fcm-device-1") }
        click("Push notifications")
        compose.waitUntil(5_000) { deviceTokens().isEmpty() }
        // The local profile flag must follow the switch.
        assertFalse(host.settingsStore.profile.value.pushMobileEnabled)
    }

    @Test
    fun savedApiBaseUrlIsUsedByTheNextCallsAndWithoutEndpointsPrefsStayOnTheDeviceAndAvailabilityIsUnsupported() {
        host.openSettings(compose)
        val other = host.stub.origin().removePrefix("https://") + "/v0"
        // The field is found by its current value, which is the stub's base URL with a trailing
        // slash.
        compose.onNodeWithText(host.stub.baseUrl() + "/").performScrollTo().performTextReplacement(" $other ")
        click("Save URL")
        compose.waitUntil(5_000) { host.settingsStore.profile.value.apiBaseUrl == "https://$other/" }

        // Index 2 is the visitor-left section's Notify switch. Under /v0 the change is kept only
        // on the device, so the server still reports true.
        compose.onAllNodesWithText("Notify")[2].performScrollTo().performClick()
        compose.waitForText("Notification preferences saved on this device.")
        assertFalse(host.settingsStore.profile.value.notificationPrefs.events.visitorLeft)
        assertEquals(true, seededAgent().getAsJsonObject("notification_prefs").getAsJsonObject("events").get("visitor_left").asBoolean)

        // Availability cannot change on this server: the notice shows, the switch disappears and
        // the agent stays online.
        click("Online")
        compose.waitForText("This server doesn\u2019t support changing availability.")
        compose.onNodeWithText("Online").assertDoesNotExist()
        assertEquals("online", seededAgent().get("availability").asString)
    }
}
