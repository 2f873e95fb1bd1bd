package click.sendchat.agent

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test (surefire runs it only when named: see README). Plays the host's part: starts
 * the stubs/ server, points the API base-URL setting at it, launches the real SendchatApp and
 * MainActivity under Robolectric, prints what the screen shows and saves it as a picture
 * (app/target/start-screen.png). The app runs on its own frame clock here, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val host = StubbedApp().start()
        try {
            println("stubs/ server: ${host.stub.baseUrl()}")
            host.launch().onActivity { activity ->
                val screen = activity.window.decorView
                var lines = emptyList<String>()
                val until = System.currentTimeMillis() + 15_000
                while (lines.none { "Sign in" in it } && System.currentTimeMillis() < until) {
                    tick()
                    lines = composeRoots(screen).flatMap { describe(it.semanticsOwner.unmergedRootSemanticsNode, "") }
                }
                println(lines.joinToString("\n"))
                val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                screen.draw(Canvas(picture))
                val file = File("target/start-screen.png").absoluteFile
                file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: $file")
            }
        } finally {
            host.stop()
        }
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** One line per node that shows text or describes itself, indented by depth. */
    private fun describe(node: SemanticsNode, indent: String): List<String> {
        val words = (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it?.takeIf(String::isNotEmpty)) } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
        val here = if (words.isEmpty()) emptyList() else listOf(indent + words.joinToString(" | "))
        return here + node.children.flatMap { describe(it, if (words.isEmpty()) indent else "$indent  ") }
    }
}
