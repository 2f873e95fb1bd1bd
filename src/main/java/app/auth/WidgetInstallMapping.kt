package app.auth

import app.chat2.WidgetInstall
import click.sendchat.agent.data.api.dto.WidgetInstallDto
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

/** The install code the server sent, or null when it has no snippet. */
fun WidgetInstallDto.toWidgetInstall(): WidgetInstall? {
    // A missing or blank snippet drops the whole install. Every other field is optional.
    val code = snippet?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val key = widgetKey?.trim()?.takeIf { it.isNotEmpty() }
    val link = docsUrl?.trim()?.takeIf { it.startsWith("https://", true) || it.startsWith("http://", true) }
    val primitive = installed as? JsonPrimitive
    // Accepts JSON booleans, numbers and the usual yes/no strings.
    val installedFlag: Boolean? = if (primitive != null && primitive !is JsonNull) {
        if (!primitive.isString) {
            primitive.booleanOrNull ?: primitive.longOrNull?.let { it != 0L }
        } else {
            when (primitive.content.trim().lowercase(Locale.ROOT)) {
                "0", "no", "false" -> false
                "1", "yes", "true" -> true
                else -> null
            }
        }
    } else {
        null
    }
    var values: Iterable<String> = emptyList()
    val raw = allowedDomains
    // allowedDomains may be a JSON array or a single string split on commas and newlines.
    if (raw != null && raw != JsonNull) {
        if (raw is JsonArray) {
            values = raw.mapNotNull { element ->
                (element as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
            }
        } else if (raw is JsonPrimitive) {
            values = raw.content.split(',', '\n')
        }
    }
    // LinkedHashSet drops repeats while keeping first-seen order.
    val unique = LinkedHashSet(values.map { it.trim() }.filter { it.isNotEmpty() }).toList()
    return WidgetInstall(code, key, link, installedFlag, unique)
}
