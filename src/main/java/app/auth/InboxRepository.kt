/*
 * Keeps the local conversation list in step with the Agent API and with realtime events.
 * `fetchInbox` and `refreshConversations` download one inbox section, merge it with the stored
 * rows of that section and rewrite them, while the realtime handlers patch single rows.
 * `conversationsState` is a shared in-memory snapshot: when it is non-null, `conversationsFlow`
 * emits it in place of the database, and the read, unblock and incoming-message paths edit it
 * under the mutex instead of writing rows. `fetchInbox` resets it to null before each download.
 * `typingState` holds per-session typing entries, and an arriving message drops the entries for
 * its session.
 */
package app.auth

import androidx.room.withTransaction
import app.chat.model.CountryCodes
import app.chat.model.MessageListUtils
import app.chat.ui.ApiClientFactory
import app.chat2.ChatMessage
import app.chat2.Conversation
import app.mapper.toIntMap
import app.mapper.toMatchMap
import app.mapper.toSearchConversation
import app.mapper.toSessionConversation
import app.realtime.AgentNotificationEvent
import app.realtime.ReverbConnector
import app.realtime.VisitorEvents
import app.search.normalizeSearchQuery
import click.sendchat.agent.data.api.extractErrorMessage
import click.sendchat.agent.data.local.db.SendchatDatabase
import click.sendchat.agent.data.local.db.SessionSyncEntity
import click.sendchat.agent.data.realtime.RealtimeJsonParser
import data.conversations.ConversationDao
import data.conversations.MessageDao
import data.conversations.SessionSyncDao
import session.SessionStore
import session.SettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.HttpException

@Singleton
class InboxRepository @Inject constructor(
    private val apiFactory: ApiClientFactory,
    settingsStore: SettingsStore,
    private val sessionStore: SessionStore,
    private val database: SendchatDatabase,
    private val conversationDao: ConversationDao,
    internal val messageDao: MessageDao,
    private val sessionSyncDao: SessionSyncDao,
    private val realtimeClient: ReverbConnector,
) {
    // While non-null, updates are applied to this snapshot instead of the database.
    internal val conversationsState = MutableStateFlow<List<Conversation>?>(null)
    /**
     * Emits again whenever either the Room query or the snapshot changes, so database writes stay
     * invisible to collectors for as long as the snapshot is non-null.
     */
    val conversationsFlow: Flow<List<Conversation>> = conversationDao.conversationsFlow().map { entities ->
        entities.map { it.toConversationModel() }
    }.combine(conversationsState) { stored, cached -> cached ?: stored }
    /**
     * Keys are session ids and the values are opaque here; this class only removes entries, in
     * `applyIncomingMessage`.
     */
    internal val typingState = MutableStateFlow<Map<String, Any>>(emptyMap())

    val typingFlow: StateFlow<Map<String, Any>> = typingState.asStateFlow()
    /**
     * Guards each read-modify-write of the snapshot and the read-merge-rewrite in
     * `replaceConversations`; the database fallbacks in the update methods run after the lock is
     * released.
     */
    private val mutex = Mutex()
    /**
     * The background refresh started by `handleConversationUpdated`, checked so that a burst of
     * events for unknown sessions starts only one refresh at a time.
     */
    private var syncJob: Job? = null
    /**
     * `SupervisorJob` keeps one failed launch from cancelling the scope, so later refreshes can
     * still start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun fetchInbox(section: InboxSection): InboxSnapshot {
        // Dropping the snapshot makes `conversationsFlow` fall back to the rows that
        // `replaceConversations` is about to rewrite.
        conversationsState.value = null
        try {
            val response = apiFactory.getApi().getInbox(section.apiValue)

            val profile = sessionStore.loadProfile()
            // Copies the subscription flags from the response into the stored profile; this is
            // skipped when there is no profile or no session key.
            if (profile != null) {
                val updatedProfile = profile.copy(
                    hasActiveSubscription = response.hasActiveSubscription,
                    entitlements = response.entitlements,
                )
                val key = sessionStore.sessionKey()
                if (key != null) {
                    sessionStore.saveProfile(key, updatedProfile)
                }
            }
            val unread = response.unreadCounts.toIntMap()
            // The archived flag is forced on each item so that the merged rows are written back to
            // the section that was requested.
            val conversations = when (section) {
                InboxSection.Chats -> response.sessions.map {
                    // Unread counts come from a map keyed by session id, and sessions missing from
                    // it count as 0.
                    it.toSessionConversation(unread[it.id] ?: 0).copy(archived = false)
                }
                InboxSection.Archive -> response.archivedSessions.map {
                    // Archived sessions are always stored with zero unread.
                    it.toSessionConversation(0).copy(archived = true)
                }
            }
            val stored = replaceConversations(section, conversations)
            val entitlements = response.entitlements
            return InboxSnapshot(
                conversations = stored,
                usingSampleData = false,
                archiveAvailable = entitlements.chatArchive,
                canBlock = entitlements.blockVisitors,
            )
        } catch (error: HttpException) {
            // HTTP failures keep the server's message and status code, which
            // `refreshConversations` inspects for 403.
            throw InboxException(error.extractErrorMessage(), error.code())
        } catch (_: IOException) {
            // A network failure carries no status code; other exception types propagate unchanged.
            throw InboxException("Could not reach the Agent API. Check the URL and network.", null)
        }
    }

    suspend fun refreshConversations(): InboxSnapshot {
        // A chats failure ends the refresh, while an archive failure is tolerated below.
        val chats = fetchInbox(InboxSection.Chats)
        val archiveResult = runCatching { fetchInbox(InboxSection.Archive) }
        // A cancelled refresh stops here instead of counting as an archive failure.
        (archiveResult.exceptionOrNull() as? CancellationException)?.let { throw it }
        val archive = archiveResult.getOrNull()
        // Only InboxException carries a code. Other failures leave the archive governed by the
        // chats flag.
        val archiveError = if (archive == null) archiveResult.exceptionOrNull() as? InboxException else null
        // A forbidden archive request hides the archive even if the chats response allows it.
        val archiveAvailable = archiveError?.statusCode != 403 && chats.archiveAvailable
        return InboxSnapshot(
            conversations = chats.conversations,
            usingSampleData = chats.usingSampleData,
            archiveAvailable = archiveAvailable,
            canBlock = archive?.canBlock ?: chats.canBlock,
        )
    }

    suspend fun handleConversationUpdated(event: AgentNotificationEvent) {
        val sessionId = event.sessionId ?: return
        // Events for the session the realtime client itself reports are skipped.
        if (RealtimeJsonParser.sameSession(realtimeClient.sessionId, sessionId)) {
            return
        }

        val existing = conversationDao.findConversation(sessionId)?.toConversationModel()
        if (existing == null) {
            // Unknown conversation: reload the inbox once instead of building it from the event.
            if (syncJob?.isActive == true) {
                return
            }
            // Launched in the repository scope so the refresh outlives the caller; every error
            // except cancellation is swallowed, leaving the stored inbox as it was.
            syncJob = scope.launch {
                try {
                    refreshConversations()
                } catch (error: Exception) {
                    if (error is CancellationException) {
                        throw error
                    }
                }
            }
            return
        }

        val text = event.body.trim()
        val lastMessage = if (text.isBlank()) existing.lastMessage else text
        // When both the event body and the stored last message are blank, the old activity time is
        // kept, which requires it to be non-null.
        val activityTime = if (lastMessage.isNotBlank()) Instant.now() else existing.lastActivityAt!!
        // Unread goes up by one for every event, including events with a blank body.
        val nextConversation = existing.copy(
            lastMessage = lastMessage,
            lastActivityAt = activityTime,
            unreadCount = existing.unreadCount + 1,
            activityFromMessage = existing.activityFromMessage || lastMessage.isNotBlank(),
        )
        conversationDao.upsertConversations(
            listOf(nextConversation.toConversationEntity()),
        )
    }

    suspend fun markConversationRead(sessionId: String) {
        mutex.withLock {
            val snapshot = conversationsState.value
            if (snapshot != null) {
                val cleared = MessageListUtils.clearSessionFlags(sessionId, snapshot)
                // Reassigns only when a different list instance comes back, and returns inside the
                // lock without touching the database.
                if (cleared !== snapshot) conversationsState.value = cleared
                return
            }
        }

        // With no snapshot, the single stored row is wrapped in a list to reuse the list helper,
        // and it is written only if it changed by equality.
        val existing = conversationDao.findConversation(sessionId)?.toConversationModel()
            ?: return
        val cleared = MessageListUtils.clearSessionFlags(
            sessionId,
            listOf(existing),
        )
        val first = cleared.firstOrNull()
        if (first != null && first != existing) {
            conversationDao.upsertConversations(listOf(first.toConversationEntity()))
        }
    }

    suspend fun markVisitorUnblocked(sessionId: String) {
        mutex.withLock {
            val snapshot = conversationsState.value
            if (snapshot != null) {
                val updated = snapshot.map { conversation ->
                    if (conversation.id == sessionId) {
                        conversation.copy(isBlocked = false)
                    } else conversation
                }
                // Reassigned even when no item matched; StateFlow drops a value equal to the
                // current one, so collectors see no change.
                conversationsState.value = updated
                return
            }
        }

        val existing = conversationDao.findConversation(sessionId)?.toConversationModel()
            ?: return
        // Skips the write when the row is already unblocked.
        if (!existing.isBlocked) return

        val updated = existing.copy(isBlocked = false)
        conversationDao.upsertConversations(listOf(updated.toConversationEntity()))
    }

    suspend fun applyRealtimeEvent(event: AgentNotificationEvent) {
        // Scans every stored conversation because an event can match by session id or by visitor
        // id, so more than one row may change.
        val existingList = conversationDao.findConversations().map { it.toConversationModel() }
        val updatedList = existingList.mapNotNull { conversation ->
            val nextConversation = if (!VisitorEvents.matchesSessionOrUser(
                    event,
                    conversation.visitorId?.toString(),
                    conversation.id,
                )
            ) {
                conversation
            } else {
                val nextCountry = event.country ?: conversation.country
                val nextLocation = event.country ?: conversation.location
                val nextCity = event.city ?: conversation.city
                // With a country in the event, the location is formatted from the merged city and
                // country; otherwise the stored location is kept.
                val locationName = event.country?.let {
                    CountryCodes.formatLocation(
                        nextCity,
                        nextCountry,
                    )
                } ?: (nextLocation ?: conversation.location)

                conversation.copy(
                    currentPage = event.pageUrl?.takeIf { it.isNotBlank() } ?: conversation.currentPage,
                    pageTitle = event.pageTitle?.takeIf { it.isNotBlank() } ?: conversation.pageTitle,
                    location = locationName,
                    city = nextCity,
                    latitude = event.latitude ?: conversation.latitude,
                    longitude = event.longitude ?: conversation.longitude,
                    country = nextCountry,
                )
            }
            // `copy` always returns a new instance, so every matched row is written, even when no
            // field changed.
            if (nextConversation !== conversation) nextConversation.toConversationEntity() else null
        }

        // Skips the upsert when no row matched.
        if (updatedList.isNotEmpty()) {
            conversationDao.upsertConversations(updatedList)
        }
    }

    /**
     * Returns null when normalization rejects the query, when no one is logged in, or on any
     * failure other than cancellation, so callers cannot tell these cases apart.
     */
    suspend fun searchConversations(query: String, limit: Int): ServerSearchResult? {
        val normalizedQuery = normalizeSearchQuery(query) ?: return null
        if (!sessionStore.isLoggedIn()) {
            return null
        }
        return try {
            val response = withContext(Dispatchers.IO) {
                apiFactory.getApi().searchSessions(normalizedQuery, limit)
            }
            ServerSearchResult(
                normalizedQuery,
                response.sessions.map { it.toSearchConversation() },
                response.matches.toMatchMap(),
            )
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        }
    }

    suspend fun updateSessionSync(message: ChatMessage) {
        // Only sent, successful, server-numbered messages are recorded, and nothing is recorded
        // while the snapshot is active.
        if (message.pending || message.failed || (message.id.startsWith("local-")) || (conversationsState.value != null)) {
            return
        }

        messageDao.upsert(listOf(message.toMessageEntity()))
        // A non-numeric id is still stored as a message but does not move the sync tip.
        val givenId = message.id.toLongOrNull() ?: return

        val existingSync = sessionSyncDao.syncState(message.sessionId)
        // The tip only moves forward. Example: with a tip of 120, message 118 returns here, while
        // message 125 sets the tip to 125 and keeps the earlier `hasOlder` and sync time.
        if (existingSync != null && (givenId) <= existingSync.messageTip) {
            return
        }

        sessionSyncDao.upsert(
            SessionSyncEntity(
                sessionId = message.sessionId,
                messageTip = givenId,
                hasOlder = existingSync?.hasOlder ?: false,
                syncedAtEpochMs = existingSync?.syncedAtEpochMs ?: System.currentTimeMillis(),
            ),
        )
    }

    suspend fun applyIncomingMessage(message: ChatMessage) {
        val sessionId = message.sessionId
        val previousTyping = typingState.value
        // The order here is clear typing, then record sync, then update the conversation, so the
        // sender's typing indicator goes away before the message shows.
        val clearedTyping = previousTyping.filterKeys { key ->
            !RealtimeJsonParser.sameSession(key, sessionId)
        }
        // Compares against the current value and writes only when at least one entry was removed.
        if (clearedTyping.size != typingState.value.size) {
            typingState.value = clearedTyping
        }

        updateSessionSync(message)

        mutex.withLock {
            val snapshot = conversationsState.value
            if (snapshot != null) {
                val updated = MessageListUtils.applyMessage(snapshot, message)
                if (updated !== snapshot) conversationsState.value = updated
                return
            }
        }

        val existing = conversationDao.findConversation(sessionId)?.toConversationModel()
            ?: return
        val updatedConversation = MessageListUtils.applyMessage(
            listOf(existing),
            message,
        ).firstOrNull()

        // Writes only when applying the message changed the row by equality.
        if (updatedConversation != null && updatedConversation != existing) {
            conversationDao.upsertConversations(
                listOf(updatedConversation.toConversationEntity()),
            )
        }
    }

    private suspend fun replaceConversations(
        section: InboxSection,
        incoming: List<Conversation>,
    ): List<Conversation> {
        // Holding the mutex keeps a concurrent chats or archive fetch, or a snapshot edit, from
        // interleaving with this read, merge and rewrite.
        return mutex.withLock {
            val archived = section == InboxSection.Archive
            // Reads only the rows of the requested section, so a chats refresh leaves archived
            // rows alone and vice versa.
            val currentConversations = conversationDao.findByArchived(archived)
                .map { it.toConversationModel() }

            val merged = MessageListUtils.mergeConversations(
                currentConversations,
                incoming,
            )

            // Delete and upsert share one transaction, so Room observers see the rewritten section
            // instead of an empty one in between.
            database.withTransaction {
                conversationDao.deleteByArchived(archived)
                conversationDao.upsertConversations(merged.map { it.toConversationEntity() })
            }

            // The merged list, not the raw response, is what `fetchInbox` returns to callers.
            merged
        }
    }
}
