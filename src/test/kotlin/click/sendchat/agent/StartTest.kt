/*
 * Checks that a launch against the stub server with no session opens the login screen, showing its
 * email, password and sign-in controls.
 */
package click.sendchat.agent

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()

    @Test
    fun startsSignedOutOnTheLoginScreen() {
        host.launch()
        // Text matching is case-sensitive, so this waits for the "Sign In" text, not the "Sign in"
        // button.
        compose.waitForText("Sign In")
        compose.onNodeWithText("Email").assertIsDisplayed()
        compose.onNodeWithText("Password").assertIsDisplayed()
        compose.onNodeWithText("Sign in").assertIsDisplayed()
    }
}
