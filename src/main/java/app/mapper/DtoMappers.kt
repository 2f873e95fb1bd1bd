/*
 * Turns server DTOs and loose JSON elements into the app's chat, visitor, profile and preference
 * models. Each top-level extension function maps a single input. Blank strings become null or a
 * fixed label, and missing times fall back to the epoch. toConversationWithStatus,
 * toSessionConversation and toSearchConversation all build on toConversation. JSON helpers skip
 * entries of the wrong shape instead of throwing, and no state is shared between the functions.
 */
package app.mapper

import app.chat.model.CountryCodes
import app.chat2.AgentProfile
import app.chat2.CannedMacro
import app.chat2.ChatMessage
import app.chat2.Conversation
import app.chat2.LiveVisitor
import app.chat2.MessageReplyTo
import app.chat2.MessageSender
import app.keyevent.PreviewText
import app.text.nullIfBlank
import app.time.InstantParser
import click.sendchat.agent.data.api.ApiErrorParser
import click.sendchat.agent.data.api.dto.AuthPayloadDto
import click.sendchat.agent.data.api.dto.CannedResponseDto
import click.sendchat.agent.data.api.dto.MessageDto
import click.sendchat.agent.data.api.dto.SessionDto
import click.sendchat.agent.data.api.dto.VisitorDto
import click.sendchat.agent.data.model.NotificationPrefs
import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Keeps only string primitives, with keys and values trimmed, and drops values that are empty
 * after trimming. For example, {" a ":" x ","b":5} gives {"a":"x"}. A non-object gives an empty
 * map, and keys that collide after trimming keep the last entry.
 */
fun JsonElement.toStringFields(): Map<String, String> {
    val obj = this as? JsonObject ?: return emptyMap()
    return obj.entries.mapNotNull { (key, value) ->
        val prim = value as? JsonPrimitive
        val s = prim?.takeIf { it.isString }?.content?.trim()
        if (s.isNullOrEmpty()) null else key.trim() to s
    }.toMap()
}

/**
 * Every macro built here is marked as coming from the workspace. A blank shortcut or title becomes
 * null, and the body is passed through unchanged.
 */
fun CannedResponseDto.toCannedResponse(): CannedMacro {
    return CannedMacro(
        id = id,
        shortcut = shortcut?.takeIf { it.isNotBlank() },
        title = title?.takeIf { it.isNotBlank() },
        body = body,
        fromWorkspace = true,
    )
}

/**
 * The sender match is exact and case-sensitive, so any other senderType, including null, maps to
 * System. The attachment flag is also set when a non-blank URL is present, and the reply reference
 * never reports an attachment.
 */
fun MessageDto.toMessage(): ChatMessage = ChatMessage(
    id = id.toString(),
    sessionId = chatSessionId.toString(),
    sender = when (senderType) {
        "agent" -> MessageSender.Agent
        "visitor" -> MessageSender.Visitor
        else -> MessageSender.System
    },
    content = content,
    createdAt = InstantParser.parse(createdAt),
    attachmentUrl = attachmentUrl,
    attachmentMime = attachmentMime,
    hasAttachment = hasAttachment || !attachmentUrl.isNullOrBlank(),
    attachmentName = attachmentName?.trim()?.takeIf { it.isNotEmpty() },
    replyTo = this.replyTo?.let { ref ->
        MessageReplyTo(
            id = ref.id.toString(),
            sender = when (ref.senderType) {
                "agent" -> MessageSender.Agent
                "visitor" -> MessageSender.Visitor
                else -> MessageSender.System
            },
            content = ref.contentPreview,
            hasAttachment = false,
        )
    },
)

/**
 * Maps a session row into a list item.
 */
fun SessionDto.toConversation(
    unreadCount: Int = 0,
    visitor: VisitorDto? = null,
): Conversation {
    val country = visitorCountry?.takeIf { it.isNotBlank() }
    val city = visitorCity?.takeIf { it.isNotBlank() }
    // The session's lastMessageAt is preferred; otherwise created_at inside an object-shaped
    // lastMessage is used. Whether either was found is later exposed as activityFromMessage.
    var lastAt = InstantParser.parse(lastMessageAt)
    if (lastAt == null && lastMessage is JsonObject) {
        lastAt = InstantParser.parse((lastMessage["created_at"] as? JsonPrimitive)?.content)
    }
    // The session's own URL beats the visitor's current URL. For the title, the first non-blank of
    // the four candidates wins, in the listed order.
    val pageUrl = visitorUrl.nullIfBlank() ?: visitor?.currentUrl.nullIfBlank()
    val pageTitle =
        listOf(
            visitorPageTitle,
            pageTitle,
            visitor?.pageTitle,
            visitor?.currentPageTitle,
        ).firstNotNullOfOrNull { it.nullIfBlank() }

    val previewText = PreviewText.normalize(preview)
    // lastMessage may be a bare string, an object or absent. For an object, the content, body,
    // text and preview fields are tried in that order. If none has text, "Photo" is used when
    // has_attachment is "true" (any case) or "1".
    val payloadBody =
        when (val p = lastMessage) {
            null -> null
            is JsonPrimitive -> PreviewText.normalize(p.content)
            is JsonObject -> {
                // A missing has_attachment gives a null content, and equals on null returns false,
                // so it counts as no attachment.
                val hasAtt =
                    (p["has_attachment"] as? JsonPrimitive)?.content.let { it.equals("true", true) || it == "1" }
                listOf(
                    PreviewText.normalize(PreviewText.field(p, "content")),
                    PreviewText.normalize(PreviewText.field(p, "body")),
                    PreviewText.normalize(PreviewText.field(p, "text")),
                    PreviewText.normalize(PreviewText.field(p, "preview")),
                ).firstOrNull { !it.isNullOrBlank() }
                    ?: if (hasAtt) "Photo" else null
            }
            else -> null
        }
    val lastBodyText = PreviewText.normalize(lastMessageBody)

    // The first non-blank of preview, payload text and lastMessageBody is used. If all are blank,
    // a closed session shows "No messages" and any other status shows "New conversation".
    val message =
        listOf(previewText, payloadBody, lastBodyText)
            .firstOrNull { !it.isNullOrBlank() }
            ?: if (status.equals("closed", ignoreCase = true)) "No messages" else "New conversation"
    // Falling back to updatedAt and then the epoch keeps lastActivityAt non-null.
    val updated = lastAt ?: InstantParser.parse(updatedAt) ?: Instant.EPOCH
    // If formatLocation yields null, the bare country is shown. The separate country field may
    // still come from the visitor DTO.
    val location = CountryCodes.formatLocation(city, country) ?: country
    return Conversation(
        id = id.toString(),
        visitorName = visitorName.ifBlank { "Visitor" },
        visitorEmail = visitorEmail?.trim()?.takeIf { it.isNotEmpty() },
        lastMessage = message,
        lastActivityAt = updated,
        unreadCount = unreadCount,
        currentPage = pageUrl,
        pageTitle = pageTitle,
        location = location,
        status = status,
        visitorId = visitorId,
        isBlocked = isBlocked,
        updatedAtHuman = updatedAtHuman,
        city = city,
        country = country ?: visitor?.country?.takeIf { it.isNotBlank() } ?: visitor?.countryCode?.takeIf { it.isNotBlank() },
        latitude = visitorLatitude,
        longitude = visitorLongitude,
        assignedAgentId = assignedAgentId,
        activityFromMessage = lastAt != null,
    )
}

/**
 * The country falls back to countryCode. A missing page or location shows "—", a missing
 * last-active time becomes the epoch, and every mapped visitor is marked live.
 */
fun VisitorDto.toVisitor(): LiveVisitor {
    val countryValue = country?.takeIf { it.isNotBlank() } ?: countryCode?.takeIf { it.isNotBlank() }
    val cityValue = city?.takeIf { it.isNotBlank() }
    return LiveVisitor(
        id = id.toString(),
        displayName = name.ifBlank { "Visitor" },
        currentPage = currentUrl?.takeIf { it.isNotBlank() } ?: "—",
        location = CountryCodes.formatLocation(cityValue, countryValue) ?: "—",
        lastActiveAt = InstantParser.parse(lastActiveAt) ?: Instant.EPOCH,
        isLive = true,
        email = email,
        sessionId = sessionId?.toString(),
        isBlocked = isBlocked,
        country = countryValue,
        city = cityValue,
        latitude = latitude,
        longitude = longitude,
        pageTitle = listOf(pageTitle, currentPageTitle).firstNotNullOfOrNull { it.nullIfBlank() },
    )
}

/**
 * Three sources are tried in order: a nested notification_prefs object, then the whole object if
 * it carries any of the listed keys, then the fallback. Decode errors are swallowed by
 * runCatching, and whichever result wins is sanitized.
 */
fun JsonElement.toNotificationPrefs(fallback: NotificationPrefs): NotificationPrefs {
    val obj = this as? JsonObject ?: return fallback.sanitized()
    val nested = obj["notification_prefs"]
    if (nested != null) {
        val decoded = runCatching {
            ApiErrorParser.json.decodeFromJsonElement(NotificationPrefs.serializer(), nested)
        }.getOrNull()
        if (decoded != null) {
            return decoded.sanitized()
        }
    }
    // The key check keeps an unrelated object from decoding into default preferences and
    // overriding the fallback.
    if (
        obj.containsKey("events")
        || obj.containsKey("tones")
        || obj.containsKey("sounds")
        || obj.containsKey("tone")
        || obj.containsKey("sound_enabled")
    ) {
        val decoded = runCatching {
            ApiErrorParser.json.decodeFromJsonElement(NotificationPrefs.serializer(), obj)
        }.getOrNull()
        if (decoded != null) {
            return decoded.sanitized()
        }
    }
    return fallback.sanitized()
}

/** Builds [AgentProfile] from an auth payload. */
fun AuthPayloadDto.toAuthSession(requestEmail: String?): AgentProfile {
    // A blank account email falls back to the email used for the request, or an empty string when
    // that is null.
    val email = user.email.ifBlank { requestEmail.orEmpty() }
    val ws = workspace
    val workspaceId = user.workspaceId ?: ws?.id
    // allowed_domains may be a JSON array of strings or one string split on commas, spaces or
    // newlines. For example, "a.com, b.com" gives [a.com, b.com]. The site and website URLs are
    // then appended, and duplicates are kept.
    val domains = when (val d = ws?.allowedDomains) {
        null -> emptyList()
        is JsonArray -> d.mapNotNull { (it as? JsonPrimitive)?.content?.takeIf(String::isNotBlank) }
        is JsonPrimitive -> d.content.split(',', ' ', '\n')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        else -> emptyList()
    }.plus(listOfNotNull(ws?.siteUrl, ws?.websiteUrl))
    return AgentProfile(
        id = user.id,
        name = user.name.ifBlank { "Agent" },
        email = email,
        workspaceId = workspaceId,
        workspaceName = ws?.name,
        workspaceHosts = domains,
        planName = ws?.planName,
        hasActiveSubscription = hasActiveSubscription,
        notificationPrefs = (notificationPrefs ?: NotificationPrefs()).sanitized(),
        availability = user.availability?.trim()?.lowercase()
            ?.takeIf { it == "online" || it == "away" },
        featureLabels = featureLabels,
        entitlements = entitlements,
        realtime = realtime,
    )
}

/**
 * Uses the default unread count of zero. A session counts as archived when its status is "closed"
 * in any case or its visitor is blocked.
 */
fun SessionDto.toConversationWithStatus(): Conversation {
    val c = toConversation()
    val resolved = c.status.equals("closed", ignoreCase = true)
    return c.copy(
        archived = resolved || c.isBlocked,
    )
}

/** A chats-view row with its unread count. */
fun SessionDto.toSessionConversation(unreadCount: Int): Conversation = toConversation(unreadCount)

/** A server search hit; closed or blocked sessions come back archived. */
fun SessionDto.toSearchConversation(): Conversation = toConversationWithStatus()

/** `{"12": 3, ...}` -> session id to unread count; keys or values that are not numbers are skipped. */
fun JsonElement?.toIntMap(): Map<Long, Int> {
    // Keys must parse as Long after trimming, and values as Int. For example,
    // {"12":3,"x":1,"13":"a"} gives {12=3}. A null or non-object input gives an empty map.
    val obj = this as? JsonObject ?: return emptyMap()
    return obj.entries.mapNotNull { (key, value) ->
        val id = key.trim().toLongOrNull() ?: return@mapNotNull null
        val count = (value as? JsonPrimitive)?.intOrNull ?: return@mapNotNull null
        id to count
    }.toMap()
}

/** `{"12": [501, 502], ...}` -> session id to the ids of its matching messages. */
fun JsonElement?.toMatchMap(): Map<Long, Set<Long>> {
    val obj = this as? JsonObject ?: return emptyMap()
    return obj.entries.mapNotNull { (key, value) ->
        val id = key.trim().toLongOrNull() ?: return@mapNotNull null
        // A value that is not an array drops that session. Non-numeric elements are dropped, and
        // an empty array still yields the session with an empty set.
        val ids = (value as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.longOrNull }?.toSet() ?: return@mapNotNull null
        id to ids
    }.toMap()
}
