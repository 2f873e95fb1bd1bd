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
import data.toConversation
import data.toEntity
import data.toMessage
import demo.DemoData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mapper.DtoMappers
import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.MessageSender
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import realtime.ConnectionState
import app.realtime.ReverbConnector
import retrofit2.HttpException
import session.SessionStore
import session.SettingsStore
import sync.mergeMessages
import app.chat.model.DocumentUploads
import upload.ImageUploads
import java.io.IOException
import java.time.Instant
import java.util.UUID

class ChatRepository(
    private val context: Context,
    private val apiFactory: ApiClientFactory,
    settingsStore: SettingsStore,
    private val sessionStore: SessionStore,
    private val realtimeClient: ReverbConnector,
    private val inboxRepository: InboxRepository,
    private val cannedRepository: CannedReplyRepository,
    private val messageDao: MessageDao,
    private val sessionSyncDao: SessionSyncDao,
    private val conversationDao: ConversationDao,
) {
    val connectionState = realtimeClient.messages
    val typingUpdates = realtimeClient.notifications
    val deletedMessageIds = realtimeClient.typing

    suspend fun loadCachedThread(conversationId: String): ThreadSnapshot? {
        if (isDemoMode()) return null
        val cached = messageDao.messagesForSession(conversationId).map { it.toMessage() }
        val conversation = conversationDao.conversation(conversationId)?.toConversation()
        // Returns null only when there are no cached messages and no cached conversation. A cached
        // conversation with no messages still yields a snapshot.
        if (cached.isEmpty() && conversation == null) return null

        val sync = sessionSyncDao.syncState(conversationId)
        return ThreadSnapshot(
            conversation,
            cached,
            sync != null && sync.hasOlder,
            false,
        )
    }

    suspend fun findSessionSummary(conversationId: String): Conversation? {
        if (isDemoMode()) {
            val inbox = DemoData.inboxConversations()
            return (DemoData.archivedConversations() + inbox).firstOrNull { it.id == conversationId }
        }
        return try {
            val detail = apiFactory.fromStore().session(conversationId.toLong())
            DtoMappers.toConversation(detail.session, detail.visitor, detail.product)
        } catch (error: Exception) {
            null
        }
    }

    suspend fun loadThread(conversationId: String): ThreadSnapshot {
        if (isDemoMode()) {
            inboxRepository.applyRead(conversationId)
            val inbox = DemoData.inboxConversations()
            val conversation = (DemoData.archivedConversations() + inbox).firstOrNull { it.id == conversationId }
            return ThreadSnapshot(conversation, DemoData.messagesFor(conversationId), false, false)
        }

        // conversationId must be numeric. A NumberFormatException is not among the exceptions
        // caught below.
        val sessionId = conversationId.toLong()
        return try {
            val api = apiFactory.fromStore()
            val detail = api.session(sessionId)
            var messages = messageDao.messagesForSession(conversationId).map { it.toMessage() }
            val sync = sessionSyncDao.syncState(conversationId)
            // Ids that are not numeric, such as "local-" ones, are skipped. An empty cache gives
            // 0, which can never pass the freshness check below.
            val cachedMaxId = messages.mapNotNull { it.id.toLongOrNull() }.maxOrNull() ?: 0L
            val realtimeConnected = realtimeClient.status.value.state == ConnectionState.Connected
            val lastSyncedId = sync?.lastMessageId ?: 0L
            val syncedAt = sync?.syncedAtEpochMs ?: 0L
            val now = System.currentTimeMillis()
            // With a live realtime connection, a cache synced within the last 15 seconds is used as is.
            val cacheIsFresh = realtimeConnected && lastSyncedId > 0L && cachedMaxId >= lastSyncedId &&
                syncedAt > 0L && (now - syncedAt) in 0L..15_000L
            // When the cache is fresh, page is null, so the cache and sync row below are left
            // untouched.
            val page: MessagesResponse? = if (cacheIsFresh) null else api.messages(sessionId)
            // A failed read call is ignored. The inbox is marked read only after the server
            // accepts it.
            if (runCatching { api.read(sessionId) }.isSuccess) {
                inboxRepository.applyRead(conversationId)
            }
            if (page != null) {
                messages = mergeMessages(messages, page.messages.map { DtoMappers.toMessage(it) }, page.hasOlder)
                // The session's cached rows are replaced by the merged list, so rows absent from
                // it are dropped.
                messageDao.deleteForSession(conversationId)
                // Local, pending and failed messages are kept out of the cache.
                val persistable = messages.filter { !it.isPending && !it.isFailed && !it.id.startsWith("local-") }
                if (persistable.isNotEmpty()) {
                    messageDao.insert(persistable.map { it.toEntity() })
                }
                // The server's latestMessageId wins when positive. Otherwise the highest numeric
                // persisted id is used, e.g. persisted ids "41" and "57" give 57, and no numeric
                // ids give 0.
                val lastMessageId = page.latestMessageId.takeIf { it > 0L }
                    ?: (persistable.mapNotNull { it.id.toLongOrNull() }.maxOrNull() ?: 0L)
                sessionSyncDao.upsert(
                    SessionSyncEntity(conversationId, lastMessageId, page.hasOlder, System.currentTimeMillis()),
                )
            }
            ThreadSnapshot(
                DtoMappers.toConversation(detail.session, detail.visitor, detail.product),
                messages,
                page?.hasOlder ?: (sync != null && sync.hasOlder),
                detail.readOnly,
            )
        } catch (error: HttpException) {
            throw CannedReplyException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw CannedReplyException("Could not load this thread.")
        }
    }

    suspend fun loadOlderMessages(
        conversationId: String,
        beforeMessageId: Long,
    ): Pair<List<ChatMessage>, Boolean> {
        // Demo mode reports no older messages, so paging stops at once.
        if (isDemoMode()) return emptyList<ChatMessage>() to false
        try {
            val response = apiFactory.fromStore().messages(conversationId.toLong(), beforeMessageId)
            val older = response.messages.map { DtoMappers.toMessage(it) }
            if (older.isNotEmpty()) {
                // Older messages are added to the cache without clearing it, so they sit beside
                // the newer cached rows.
                messageDao.insert(older.map { it.toEntity() })
            }
            val sync = sessionSyncDao.syncState(conversationId)
            // hasOlder is stored only if the session already has a sync row. None is created here.
            if (sync != null) {
                sessionSyncDao.upsert(sync.copy(hasOlder = response.hasOlder))
            }
            return older to response.hasOlder
        } catch (error: HttpException) {
            throw CannedReplyException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw CannedReplyException("Could not load older messages.")
        }
    }

    suspend fun sendMessage(
        conversationId: String,
        content: String,
        replyToId: Long?,
    ): ChatMessage {
        if (isDemoMode()) {
            val optimistic = ChatMessage(
                id = UUID.randomUUID().toString(),
                conversationId = conversationId,
                sender = MessageSender.Agent,
                content = content,
                createdAt = Instant.now(),
                isPending = false,
                replyTo = null,
            )
            inboxRepository.appendMessage(optimistic)
            return optimistic
        }
        try {
            val api = apiFactory.fromStore()
            val response = api.sendMessage(
                conversationId.toLong(),
                SendMessageRequest(
                    content = content,
                    replyToId = replyToId,
                ),
            )
            val sent = DtoMappers.toMessage(response.message)
            inboxRepository.appendMessage(sent)
            inboxRepository.updateMessage(sent)
            return sent
        } catch (error: HttpException) {
            throw CannedReplyException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw CannedReplyException("Could not send the message.")
        }
    }

    suspend fun sendImage(
        conversationId: String,
        fileUri: Uri,
        caption: String,
        replyToId: Long?,
    ): ChatMessage {
        // The caption is trimmed once. A blank result is treated as no caption.
        val text = caption.trim()
        if (isDemoMode()) {
            val optimistic = ChatMessage(
                id = UUID.randomUUID().toString(),
                conversationId = conversationId,
                sender = MessageSender.Agent,
                content = text.ifBlank { "Sent an image" },
                createdAt = Instant.now(),
                attachmentMime = "image/jpeg",
                hasAttachment = true,
                isPending = false,
                attachmentUrl = fileUri.toString(),
            )
            inboxRepository.appendMessage(optimistic)
            return optimistic
        }

        // Compression and reading the bytes run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val compressed = ImageUploads.compressImageForUpload(context, fileUri)
                val response = apiFactory.fromStore().sendImage(
                    conversationId.toLong(),
                    MultipartBody.Part.createFormData(
                        "image",
                        compressed.fileName,
                        compressed.bytes.toRequestBody(compressed.mediaType),
                    ),
                    text.takeIf { it.isNotBlank() }?.let { MultipartBody.Part.createFormData("caption", it) },
                    replyToId?.let { MultipartBody.Part.createFormData("reply_to_id", it.toString()) },
                )
                val sent = DtoMappers.toMessage(response.message)
                inboxRepository.appendMessage(sent)
                inboxRepository.updateMessage(sent)
                sent
            } catch (error: HttpException) {
                throw CannedReplyException(ApiErrorParser.extractErrorMessage(error))
            } catch (error: IllegalArgumentException) {
                throw CannedReplyException(error.message ?: "Could not upload that image.")
            } catch (error: IOException) {
                throw CannedReplyException("Could not upload the image.")
            }
        }
    }

    suspend fun sendFile(
        conversationId: String,
        fileUri: Uri,
        caption: String,
        replyToId: Long?,
    ): ChatMessage {
        val trimmedCaption = caption.trim()
        if (isDemoMode()) {
            // Demo mode reads the file only for its name and MIME type. Nothing is uploaded.
            val fileInfo = DocumentUploads.readFileInfo(context, fileUri)
            val optimistic = ChatMessage(
                id = UUID.randomUUID().toString(),
                conversationId = conversationId,
                sender = MessageSender.Agent,
                content = trimmedCaption.ifBlank { "Sent a file" },
                createdAt = Instant.now(),
                attachmentMime = fileInfo.mime ?: "application/octet-stream",
                hasAttachment = true,
                attachmentName = fileInfo.name,
                isPending = false,
            )
            inboxRepository.appendMessage(optimistic)
            return optimistic
        }

        return withContext(Dispatchers.IO) {
            try {
                val fileInfo = DocumentUploads.readFileInfo(context, fileUri)
                val response = apiFactory.fromStore().sendFile(
                    conversationId.toLong(),
                    MultipartBody.Part.createFormData(
                        "file",
                        fileInfo.name,
                        fileInfo.bytes.toRequestBody((fileInfo.mime ?: "application/octet-stream").toMediaTypeOrNull()),
                    ),
                    trimmedCaption.takeIf { it.isNotBlank() }?.let {
                        MultipartBody.Part.createFormData("caption", it)
                    },
                    replyToId?.let { MultipartBody.Part.createFormData("reply_to_id", it.toString()) },
                )
                val sent = DtoMappers.toMessage(response.message)
                inboxRepository.appendMessage(sent)
                inboxRepository.updateMessage(sent)
                sent
            } catch (error: HttpException) {
                throw CannedReplyException(ApiErrorParser.extractErrorMessage(error))
            } catch (error: IllegalArgumentException) {
                throw CannedReplyException(error.message ?: "Could not upload that file.")
            } catch (error: IOException) {
                throw CannedReplyException("Could not upload the file.")
            }
        }
    }

    suspend fun closeChat(conversationId: String): String {
        // Demo mode returns fixed status strings and makes no network call.
        if (isDemoMode()) return "closed"
        try {
            return apiFactory.fromStore().close(conversationId.toLong()).status
        } catch (error: HttpException) {
            throw CannedReplyException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw CannedReplyException("Could not close this chat.")
        }
    }

    suspend fun reopenChat(conversationId: String): String {
        if (isDemoMode()) return "open"
        try {
            return apiFactory.fromStore().reopen(conversationId.toLong()).status
        } catch (error: HttpException) {
            throw CannedReplyException(ApiErrorParser.extractErrorMessage(error))
        } catch (error: IOException) {
            throw CannedReplyException("Could not reopen this chat.")
        }
    }

    suspend fun markRead(conversationId: String) {
        if (isDemoMode()) {
            inboxRepository.applyRead(conversationId)
            return
        }
        // A failed read call is silent, and the inbox keeps its unread state.
        val result = runCatching { apiFactory.fromStore().read(conversationId.toLong()) }
        if (result.isFailure) return
        inboxRepository.applyRead(conversationId)
    }

    suspend fun sendTyping(
        conversationId: String,
        isTyping: Boolean,
    ) {
        if (isDemoMode()) return
        // Typing is skipped only when entitlements explicitly disable it or the agent lacks an
        // active subscription. With no current agent, the request is still sent.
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
     * False when there is no current agent or no entitlements.
     */
    fun isImageUploadsEntitled(): Boolean =
        sessionStore.currentAgentOrNull()?.entitlements?.imageUploads == true

    fun isNotesEntitled(): Boolean =
        sessionStore.currentAgentOrNull()?.entitlements?.notes == true

    // Gates the bundled demo data; it is always off.
    suspend fun isDemoMode(): Boolean = false
}
