package click.sendchat.agent

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AttachmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host = StubbedApp()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        host.start()
        shadowOf(host.app.packageManager).setSystemFeature("android.hardware.camera.any", true)
        scenario = host.launch()
        compose.openChat("Maria Lopez")
    }

    @After
    fun tearDown() = host.stop()

    private fun lastMessage() = host.stubGet("/sessions/11/messages").getAsJsonArray("messages").last().asJsonObject

    /** A file in the app's cache, shared as the pickers share theirs: a content URI. */
    private fun cacheFile(name: String, write: (File) -> Unit): Uri {
        val file = File(host.app.cacheDir, "sendchat-camera/$name").apply { parentFile!!.mkdirs() }
        write(file)
        return FileProvider.getUriForFile(host.app, "${host.app.packageName}.fileprovider", file)
    }

    /** Picks an attach-menu item and plays the picker's (or camera's) answer. */
    private fun attach(item: String, answer: (Intent) -> Intent?) {
        compose.onNodeWithContentDescription("Attach").performClick()
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer(started))
        }
    }

    @Test
    fun sendsACameraPhotoAsJpegAndPreviewsIt() {
        attach("Take photo") { request ->
            @Suppress("DEPRECATION")
            val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            host.app.contentResolver.openOutputStream(output)!!.use {
                ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it)
            }
            null
        }
        compose.waitUntil(10_000) { lastMessage().has("attachment_mime") }
        assertEquals("image/jpeg", lastMessage().get("attachment_mime").asString)
        compose.waitUntil(5_000) {
            compose.onAllNodesWithContentDescription("Photo. Tap to view full screen.").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Photo. Tap to view full screen.").performClick()
        compose.onNodeWithContentDescription("Share").fetchSemanticsNode()
    }

    @Test
    fun sendsADocumentAndDownloadsItFromItsRow() {
        val pdf = cacheFile("report.pdf") { it.writeText("%PDF-1.4 a small report") }
        attach("Document") { Intent().setData(pdf) }
        compose.waitUntil(10_000) { lastMessage().has("attachment_mime") }
        assertEquals("application/pdf", lastMessage().get("attachment_mime").asString)
        assertEquals("report.pdf", lastMessage().get("attachment_name").asString)
        compose.waitForText("Tap to download")
        compose.onNodeWithText("Tap to download").performClick()
        val downloads = shadowOf(host.app.getSystemService(DownloadManager::class.java)!!)
        assertEquals(1, downloads.requestCount)
        assertEquals("Downloading report.pdf…", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusesATooLargeOrDisallowedFileWithItsMessage() {
        val big = cacheFile("big.pdf") { file -> file.outputStream().use { it.write(ByteArray(10 * 1024 * 1024 + 1)) } }
        attach("Document") { Intent().setData(big) }
        compose.waitForText("That file is too large (max 10 MB).")
        val exe = cacheFile("setup.exe") { it.writeText("MZ") }
        attach("Document") { Intent().setData(exe) }
        compose.waitForText("That file type can’t be sent. Use PDF, Word, Excel, CSV, TXT or ZIP.")
        assertEquals("Great, can I pay by invoice?", lastMessage().get("content").asString)
    }
}
