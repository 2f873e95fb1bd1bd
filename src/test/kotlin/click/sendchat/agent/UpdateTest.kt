/*
 * Drives the app's update dialog through the stub's /__stub/app-update record, which is posted
 * before launch or between foregrounds. Each test waits for the dialog's message to appear or go,
 * and sends the activity to the background and back to get a new check. A record without
 * min_version_code gives an optional update that offers Later. A record with it has no Later, and
 * Update now starts a view of its play_url.
 */
package click.sendchat.agent

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp(freshProcess = true)

    @Test
    fun optionalUpdateOffersLaterWhichDismissesUntilTheNextForeground() {
        host.api("POST", "/__stub/app-update", """{"latest_version_code":13,"message":"Version 13 is out."}""")
        val scenario = host.launch()
        compose.waitForText("Version 13 is out.")
        compose.onNodeWithText("Update now").assertExists()
        compose.onNodeWithText("Later").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Version 13 is out.").fetchSemanticsNodes().isEmpty() }

        // Later hides the dialog only until the next foreground.
        scenario.toBackgroundAndBack(compose)
        compose.waitForText("Version 13 is out.")
    }

    @Test
    fun requiredUpdateHasNoLaterAndUpdateNowOpensTheLink() {
        host.api("POST", "/__stub/app-update", """{"latest_version_code":14,"min_version_code":13,"message":"Please update.","play_url":"https://acme.example/app.apk"}""")
        host.launch()
        compose.waitForText("Please update.")
        assertTrue(compose.onAllNodesWithText("Later").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Update now").performClick()
        // The application's shadow records the intent that Update now started.
        val started = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://acme.example/app.apk", started.dataString)
    }

    @Test
    fun theDialogGoesWhenTheCheckIsTurnedOffOrTheAppIsCurrent() {
        host.api("POST", "/__stub/app-update", """{"latest_version_code":13,"message":"Version 13 is out."}""")
        val scenario = host.launch()
        compose.waitForText("Version 13 is out.")
        for (record in listOf("""{"enabled":false}""", """{"enabled":true}""", """{"latest_version_code":12}""")) {
            host.api("POST", "/__stub/app-update", record)
            scenario.toBackgroundAndBack(compose)
            // Only {"enabled":true} contains "true", so the dialog is expected to be hidden, then
            // shown, then hidden again.
            val shown = record.contains("true")
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Version 13 is out.").fetchSemanticsNodes().isNotEmpty() == shown }
        }
    }
}
