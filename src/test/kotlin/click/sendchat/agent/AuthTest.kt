/*
 * Covers sign-in, sign-out, account deletion and sign-up against the stub server, and judges each
 * outcome by the screen text and by the stored session preferences. Two extensions read that
 * state: sessionPrefs opens the sendchat_session preferences file, and stubAgentEmails lists the
 * agents the stub holds. Each test launches MainActivity through the StubbedApp rule. Where a test
 * needs to start signed in, openSettings gives it that start.
 */
package click.sendchat.agent

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stored session of the app (SessionStore's preferences). */
fun StubbedApp.sessionPrefs() = app.getSharedPreferences("sendchat_session", Context.MODE_PRIVATE)

/** The e-mails of the agents the stub holds (GET /__stub/agents). */
fun StubbedApp.stubAgentEmails(): List<String> =
    api("GET", "/__stub/agents").getJSONArray("agents").let { rows -> (0 until rows.length()).map { rows.getJSONObject(it).getString("email") } }

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    /**
     * Order 0 keeps the compose rule outside the host rule, so the host is set up after it and
     * torn down first.
     */
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()

    /**
     * The Radar text stands for the main screen.
     */
    private fun onMain() = compose.waitForText("Radar")

    /**
     * Scrolls first, because a row low in a scrolling screen may be off screen and so not
     * clickable.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Back on login with nothing under it, so Back cannot return to main. */
    private fun assertSignedOutOnLogin(scenario: ActivityScenario<MainActivity>) {
        compose.waitForText("Sign In")
        // The profile is polled rather than read once, so a clear that lands after the screen
        // changes still passes.
        compose.waitUntil(5_000) { host.sessionPrefs().getString("profile", null) == null }
        assertNull(host.sessionPrefs().getString("token", null))
        // No enabled back callback is registered, so the app handles no Back press itself.
        scenario.onActivity { assertFalse(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
    }

    @Test
    fun signsInToMainAndReopensThere() {
        val first = host.launch()
        compose.signIn()
        onMain()
        assertNotNull(host.sessionPrefs().getString("token", null))
        // Closing the first launch and launching again checks that the stored token alone brings
        // the app back to main.
        first.close()
        host.launch()
        onMain()
        assertEquals(0, compose.onAllNodesWithText("Sign in").fetchSemanticsNodes().size)
    }

    @Test
    fun refusedSignInsShowTheServersMessages() {
        host.launch()
        compose.signIn(password = "wrong-password")
        compose.waitForText("These credentials do not match our records.")
        assertNull(host.sessionPrefs().getString("token", null))
    }

    @Test
    fun emptyPasswordIsRefusedWithTheFieldsMessage() {
        host.launch()
        compose.signIn(password = "")
        compose.waitForText("The password field is required.")
    }

    @Test
    fun logOutReturnsToLoginAndClearsTheSession() {
        val scenario = host.openSettings(compose)
        click("Log out")
        assertSignedOutOnLogin(scenario)
    }

    @Test
    fun deleteAccountRemovesItOnTheServerThenSignsOut() {
        val scenario = host.openSettings(compose)
        click("Delete account")
        // The second Delete account node is the dialog's confirm button; the first is the settings
        // row that opened the dialog.
        compose.onAllNodesWithText("Delete account")[1].performClick()
        assertSignedOutOnLogin(scenario)
        assertFalse("agent@acme.example" in host.stubAgentEmails())
    }

    @Test
    fun deleteAccountThatCannotReachTheServerSaysSoAndKeepsTheSession() {
        host.openSettings(compose)
        // Stopping the stub makes the delete request fail, so the app must keep its token.
        host.stop()
        click("Delete account")
        compose.onAllNodesWithText("Delete account")[1].performClick()
        compose.waitForText("Could not delete your account")
        assertNotNull(host.sessionPrefs().getString("token", null))
    }

    private fun fillSignUp(name: String, email: String, password: String = "secret-pass", workspace: String = "New Co") {
        compose.onNodeWithText("Full name").performTextInput(name)
        // Together, hasSetTextAction and hasText pick the editable field whose label reads Email,
        // and not other text on the screen.
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        compose.onNodeWithText("Confirm password").performTextInput(password)
        compose.onNodeWithText("Workspace / company name").performTextInput(workspace)
        // The last Create account node is taken as the form's submit button and is scrolled into
        // view before the click.
        compose.onAllNodesWithText("Create account").let { it[it.fetchSemanticsNodes().size - 1] }.performScrollTo().performClick()
    }

    @Test
    fun signUpCreatesTheAccountSignsInAndShowsTheWidgetInstallScreen() {
        host.launch()
        compose.waitForText("Sign In")
        compose.onNodeWithText("Create account").performClick()
        compose.waitForText("Create your account")
        fillSignUp("Nina New", "nina@new.example")
        compose.waitForText("Install website widget")
        // data-key= appears once the install snippet for the new workspace is shown.
        compose.waitForText("data-key=")
        assertTrue("nina@new.example" in host.stubAgentEmails())
        assertNotNull(host.sessionPrefs().getString("token", null))
        compose.onNodeWithText("Continue to inbox").performClick()
        onMain()
    }

    @Test
    fun refusedSignUpShowsEachErrorUnderItsField() {
        host.launch()
        compose.waitForText("Sign In")
        compose.onNodeWithText("Create account").performClick()
        compose.waitForText("Create your account")
        // A blank name and the seeded agent's email, so the server refuses both fields in one
        // answer.
        fillSignUp(" ", "agent@acme.example")
        compose.waitForText("The email has already been taken.")
        // The text field's semantics hold its label and its error text, so both hasText matches
        // hit the same node.
        compose.onNode(hasSetTextAction() and hasText("Full name") and hasText("The name field is required.")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("Email") and hasText("The email has already been taken.")).assertExists()
        assertNull(host.sessionPrefs().getString("token", null))
    }
}
