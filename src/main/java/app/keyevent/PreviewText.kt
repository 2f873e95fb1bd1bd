package app.keyevent

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Preview text helpers for inbox rows. */
object PreviewText {
    /** Trimmed text, or null when nothing is left. */
    fun normalize(text: String?): String? = text?.trim()?.takeIf { it.isNotEmpty() }

    /** The primitive value under [key], or null when it is absent, null or not a primitive. */
    fun field(obj: JsonObject, key: String): String? = (obj[key] as? JsonPrimitive)?.contentOrNull
}
