package click.sendchat.agent

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test (surefire runs it only when named: see README). Plays the host's part: starts
 * the stubs/ server, points the API base-URL setting at it, launches the real SendchatApp and
 * MainActivity under Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val host = StubbedApp().start()
        try {
            println("stubs/ server: ${host.stub.baseUrl()}")
            host.launch()
            compose.waitForText("Sign")
            compose.waitForIdle()
            println(compose.onRoot().printToString(Int.MAX_VALUE))
        } finally {
            host.stop()
        }
    }
}
