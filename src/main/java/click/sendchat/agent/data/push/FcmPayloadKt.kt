/*
 * Turns an FCM data map into a FcmChatPayload. A JSON object under the data key is flattened into
 * a second map. Each field is looked up by a list of alias keys, checking the flat map before the
 * nested one. Blank, null and 0 values count as absent, and the notification block supplies title
 * and body when the data has none. Payloads with no real content give null.
 */
@file:JvmName("FcmPayloadKt")

package click.sendchat.agent.data.push

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

private val payloadJson = Json {
    configurePayloadJson(this)
}

private fun configurePayloadJson(builder: JsonBuilder) {
    builder.ignoreUnknownKeys = true
}

/**
 * Parse FCM data into a chat notification payload.
 * Supports flat keys, nested `data` JSON, and the notification block as fallback.
 */
fun parseFcmPayload(
    data: Map<String, String>,
    notificationTitle: String? = null,
    notificationBody: String? = null
): FcmChatPayload? {
    val nested = parseNestedMap(data["data"])
    val title = pickField(data, nested, "title") ?: notificationTitle?.trim()?.takeIf { it.isNotEmpty() } ?: "Talkbox"
    val body =
        pickField(data, nested, "body", "content", "message")
            ?: notificationBody?.trim()?.takeIf { it.isNotEmpty() }
            ?: ""
    val sessionId =
        pickField(
            data,
            nested,
            "session_id",
            "sessionId",
            "chat_session_id"
        )
    val kind = pickField(data, nested, "kind", "type") ?: "visitor_message"
    val messageId = pickField(data, nested, "message_id", "messageId")

    if (notificationTitle.isNullOrBlank() &&
        notificationBody.isNullOrBlank() &&
        data.isEmpty() &&
        nested.isEmpty()
    ) {
        return null
    }

    // Never post a generic banner when the server sent no real content.
    if (title == "Talkbox" && body.isEmpty() && sessionId == null && kind == "visitor_message") {
        // The check compares against the fallbacks set above, so a payload whose only content is
        // the literal title Talkbox is dropped as well.
        return null
    }

    // A blank body becomes New message only after the generic check, so a payload that carries
    // only a session id still posts.
    return FcmChatPayload(
        title = title,
        body = body.ifBlank { "New message" },
        sessionId = sessionId,
        kind = kind,
        messageId = messageId
    )
}

/**
 * Trims the value and treats empty, null and 0 as absent, so " 0 " gives null and " 42 " gives 42.
 */
fun String?.normalizeField(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() && it != "null" && it != "0" }

fun firstSessionId(vararg values: String?): String? {
    for (candidate in values) {
        val normalized = candidate.normalizeField()
        if (normalized != null) return normalized
    }
    return null
}

private fun pickField(
    flat: Map<String, String>,
    nested: Map<String, String>,
    vararg keys: String
): String? {
    // Keys form the outer loop, so an earlier alias found in the nested map beats a later alias in
    // the flat map: flat message hi with nested body yo gives yo.
    for (key in keys) {
        val fromFlat = flat[key].normalizeField()
        if (fromFlat != null) return fromFlat
        val fromNested = nested[key].normalizeField()
        if (fromNested != null) return fromNested
    }
    return null
}

/**
 * Outer entries are absorbed before those of an inner data object, and putIfAbsent keeps the first
 * value seen, so {title:A,data:{title:B,kind:k}} gives title A and kind k. Text that does not
 * start with { or does not parse as an object gives an empty map.
 */
private fun parseNestedMap(raw: String?): Map<String, String> {
    val text = raw?.trim().orEmpty()
    if (!text.startsWith("{")) return emptyMap()
    val root = runCatching { payloadJson.parseToJsonElement(text).jsonObject }
        .getOrNull() ?: return emptyMap()
    val out = mutableMapOf<String, String>()
    absorbEntries(root, out)
    val nestedData = root["data"] as? JsonObject
    if (nestedData != null) absorbEntries(nestedData, out)
    return out
}

private fun absorbEntries(
    obj: kotlinx.serialization.json.JsonObject,
    out: MutableMap<String, String>
) {
    for ((key, value) in obj) {
        // JSON null is a primitive whose content is null, which normalizeField then drops; objects
        // and arrays are kept as their JSON text.
        val str = when (value) {
            is kotlinx.serialization.json.JsonPrimitive -> value.content
            else -> value.toString()
        }
        str.normalizeField()?.let { out.putIfAbsent(key, it) }
    }
}
