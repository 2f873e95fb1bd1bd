/*
 * Converts cached conversation, message and live-visitor rows to the app's models and back.
 * Timestamps are stored as epoch milliseconds and read back as Instant values. A message's sender
 * is stored by enum name. Its reply target is flattened into four replyTo columns and rebuilt from
 * them. Two nulls are filled on the way: missing reply content becomes empty text, and a missing
 * first-seen time takes the last-active time.
 */
package app.auth

import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.LiveVisitor
import app.chat2.MessageReplyTo
import app.chat2.MessageSender
import click.sendchat.agent.data.local.db.ConversationEntity
import click.sendchat.agent.data.local.db.MessageEntity
import click.sendchat.agent.data.local.db.RadarVisitorEntity
import java.time.Instant

// Room rows <-> the app's models, field for field (the repositories' cache).

fun ConversationEntity.toConversationModel(): Conversation = Conversation(
    id = id,
    visitorName = visitorName,
    visitorEmail = visitorEmail,
    lastMessage = lastMessage,
    lastActivityAt = Instant.ofEpochMilli(lastActivityAtEpochMs),
    unreadCount = unreadCount,
    currentPage = currentPage,
    pageTitle = pageTitle,
    location = location,
    status = status,
    visitorId = visitorId,
    isBlocked = isBlocked,
    updatedAtHuman = updatedAtHuman,
    city = city,
    latitude = latitude,
    longitude = longitude,
    country = country,
    assignedAgentId = assignedAgentId,
    archived = archived,
    activityFromMessage = activityFromMessage,
)

/**
 * toEpochMilli drops anything below a millisecond, so a round trip yields lastActivityAt at
 * millisecond precision.
 */
fun Conversation.toConversationEntity(): ConversationEntity = ConversationEntity(
    id = id,
    visitorName = visitorName,
    visitorEmail = visitorEmail,
    lastMessage = lastMessage,
    lastActivityAtEpochMs = lastActivityAt.toEpochMilli(),
    unreadCount = unreadCount,
    currentPage = currentPage,
    pageTitle = pageTitle,
    location = location,
    status = status,
    visitorId = visitorId,
    isBlocked = isBlocked,
    updatedAtHuman = updatedAtHuman,
    city = city,
    latitude = latitude,
    longitude = longitude,
    activityFromMessage = activityFromMessage,
    country = country,
    assignedAgentId = assignedAgentId,
    archived = archived,
)

/**
 * createdAt stays null when the row has no timestamp, and the sender column is matched back to its
 * enum by name.
 */
fun MessageEntity.toMessage(): ChatMessage = ChatMessage(
    id = id,
    sessionId = sessionId,
    sender = sender.toMessageSender(),
    content = content,
    createdAt = createdAtEpochMs?.let { Instant.ofEpochMilli(it) },
    attachmentUrl = attachmentUrl,
    attachmentMime = attachmentMime,
    hasAttachment = hasAttachment,
    attachmentName = attachmentName,
    pending = pending,
    failed = failed,
    localUri = localUri,
    replyTo = replyToId?.let {
        // The reply is rebuilt whenever replyToId is set, even if the other reply columns are
        // null. A null sender then reads as System, and null content reads as empty text.
        MessageReplyTo(
            id = it,
            sender = replyToSender.toMessageSender(),
            content = replyToContent.orEmpty(),
            hasAttachment = replyToHasAttachment,
        )
    },
)

/**
 * With no reply target, every replyTo column is null except replyToHasAttachment, which is stored
 * as false.
 */
fun ChatMessage.toMessageEntity(): MessageEntity = MessageEntity(
    id = id,
    sessionId = sessionId,
    sender = sender.name,
    content = content,
    createdAtEpochMs = createdAt?.toEpochMilli(),
    attachmentUrl = attachmentUrl,
    attachmentMime = attachmentMime,
    attachmentName = attachmentName,
    hasAttachment = hasAttachment,
    pending = pending,
    failed = failed,
    localUri = localUri,
    replyToId = replyTo?.id,
    replyToSender = replyTo?.sender?.name,
    replyToContent = replyTo?.content,
    replyToHasAttachment = replyTo?.hasAttachment ?: false,
)

fun RadarVisitorEntity.toLiveVisitor(): LiveVisitor = LiveVisitor(
    id = id,
    displayName = displayName,
    currentPage = currentPage,
    location = location,
    lastActiveAt = Instant.ofEpochMilli(lastActiveAtEpochMs),
    isLive = isLive,
    email = email,
    sessionId = sessionId,
    isBlocked = isBlocked,
    device = device,
    country = country,
    city = city,
    latitude = latitude,
    longitude = longitude,
    pageTitle = pageTitle,
    firstSeenAt = Instant.ofEpochMilli(firstSeenAtEpochMs),
)

/**
 * A visitor with no firstSeenAt is stored with its lastActiveAt time; for example, lastActiveAt
 * 1000 ms gives firstSeenAtEpochMs 1000, so reading it back yields a firstSeenAt equal to
 * lastActiveAt rather than null.
 */
fun LiveVisitor.toEntity(): RadarVisitorEntity = RadarVisitorEntity(
    id = id,
    displayName = displayName,
    currentPage = currentPage,
    pageTitle = pageTitle,
    location = location,
    lastActiveAtEpochMs = lastActiveAt.toEpochMilli(),
    firstSeenAtEpochMs = (firstSeenAt ?: lastActiveAt).toEpochMilli(),
    isLive = isLive,
    email = email,
    sessionId = sessionId,
    isBlocked = isBlocked,
    device = device,
    country = country,
    city = city,
    latitude = latitude,
    longitude = longitude,
)

/**
 * Matching is exact and case-sensitive. Null, empty or unknown text falls back to System, so a row
 * always maps.
 */
private fun String?.toMessageSender(): MessageSender =
    MessageSender.entries.firstOrNull { it.name == this } ?: MessageSender.System
