/*
 * Exercises the Canned tab and its local store. The list loads from the stub, while additions,
 * edits and deletions are kept on the device in the canned_replies table of sendchat.db, which
 * storedReplies reads directly. A second launch checks that the server's list merges with the
 * device's changes. A refresh against a wrong base URL checks the error banner.
 */
package click.sendchat.agent

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CannedTest {
    /**
     * Order 0 keeps the compose rule outside the host rule.
     */
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val host = StubbedApp()

    /** Rows of the app's canned_replies table: id to hidden. */
    private fun storedReplies(): Map<Long, Boolean> =
        SQLiteDatabase.openDatabase(host.app.getDatabasePath("sendchat.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT id, hidden FROM canned_replies", null).use { c ->
                buildMap { while (c.moveToNext()) put(c.getLong(0), c.getInt(1) != 0) }
            }
        }

    /**
     * signIn is false when an earlier launch left a session, as in the reopened part of the first
     * test.
     */
    private fun openCannedTab(signIn: Boolean = true): ActivityScenario<MainActivity> {
        val scenario = host.launch()
        if (signIn) compose.signIn()
        compose.waitForText("Radar")
        compose.onNodeWithText("Canned").performClick()
        // Opening hours is one of the stub's replies, so its text marks the list as loaded.
        compose.waitForText("Opening hours")
        return scenario
    }

    @Test
    fun listsTheWorkspaceRepliesAndAddsEditsDeletesOnTheDevice() {
        val first = openCannedTab()
        compose.onNodeWithText("Greeting").assertExists()
        // The stub's three replies are stored under their server ids, none hidden.
        assertEquals(mapOf(1L to false, 2L to false, 3L to false), storedReplies())

        // Save with an empty Message stores nothing, so no save is reported.
        compose.onNodeWithContentDescription("Add reply").performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Saved on this device.").assertDoesNotExist()

        compose.onNodeWithContentDescription("Add reply").performClick()
        compose.onNodeWithText("Shortcut").performTextInput("/bye")
        compose.onNodeWithText("Title").performTextInput("Goodbye")
        compose.onNodeWithText("Message").performTextInput("See you soon!")
        compose.onNodeWithText("Save").performClick()
        val list = compose.onNode(hasScrollToNodeAction())
        // The save does not show at once, so scrolling is retried until the new row can be
        // reached.
        compose.waitUntil(5_000) { runCatching { list.performScrollToNode(hasText("See you soon!")) }.isSuccess }
        // The first reply added on the device is stored with id -1 and is not hidden.
        assertEquals(false, storedReplies()[-1L])

        list.performScrollToNode(hasText("Opening hours"))
        compose.onNodeWithText("Opening hours").performClick()
        compose.onNodeWithText("Edit canned reply").assertExists()
        compose.onNodeWithText("Message").performTextReplacement("We answer chats all week.")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("We answer chats all week.")

        list.performScrollToNode(hasText("Greeting"))
        // The Delete button inside the Greeting row.
        compose.onNode(hasContentDescription("Delete") and hasParent(hasText("Greeting"))).performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Greeting").fetchSemanticsNodes().isEmpty() }
        // Deleting a server reply marks its row hidden in the table instead of removing it.
        assertEquals(true, storedReplies()[1L])

        // Reopened, the server's list merges with the device's: the hidden reply stays hidden,
        // the local edit and the local reply stay.
        first.close()
        // The session from the first launch is still stored, so no sign-in is needed.
        openCannedTab(signIn = false)
        compose.onNodeWithText("We answer chats all week.").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("See you soon!"))
        compose.onNodeWithText("Greeting").assertDoesNotExist()
        // The local reply, the hidden Greeting and the two other server replies are all still
        // stored.
        assertEquals(mapOf(-1L to false, 1L to true, 2L to false, 3L to false), storedReplies())
    }

    @Test
    fun aServerErrorOnRefreshShowsTheBannerAndKeepsTheList() {
        openCannedTab()
        // A path the stub does not serve, so the refresh fails with its Not found message.
        host.settingsStore.setApiBaseUrl(host.stub.origin() + "/gone")
        // Pull to refresh on the list.
        compose.onNode(hasScrollToNodeAction()).performTouchInput { swipeDown() }
        compose.waitForText("Not found.")
        compose.onNodeWithText("Retry").assertExists()
        compose.onNodeWithText("Greeting").assertExists()
    }
}
