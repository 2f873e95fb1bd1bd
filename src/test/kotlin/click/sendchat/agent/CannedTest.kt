package click.sendchat.agent

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CannedTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host = StubbedApp()

    @Before
    fun setUp() {
        host.start()
    }

    @After
    fun tearDown() = host.stop()

    /** Rows of the app's canned_replies table: id to hidden. */
    private fun storedReplies(): Map<Long, Boolean> =
        SQLiteDatabase.openDatabase(host.app.getDatabasePath("sendchat.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT id, hidden FROM canned_replies", null).use { c ->
                buildMap { while (c.moveToNext()) put(c.getLong(0), c.getInt(1) != 0) }
            }
        }

    private fun openCannedTab() {
        host.launch()
        compose.signIn()
        compose.waitForText("Inbox")
        compose.onNodeWithContentDescription("Canned").performClick()
        compose.waitForText("Opening hours")
    }

    @Test
    fun listsTheWorkspaceRepliesAndAddsEditsDeletesOnTheDevice() {
        openCannedTab()
        compose.onNodeWithText("Greeting").assertExists()
        assertEquals(mapOf(1L to false, 2L to false, 3L to false), storedReplies())

        compose.onNodeWithContentDescription("Add reply").performClick()
        compose.onNodeWithText("Shortcut").performTextInput("/bye")
        compose.onNodeWithText("Title").performTextInput("Goodbye")
        compose.onNodeWithText("Message").performTextInput("See you soon!")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("See you soon!")
        compose.waitUntil(5_000) { storedReplies()[-1L] == false }

        compose.onNodeWithText("Opening hours").performClick()
        compose.onNodeWithText("Edit canned reply").assertExists()
        compose.onNodeWithText("We answer chats Monday to Friday, 9:00 to 17:00.").performTextInput("Weekends too. ")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Weekends too. We answer")

        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        compose.waitUntil(5_000) { storedReplies()[1L] == true }
        compose.onNodeWithText("Greeting").assertDoesNotExist()
    }
}
