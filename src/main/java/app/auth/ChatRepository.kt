package app.auth

import android.content.Context
import android.net.Uri
import click.sendchat.agent.data.api.ApiErrorParser
import click.sendchat.agent.data.api.dto.MessagesResponse
import click.sendchat.agent.data.api.dto.SendMessageRequest
import click.sendchat.agent.data.api.dto.TypingRequest
import click.sendchat.agent.data.local.db.SessionSyncEntity
import data.conversations.ConversationDao
import data.conversations.MessageDao
import data.conversations.SessionSyncDao
import app.chat.ui.ApiClientFactory
import app.demo.DemoData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mapper.toConversation
import app.mapper.toMessage
import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.MessageSender
import dagger.hilt.android.qualifiers.ApplicationContext
import app.realtime.RealtimeConnectionState as ConnectionState
import app.realtime.ReverbConnector
import retrofit2.HttpException
import session.SessionStore
import session.SettingsStore
import app.chat.model.DocumentUploads
import java.io.IOException
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Thread reads and writes go through the API client from apiFactory.fromStore(), while messageDao
 * and sessionSyncDao hold a per-session cache and inboxRepository is updated after successful
 * reads and sends. Most network methods turn HttpException into ChatException carrying the parsed
 * server message and IOException into ChatException with fixed text; any other exception
 * propagates unchanged.
 */
@Singleton
class ChatRepository @Inject constructor(
    @ApplicationContext val context: Context,
    internal val apiFactory: ApiClientFactory,
    settingsStore: SettingsStore,
    val sessionStore: SessionStore,
    val realtimeClient: ReverbConnector,
    internal val inboxRepository: InboxRepository,
    val cannedRepository: CannedReplyRepository,
    private val messageDao: MessageDao,
    private val sessionSyncDao: SessionSyncDao,
    private val conversationDao: ConversationDao,
) {
    /**
     * Both flows come straight from the realtime connector; loadThread reads the connector's
     * current state value to judge whether the cache is fresh.
     */
    val connectionState = realtimeClient.state
    val typingUpdates = realtimeClient.typing

    /**
     * Builds a snapshot from the local database alone, with no network call. It returns null only
     * when there are no cached messages and no conversation row. hasOlder is false when no sync
     * row exists, and the fourth argument, which loadThread fills from peerTyping, is always false
     * here.
     */
    suspend fun loadCachedThread(conversationId: String): ThreadSnapshot? {
        if (isDemoMode()) return null
        val cached = messageDao.messagesForSession(conversationId).map { it.toMessage() }
        val conversation = conversationDao.findConversation(conversationId)?.toConversationModel()
        if (cached.isEmpty() && conversation == null) return null

        val sync = sessionSyncDao.syncState(conversationId)
        return ThreadSnapshot(
            conversation,
            cached,
            sync != null && sync.hasOlder,
            false,
        )
    }

    /**
     * The id parse sits inside the try, so a non-numeric id, like any API failure, yields null
     * instead of an exception.
     */
    suspend fun findSessionSummary(conversationId: String): Conversation? {
        if (isDemoMode()) {
            val inbox = DemoData.inboxConversations()
            return (DemoData.archivedConversations() + inbox).firstOrNull { it.id == conversationId }
        }
        return try {
            val detail = apiFactory.fromStore().session(conversationId.toLong())
            detail.session.toConversation(visitor = detail.visitor)
        } catch (error: Exception) {
            null
        }
    }

    suspend fun loadThread(conversationId: String): ThreadSnapshot {
        if (isDemoMode()) {
            inboxRepository.markConversationRead(conversationId)
            val inbox = DemoData.inboxConversations()
            val conversation = (DemoData.archivedConversations() + inbox).firstOrNull { it.id == conversationId }
            return ThreadSnapshot(conversation, DemoData.messagesFor(conversationId), false, false)
        }

        // This parse runs before the try, so a non-numeric id throws NumberFormatException rather
        // than ChatException.
        val sessionId = conversationId.toLong()
        return try {
            val api = apiFactory.fromStore()
            val detail = api.session(sessionId)
            // messages starts as the cached thread and is replaced only when a server page is
            // merged in below.
            var messages = messageDao.messagesForSession(conversationId).map { it.toMessage() }
            val sync = sessionSyncDao.syncState(conversationId)
            // Highest numeric cached id, e.g. cached ids "12", "40" and "local-x" give 40; with no
            // numeric ids it is 0, which makes the cache count as not fresh.
            val cachedMaxId = messages.mapNotNull { it.id.toLongOrNull() }.maxOrNull() ?: 0L
            val realtimeConnected = realtimeClient.state.value.state == ConnectionState.Connected
            val lastSyncedId = sync?.messageTip ?: 0L
            val syncedAt = sync?.syncedAtEpochMs ?: 0L
            val now = System.currentTimeMillis()
            // With a live realtime connection, a cache synced within the last 15 seconds is used as is.
            val cacheIsFresh = realtimeConnected && lastSyncedId > 0L && cachedMaxId >= lastSyncedId &&
                syncedAt > 0L && (now - syncedAt) in 0L..15_000L
            // Example: tip 57, cached max 57, synced 9,000 ms ago while connected means no page is
            // requested, so the cache and sync row are left untouched. At 20,000 ms, or if the
            // clock moved back so the difference is negative, the page is fetched.
            val page: MessagesResponse? = if (cacheIsFresh) null else api.messages(sessionId)
            // A failed read receipt is swallowed; the inbox is marked read locally only when the
            // server call succeeds.
            if (runCatching { api.read(sessionId) }.isSuccess) {
                inboxRepository.markConversationRead(conversationId)
            }
            if (page != null) {
                // The merged result, not the raw page, becomes the thread returned to the caller.
                messages = mergeMessages(messages, page.messages.map { it.toMessage() }, page.hasOlder)
                // All cached rows for the session are removed before the merged set is written, so
                // rows the merge dropped do not linger.
                messageDao.deleteForSession(conversationId)
                // Local, pending and failed messages are kept out of the cache.
                val persistable = messages.filter { !it.pending && !it.failed && !it.id.startsWith("local-") }
                if (persistable.isNotEmpty()) {
                    messageDao.upsert(persistable.map { it.toMessageEntity() })
                }
                // The server's tip wins when positive. Otherwise the highest numeric
                // persisted id is used, e.g. persisted ids "41" and "57" give 57, and no numeric
                // ids give 0.
                val lastMessageId = page.tip.takeIf { it > 0L }
                    ?: (persistable.mapNotNull { it.id.toLongOrNull() }.maxOrNull() ?: 0L)
                // This row stores the tip, hasOlder and write time that the next freshness check
                // compares against.
                sessionSyncDao.upsert(
                    SessionSyncEntity(conversationId, lastMessageId, page.hasOlder, System.currentTimeMillis()),
                )
            }
            // hasOlder comes from the fetched page when there is one, otherwise from the stored
            // sync row.
            ThreadSnapshot(
                detail.session.toConversation(visitor = detail.visitor),
                messages,
                page?.hasOlder ?: (sync != null && sync.hasOlder),
                detail.peerTyping,
            )
        } catch (error: HttpException) {
            throw ChatException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw ChatException("Could not load this thread.")
        }
    }

    /**
     * Fetches the page before beforeMessageId and adds it to the cache without deleting anything.
     * It returns the messages with the server's hasOlder flag.
     */
    suspend fun loadOlderMessages(
        conversationId: String,
        beforeMessageId: Long,
    ): Pair<List<ChatMessage>, Boolean> {
        if (isDemoMode()) return emptyList<ChatMessage>() to false
        try {
            val response = apiFactory.fromStore().messages(conversationId.toLong(), beforeMessageId)
            val older = response.messages.map { it.toMessage() }
            if (older.isNotEmpty()) {
                messageDao.upsert(older.map { it.toMessageEntity() })
            }
            val sync = sessionSyncDao.syncState(conversationId)
            // Only an existing sync row has its hasOlder updated; no row is created here, so the
            // tip and sync time stay as loadThread left them.
            if (sync != null) {
                sessionSyncDao.upsert(sync.copy(hasOlder = response.hasOlder))
            }
            return older to response.hasOlder
        } catch (error: HttpException) {
            throw ChatException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw ChatException("Could not load older messages.")
        }
    }

    /**
     * The returned message is the server's copy, so its id and timestamp come from the response
     * rather than the caller.
     */
    suspend fun sendMessage(
        conversationId: String,
        content: String,
        replyToId: Long?,
    ): ChatMessage {
        if (isDemoMode()) {
            val optimistic = ChatMessage(
                id = UUID.randomUUID().toString(),
                sessionId = conversationId,
                sender = MessageSender.Agent,
                content = content,
                createdAt = Instant.now(),
                pending = false,
                replyTo = null,
            )
            inboxRepository.updateSessionSync(optimistic)
            return optimistic
        }
        try {
            val api = apiFactory.fromStore()
            val response = api.sendMessage(
                conversationId.toLong(),
                SendMessageRequest(
                    content = content,
                    replyToMessageId = replyToId,
                ),
            )
            val sent = response.message.toMessage()
            // The sent message updates the inbox session summary and is then applied as an
            // incoming message, so the inbox reflects the send without waiting for a realtime
            // event.
            inboxRepository.updateSessionSync(sent)
            inboxRepository.applyIncomingMessage(sent)
            return sent
        } catch (error: HttpException) {
            throw ChatException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw ChatException("Could not send the message.")
        }
    }

    /**
     * The caption is trimmed before use. In the demo branch, a blank caption becomes "Sent an
     * image" and the attachment URL is the local URI string.
     */
    suspend fun uploadImage(
        conversationId: String,
        fileUri: Uri,
        caption: String,
        replyToId: Long?,
    ): ChatMessage {
        val text = caption.trim()
        if (isDemoMode()) {
            val optimistic = ChatMessage(
                id = UUID.randomUUID().toString(),
                sessionId = conversationId,
                sender = MessageSender.Agent,
                content = text.ifBlank { "Sent an image" },
                createdAt = Instant.now(),
                attachmentMime = "image/jpeg",
                hasAttachment = true,
                pending = false,
                attachmentUrl = fileUri.toString(),
            )
            inboxRepository.updateSessionSync(optimistic)
            return optimistic
        }

        // Preparing the image and reading its bytes run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            // Upload and message creation are delegated to sendPhoto with the trimmed caption and
            // reply target.
            sendPhoto(conversationId, fileUri, text, replyToId)
        }
    }

    /**
     * Mirrors uploadImage for arbitrary files. The demo branch reads the name and MIME type from
     * the URI, falling back to application/octet-stream when no type is found.
     */
    suspend fun uploadFile(
        conversationId: String,
        fileUri: Uri,
        caption: String,
        replyToId: Long?,
    ): ChatMessage {
        val trimmedCaption = caption.trim()
        if (isDemoMode()) {
            val fileInfo = DocumentUploads.readFileInfo(context, fileUri)
            val optimistic = ChatMessage(
                id = UUID.randomUUID().toString(),
                sessionId = conversationId,
                sender = MessageSender.Agent,
                content = trimmedCaption.ifBlank { "Sent a file" },
                createdAt = Instant.now(),
                attachmentMime = fileInfo.mime ?: "application/octet-stream",
                hasAttachment = true,
                attachmentName = fileInfo.name,
                pending = false,
            )
            inboxRepository.updateSessionSync(optimistic)
            return optimistic
        }

        return withContext(Dispatchers.IO) {
            sendFile(conversationId, fileUri, trimmedCaption, replyToId)
        }
    }

    /**
     * Returns whatever status string the server reports after closing, not a fixed value.
     */
    suspend fun closeChat(conversationId: String): String {
        if (isDemoMode()) return "closed"
        try {
            return apiFactory.fromStore().close(conversationId.toLong()).status
        } catch (error: HttpException) {
            throw ChatException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw ChatException("Could not close this chat.")
        }
    }

    /**
     * Same error handling as closeChat, returning the server's status after reopening.
     */
    suspend fun reopenChat(conversationId: String): String {
        if (isDemoMode()) return "open"
        try {
            return apiFactory.fromStore().reopen(conversationId.toLong()).status
        } catch (error: HttpException) {
            throw ChatException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw ChatException("Could not reopen this chat.")
        }
    }

    /**
     * Unlike the thread methods, a failure here is silently ignored and nothing is thrown; the
     * local inbox is marked read only after the server accepts.
     */
    suspend fun markRead(conversationId: String) {
        if (isDemoMode()) {
            inboxRepository.markConversationRead(conversationId)
            return
        }
        val result = runCatching { apiFactory.fromStore().read(conversationId.toLong()) }
        if (result.isFailure) return
        inboxRepository.markConversationRead(conversationId)
    }

    suspend fun sendTyping(
        conversationId: String,
        isTyping: Boolean,
    ) {
        if (isDemoMode()) return
        // The request is skipped when entitlements exist without typingIndicators, or when an
        // agent exists without an active subscription. With no signed-in agent, both checks pass
        // and the request is still sent.
        val entitlements = sessionStore.currentAgentOrNull()?.entitlements
        if (entitlements != null && !entitlements.typingIndicators) return
        val agent = sessionStore.currentAgentOrNull()
        if (agent != null && !agent.hasActiveSubscription) return
        try {
            apiFactory.fromStore().typing(
                conversationId.toLong(),
                TypingRequest(isTyping = isTyping),
            )
        } catch (error: Throwable) {
            // Typing indicators are best-effort.
        }
    }

    /**
     * Returns false whenever the agent or its entitlements are null; only an explicit true for
     * imageUploads grants access.
     */
    fun isImageUploadsEntitled(): Boolean =
        sessionStore.currentAgentOrNull()?.entitlements?.imageUploads == true

    // Gates the bundled demo data; it is always off.
    suspend fun isDemoMode(): Boolean = false
}

/**
 * Merges the newest page from the server into the cached thread, oldest first. Without older
 * pages the server page is the whole thread; with them, cached messages older than the page stay.
 * Local, pending and failed messages the server does not list are kept at the end.
 */
private fun mergeMessages(cached: List<ChatMessage>, page: List<ChatMessage>, hasOlder: Boolean): List<ChatMessage> {
    // Used to drop cached local messages that the server page now lists.
    val pageIds = page.map { it.id }.toSet()
    // Smallest numeric id in the page, e.g. page ids "50", "51" and "52" give 50; null when the
    // page has no numeric ids.
    val oldestPageId = page.mapNotNull { it.id.toLongOrNull() }.minOrNull()
    val older = if (!hasOlder || oldestPageId == null) {
        emptyList()
    } else {
        // Example: oldest page id 50 with cached ids 48, 49, 50 and 51 keeps 48 and 49.
        // Non-numeric cached ids never pass this filter.
        cached.filter { message -> message.id.toLongOrNull()?.let { it < oldestPageId } == true }
    }
    // Keeps cached messages the page does not list that are pending, failed or have a non-numeric
    // id, e.g. a pending "local-1". A pending "55" absent from the page is kept as well.
    val local = cached.filter { it.id !in pageIds && (it.pending || it.failed || it.id.toLongOrNull() == null) }
    // Order is older cached history, then the server page, then local leftovers at the end.
    return older + page + local
}
