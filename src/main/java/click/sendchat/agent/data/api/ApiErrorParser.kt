package click.sendchat.agent.data.api

import kotlinx.serialization.json.Json
import retrofit2.HttpException

/** Extract a human-readable message from a failed API call (`{message, errors:{field:[…]}}`). */
object ApiErrorParser {
    val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    fun extractErrorMessage(error: HttpException): String {
        // A missing or unreadable body becomes "", which fails to decode and falls through to the
        // HTTP code.
        val raw = runCatching { error.response()?.errorBody()?.string() ?: "" }.getOrDefault("")
        val parsed = runCatching { json.decodeFromString(ApiMessageDto.serializer(), raw) }.getOrNull()
        val validation = parsed?.errors?.values?.flatten()?.firstOrNull()
        // Order: a non-blank message, then the first validation error, e.g.
        // {"errors":{"email":["taken"]}} gives "taken".
        return parsed?.message?.takeIf { it.isNotBlank() }
            ?: validation
            ?: "Request failed (HTTP ${error.code()})"
    }
}

/** retrofit2's HTTP failure under the name some callers catch. */
typealias HttpErrorException = HttpException

/** [ApiErrorParser.extractErrorMessage] as an extension on the failure. */
fun HttpException.extractErrorMessage(): String = ApiErrorParser.extractErrorMessage(this)
