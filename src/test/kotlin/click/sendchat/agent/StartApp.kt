package click.sendchat.agent

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test (surefire runs it only when named: see README). Plays the host's part: starts
 * the stubs/ server, points the API base-URL setting at it, launches the real SendchatApp and
 * MainActivity under Robolectric, prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            val shot = File("target/screenshot.png")
            shot.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${shot.absolutePath}")
        } finally {
            host.stop()
        }
    }
}
