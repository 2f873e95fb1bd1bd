/*
 * Drives the chat screen's attach menu under Robolectric and checks what reaches the stub server.
 * Each test opens chat 11 signed in, picks a menu item, then plays the app that item starts:
 * attach takes the intent started for a result and answers it, either with a picked file URI or,
 * for the camera, by writing the picture itself. Results are read back from the stub's message
 * list through lastMessage, or from the DownloadManager shadow and the latest toast.
 */
package click.sendchat.agent

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class AttachmentTest {
    /**
     * Order 0 makes the compose rule the outer one, so it is set up before the StubbedApp host and
     * torn down after it.
     */
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // Declared before the chat opens, so the device reports a camera for the whole test.
        shadowOf(host.app.packageManager).setSystemFeature("android.hardware.camera.any", true)
        scenario = host.openChat(compose, 11)
    }

    /**
     * The newest message of session 11 as the stub holds it; the tests read attachment_mime,
     * attachment_name and content from it.
     */
    private fun lastMessage() = host.stubGet("/sessions/11/messages").getAsJsonArray("messages").last().asJsonObject

    /** A picked file: a real file in the app's cache, handed over by its file URI. */
    private fun cacheFile(name: String, write: (File) -> Unit): Uri =
        Uri.fromFile(File(host.app.cacheDir, name).also(write))

    /** Picks an attach-menu item and plays the app it starts: [answer] takes its intent and gives the result. */
    private fun attach(item: String, answer: (Intent) -> Intent) {
        compose.onNodeWithContentDescription("Attach").performClick()
        compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
        // nextStartedActivityForResult takes the intent the menu item started, and receiveResult
        // hands RESULT_OK with answer's intent back to the activity, as a picker or camera app
        // would.
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, answer(started))
        }
    }

    /** Picks an attach-menu item and answers as a picker with [picked]. */
    private fun attach(item: String, picked: Uri) = attach(item) { Intent().setData(picked) }

    @Test
    fun sendsAPickedPhotoAsJpeg() {
        attach("Photo library", cacheFile("photo.png") { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) })
        compose.waitUntil(10_000) { tick(); lastMessage().has("attachment_mime") }
        // The picked PNG arrives at the server as image/jpeg.
        assertEquals("image/jpeg", lastMessage().get("attachment_mime").asString)
    }

    @Test
    fun takesAPhotoWithTheCameraIntoItsCacheFileAndSendsIt() {
        attach("Take photo") { started ->
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.action)
            // The camera is handed an output URI, and its last path segment names the file inside
            // the sendchat-camera folder of the cache.
            val output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // The camera app's part: it writes the picture into the file behind the given URI.
            val file = File(File(host.app.cacheDir, "sendchat-camera"), output.lastPathSegment!!)
            ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file)
            // An empty result: with EXTRA_OUTPUT the picture is in the file, not in the returned
            // intent.
            Intent()
        }
        compose.waitUntil(10_000) { tick(); lastMessage().has("attachment_mime") }
        assertEquals("image/jpeg", lastMessage().get("attachment_mime").asString)
    }

    @Test
    fun sendsADocumentAndDownloadsItFromItsRow() {
        attach("Document", cacheFile("report.pdf") { it.writeText("%PDF-1.4 a small report") })
        compose.waitUntil(10_000) { lastMessage().has("attachment_mime") }
        assertEquals("application/pdf", lastMessage().get("attachment_mime").asString)
        assertEquals("report.pdf", lastMessage().get("attachment_name").asString)
        compose.waitForText("Tap to download")
        compose.onNodeWithText("Tap to download").performClick()
        // Tapping the row enqueues exactly one DownloadManager request and names the file in a
        // toast.
        assertEquals(1, shadowOf(host.app.getSystemService(DownloadManager::class.java)!!).requestCount)
        assertEquals("Downloading report.pdf…", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusesATooLargeOrDisallowedFileWithItsMessage() {
        attach("Document", cacheFile("setup.exe") { it.writeText("MZ") })
        compose.waitForText("That file type can’t be sent. Use PDF, Word, Excel, CSV, TXT or ZIP.")
        // 10 * 1024 * 1024 + 1 is 10,485,761 bytes, one byte over 10 MiB, so the size check
        // refuses it although PDF is an allowed type.
        attach("Document", cacheFile("big.pdf") { file -> file.outputStream().use { it.write(ByteArray(10 * 1024 * 1024 + 1)) } })
        compose.waitForText("That file is too large (max 10 MB).")
        // Neither refused file reached the server: the last stored message is still the one that
        // was there before.
        assertEquals("Great, can I pay by invoice?", lastMessage().get("content").asString)
    }
}
