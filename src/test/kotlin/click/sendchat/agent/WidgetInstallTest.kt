/*
 * Checks the widget install screen, reached from Settings after a real sign-in against the stub
 * server. One test expects the stub's widget snippet and drives its Help, Share and Copy actions,
 * checking the intents and clipboard contents that Robolectric records. The other test points the
 * API base URL at a missing path to get a load error, then restores the URL and expects Retry to
 * load the snippet.
 */
package click.sendchat.agent

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetInstallTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()
    /**
     * The widget code the stub serves: the screen shows it, and Share and Copy must pass it on
     * unchanged.
     */
    private val snippet = "<script src=\"https://widget.acme.example/w.js\" data-key=\"wk_acme_7f3a91\" async></script>"

    private fun openFromSettings() {
        host.launch()
        compose.signIn()
        compose.waitForText("Radar")
        compose.onNodeWithText("Settings").performClick()
        // The entry can lie below the visible part of the list, so it is scrolled into view before
        // the click.
        compose.onNodeWithText("Install website widget").performScrollTo().performClick()
    }

    /** The next activity the app started with [action] (the settings screen also asks for permissions). */
    private fun startedActivity(action: String): Intent =
        generateSequence { shadowOf(host.app).nextStartedActivity }.first { it.action == action }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun showsTheWorkspacesCodeToCopyShareAndOpenItsHelp() {
        openFromSettings()
        compose.waitForText(snippet)
        click("Help & FAQ")
        // startedActivity skips other started intents, such as permission requests, and throws if
        // none has the action.
        assertEquals("https://docs.acme.example/widget", startedActivity(Intent.ACTION_VIEW).dataString)
        click("Share")
        val chooser = startedActivity(Intent.ACTION_CHOOSER)
        // Share wraps the ACTION_SEND intent that carries the snippet inside a chooser, under
        // EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(snippet, send.getStringExtra(Intent.EXTRA_TEXT))
        click("Copy code")
        compose.waitForText("Widget code copied")
        val clipboard = host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(snippet, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsTheCode() {
        host.launch()
        compose.signIn()
        compose.waitForText("Radar")
        // The API base URL setting now names a path the server has no API under.
        host.settingsStore.setApiBaseUrl(host.stub.origin() + "/v0")
        compose.onNodeWithText("Settings").performClick()
        click("Install website widget")
        compose.waitForText("Couldn't load widget code")
        compose.onNodeWithText("Not found.").assertExists()
        // Restoring the base URL before Retry lets the reload reach the stub's API.
        host.settingsStore.setApiBaseUrl(host.stub.baseUrl())
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText(snippet)
    }
}
