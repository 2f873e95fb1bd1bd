package app.auth

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

// The inbox and search responses' id-keyed objects, read into maps keyed by session id.

/** `{"12": 3, ...}` -> session id to unread count; keys or values that are not numbers are skipped. */
fun JsonElement?.toIntMap(): Map<Long, Int> {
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
        val ids = (value as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.longOrNull }?.toSet() ?: return@mapNotNull null
        id to ids
    }.toMap()
}
