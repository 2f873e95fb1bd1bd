package click.sendchat.agent.data.realtime

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/** Loose readers for realtime payloads, whose shape varies by server version. */
object RealtimeJsonParser {

    /** A payload sent as a JSON string holding JSON is unwrapped one level; anything else is returned as is. */
    fun unwrapJson(json: Json, data: String): String {
        val trimmed = data.trim()
        if (!trimmed.startsWith("\"")) return data
        val inner = runCatching { json.parseToJsonElement(trimmed) as? JsonPrimitive }.getOrNull()
        return if (inner != null && inner.isString) inner.content else data
    }

    /** Matches "X", ".X", "App\Events\X", "App.Events.X" and "client-X". */
    fun isEvent(eventName: String, name: String): Boolean =
        eventName.substringAfterLast('\\').substringAfterLast('.').removePrefix("client-") == name

    fun isVisitorSender(sender: String?): Boolean = sender?.trim()?.equals("visitor", ignoreCase = true) == true

    /** Only a visitor's draft is shown to the agent. */
    fun allowsDraft(role: String?): Boolean = isVisitorSender(role)

    /** Blank values and JSON null count as absent; numbers come back as their text. */
    fun stringField(obj: JsonObject?, key: String): String? {
        val value = obj?.get(key) as? JsonPrimitive ?: return null
        if (!value.isString && value.content == "null") return null
        return value.content.trim().takeIf { it.isNotEmpty() }
    }

    fun booleanField(obj: JsonObject?, key: String): Boolean? {
        val value = obj?.get(key) as? JsonPrimitive ?: return null
        return value.booleanOrNull ?: value.intOrNull?.let { it != 0 }
    }

    fun doubleField(obj: JsonObject?, key: String): Double? = (obj?.get(key) as? JsonPrimitive)?.doubleOrNull

    /** The draft text as sent, untrimmed. */
    fun extractDraft(obj: JsonObject?): String? {
        val value = obj?.get("draft") as? JsonPrimitive ?: return null
        return if (value.isString) value.content else null
    }

    /** Ids match when equal as text or when both parse to the same Long, so "007" matches "7". */
    fun sameId(left: String?, right: String?): Boolean {
        if (left == null || right == null) return false
        if (left.trim() == right.trim()) return true
        val l = left.trim().toLongOrNull() ?: return false
        return l == right.trim().toLongOrNull()
    }

    fun sameSession(left: String?, right: String?): Boolean = sameId(left, right)
}
