package click.sendchat.agent

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host = StubbedApp()

    @Before
    fun setUp() {
        host.start()
    }

    @After
    fun tearDown() = host.stop()

    @Test
    fun probe() {
        host.launch()
        compose.signIn()
        compose.waitForText("Tom Becker")
        Thread.sleep(2000)
        compose.waitForIdle()
        println("TREE1 " + compose.onRoot(useUnmergedTree = true).printToString())
    }
}
