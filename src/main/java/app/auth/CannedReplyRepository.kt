/*
 * Keeps a local table of canned replies in step with the server's list and applies local edits and
 * removals on top of it. Loading fetches remote responses and merges them with the stored rows
 * through ChatUtils.mergeWeltaRio. It then replaces the whole table with the merged rows and
 * returns the visible ones as CannedMacro values. Saving and removing work only through the DAO,
 * and new local replies get ids below the current minimum.
 */
package app.auth

import app.chat.ui.ApiClientFactory
import app.chat.ui.ChatUtils
import app.chat2.CannedMacro
import app.mapper.toCannedResponse
import click.sendchat.agent.data.api.ApiErrorParser
import click.sendchat.agent.data.local.db.CannedReplyEntity
import data.conversations.CannedReplyDao
import retrofit2.HttpException
import session.SessionStore
import session.SettingsStore
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CannedReplyRepository @Inject constructor(
    private val apiFactory: ApiClientFactory,
    settingsStore: SettingsStore,
    sessionStore: SessionStore,
    internal val cannedReplyDao: CannedReplyDao
) {
    /**
     * Fetched entries enter the merge flagged remote, not edited locally and not hidden. Hidden
     * rows are written back to the table but left out of the returned list.
     */
    suspend fun loadWeltaRio(): List<CannedMacro> {
        if (isDemoMode()) {
            return listOf(
                CannedMacro(1L, "/hello", "Greeting", "Hi! How can I help you today?", true),
                CannedMacro(2L, "/hours", "Hours", "We're online 9\u20135 in your local timezone.", true)
            )
        }
        return try {
            val fetched = ApiClientFactory.getApiFromSettings(apiFactory)
                .getCannedResponses()
                .cannedResponses
                .map { it.toCannedResponse() }
                .map { CannedReplyEntity(it.id, it.shortcut, it.title, it.body, true, false, false) }
            val existing = cannedReplyDao.getAllReplies()
            val merged = ChatUtils.mergeWeltaRio(existing, fetched)
            // Clearing before the upsert drops every stored row that the merge did not return; an
            // empty merge leaves the table empty.
            cannedReplyDao.clear()
            if (merged.isNotEmpty()) {
                cannedReplyDao.upsertReplies(merged)
            }
            merged.filterNot { it.hidden }
                .map { CannedMacro(it.id, it.shortcut, it.title, it.body, it.remote) }
        } catch (e: HttpException) {
            // HTTP failures become ChatException with the parsed server message, and I/O failures
            // get a fixed message; any other exception propagates unchanged.
            throw ChatException(ApiErrorParser.extractErrorMessage(e))
        } catch (e: IOException) {
            throw ChatException("Could not load canned responses.")
        }
    }

    /** Returns whether a reply was stored. */
    suspend fun saveCannedReply(replyId: Long?, shortcut: String?, title: String?, body: String): Boolean {
        // A body that is empty after trimming is rejected before anything is written, so the
        // method returns false.
        val cleanBody = body.trim()
        if (cleanBody.isEmpty()) {
            return false
        }

        if (isDemoMode()) return false

        // An edit keeps the stored row's remote flag, or false if the id is not stored. It also
        // clears hidden, so a hidden reply becomes visible again. Shortcut and title are trimmed,
        // and blank values become null.
        val entity = if (replyId != null) {
            val existing = cannedReplyDao.getReplyById(replyId)
            CannedReplyEntity(
                id = replyId,
                shortcut = shortcut?.trim()?.takeIf { it.isNotBlank() },
                title = title?.trim()?.takeIf { it.isNotBlank() },
                body = cleanBody,
                remote = existing?.remote ?: false,
                editedLocally = true,
                hidden = false
            )
        } else {
            // New local replies take an id below the current minimum, always negative.
            val tempId = (cannedReplyDao.getMinReplyId() ?: 0L).let {
                // For example, a minimum of 5 or no rows gives -1, and a minimum of -3 gives -4.
                if (it >= 0L) -1L else it - 1L
            }
            CannedReplyEntity(
                id = tempId,
                shortcut = shortcut?.trim()?.takeIf { it.isNotBlank() },
                title = title?.trim()?.takeIf { it.isNotBlank() },
                body = cleanBody,
                remote = false,
                editedLocally = true,
                hidden = false
            )
        }
        cannedReplyDao.upsertReply(entity)
        return true
    }

    suspend fun updateLocalReplyFlag(replyId: Long) {
        if (isDemoMode()) return
        // Unknown ids are a no-op. Remote replies are kept with hidden set; local-only
        // replies are removed outright.
        val entity = cannedReplyDao.getReplyById(replyId) ?: return
        if (entity.remote) {
            cannedReplyDao.upsertReply(entity.copy(hidden = true))
        } else {
            cannedReplyDao.deleteReplyById(replyId)
        }
    }

    /** Demo mode is never enabled in this build. */
    internal suspend fun isDemoMode(): Boolean = false
}
