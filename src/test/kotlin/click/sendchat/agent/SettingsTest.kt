package click.sendchat.agent

import android.media.MediaPlayer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import click.sendchat.agent.data.push.NotificationSounds
import click.sendchat.agent.data.push.SendchatMessagingService
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import settings.PopupTheme

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host = StubbedApp()

    @Before
    fun setUp() {
        host.start()
    }

    @After
    fun tearDown() = host.stop()

    /** A stub hook's JSON (GET /__stub/...). */
    private fun stubGet(hook: String): JsonObject =
        OkHttpClient().newCall(Request.Builder().url(host.stub.origin() + "/__stub/" + hook).build()).execute().use {
            JsonParser.parseString(it.body!!.string()).asJsonObject
        }

    private fun seededAgent(): JsonObject =
        stubGet("agents").getAsJsonArray("agents").map { it.asJsonObject }.first { it.get("email").asString == "agent@acme.example" }

    private fun deviceTokens(): List<String> =
        stubGet("device-tokens").getAsJsonArray("device_tokens").map { it.asJsonObject.get("token").asString }

    private fun openSettings(): ActivityScenario<MainActivity> {
        val scenario = host.launch()
        compose.signIn()
        compose.waitForText("Inbox")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.waitForText("Alex Agent")
        return scenario
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun ActivityScenario<MainActivity>.lightBars(): Boolean {
        var light = false
        onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }
        return light
    }

    @Test
    fun showsTheAccountAndAppliesTheThemeAtOnceAndAfterARestart() {
        val scenario = openSettings()
        compose.onNodeWithText("agent@acme.example").assertExists()
        compose.waitForText("Acme Support \u00b7 active")
        compose.onNodeWithText("Pro").assertExists()
        compose.waitForText("Connected")

        click("Dark")
        compose.waitUntil(5_000) { !scenario.lightBars() }
        assertEquals(PopupTheme.DARK, host.settingsStore.profile.value.theme)
        scenario.close()
        assertFalse(host.launch().lightBars())
    }

    @Test
    fun availabilitySwitchSetsAwayOnTheServer() {
        openSettings()
        compose.waitForText("You\u2019re available for new chats.")
        click("Online")
        compose.waitForText("Away")
        assertEquals("away", seededAgent().get("availability").asString)
    }

    @Test
    fun aToneFromAllTonesIsPreviewedAndSavedOnTheServer() {
        val played = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> played += player }
        val app = host.app
        for (tone in listOf("classic", "chime")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, NotificationSounds.resourceUri(app, tone)), ShadowMediaPlayer.MediaInfo())
        }
        openSettings()
        compose.onAllNodesWithText("Play")[0].performScrollTo().performClick()
        compose.waitUntil(5_000) { played.isNotEmpty() }
        assertEquals(ShadowMediaPlayer.State.STARTED, org.robolectric.Shadows.shadowOf(played.last()).state)

        compose.onAllNodesWithText("Classic")[0].performScrollTo().performClick()
        for (tone in listOf("Chime", "Ding", "Pulse", "Alert")) compose.onNodeWithText(tone).assertExists()
        compose.onNodeWithText("Chime").performClick()
        compose.waitForText("Notification preferences saved.")
        assertEquals("chime", seededAgent().getAsJsonObject("notification_prefs").getAsJsonObject("tones").get("visitor_arrived").asString)
    }

    @Test
    fun pushSwitchOffUnregistersTheDeviceToken() {
        openSettings()
        Robolectric.buildService(SendchatMessagingService::class.java).create().get().onNewToken("fcm-device-1")
        compose.waitUntil(5_000) { deviceTokens() == listOf("fcm-device-1") }
        click("Push notifications")
        compose.waitUntil(5_000) { deviceTokens().isEmpty() }
        assertFalse(host.settingsStore.profile.value.pushMobileEnabled)
    }

    @Test
    fun savedApiBaseUrlIsNormalizedAndUsedByTheNextCallAndPrefsStayOnTheDeviceWithoutAnEndpoint() {
        openSettings()
        val other = host.stub.origin().removePrefix("https://") + "/v0"
        compose.onNodeWithText(host.stub.baseUrl() + "/").performScrollTo().performTextReplacement(" $other ")
        click("Save URL")
        compose.waitUntil(5_000) { host.settingsStore.profile.value.apiBaseUrl == "https://$other/" }

        compose.onAllNodesWithText("Notify")[2].performScrollTo().performClick()
        compose.waitForText("Notification preferences saved on this device.")
        assertFalse(host.settingsStore.profile.value.notificationPrefs.events.visitorLeft)
        assertEquals(true, seededAgent().getAsJsonObject("notification_prefs").getAsJsonObject("events").get("visitor_left").asBoolean)
    }
}
