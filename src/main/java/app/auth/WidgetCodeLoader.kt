package app.auth

import app.chat.ui.ApiClientFactory
import click.sendchat.agent.data.api.ApiErrorParser
import click.sendchat.agent.data.api.ApiMessageDto
import java.io.IOException
import java.util.concurrent.CancellationException
import session.SessionStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads the tenant's widget install snippet and maps the result onto a [WidgetState].
 *
 * On a 401 this forces a workspace refresh ([AuthRepository.refreshWorkspace]) and then reports
 * [SessionExpiredState] so the view can surface a sign-in prompt.
 */
@Singleton
class WidgetCodeLoader @Inject constructor(
        private val apiFactory: ApiClientFactory,
        private val sessionStore: SessionStore,
        private val authRepository: AuthRepository,
) {

    /** Exceptions other than cancellation become a [WidgetState] the caller renders. */
    suspend fun loadWidgetCode(): WidgetState {
        val result: WidgetState = runCatching {
            val dto = apiFactory.getApiFromSettings().getWidgetInstall()
            val install = dto.toWidgetInstall()
                    ?: return@runCatching NotAvailableState
            LoadedState(install)
        }.getOrElse { throwable ->
            when (throwable) {
                is CancellationException -> throw throwable
                is retrofit2.HttpException -> httpErrorState(throwable)
                is IOException -> ErrorState(
                        "Couldn't load your widget code. Check your connection and try again.",
                )
                // Throwables that aren't Exceptions are rethrown; only Exceptions become an
                // ErrorState.
                !is Exception -> throw throwable
                else -> ErrorState("Couldn't read the widget code from the server. Try again.")
            }
        }

        // Only a 401 from httpErrorState produces SessionExpiredState, so only that path forces a
        // refresh.
        if (result == SessionExpiredState) {
            // Best-effort: the result is reported as unauthorized whether or not the refresh succeeds.
            runCatching { authRepository.refreshWorkspace(force = true) }
        }
        return result
    }

    private fun httpErrorState(error: retrofit2.HttpException): WidgetState {
        val code = error.code()
        // An unreadable or unparseable body yields null, falling back to the code-based messages
        // below.
        val detailed = error.response()?.errorBody()?.let { body ->
            runCatching { body.string() }.getOrNull()?.let { payload -> parseErrorMessage(payload) }
        }
        // Order matters: 401 wins over any server message, and a server message wins over the 403
        // and generic texts.
        return when {
            code == 401 -> SessionExpiredState
            // A 404 without a server message is not reported as an error.
            code == 404 && detailed == null -> NotAvailableState
            detailed != null -> ErrorState(detailed)
            code == 403 -> ErrorState("This account can't view the widget code.")
            else -> ErrorState("Couldn't load your widget code (HTTP $code). Try again.")
        }
    }

    /**
     * Returns the trimmed message if non-empty, otherwise the first non-blank errors value; null
     * for blank or undecodable payloads.
     */
    private fun parseErrorMessage(payload: String): String? {
        if (payload.isBlank()) return null
        val parsed = runCatching {
            ApiErrorParser.json.decodeFromString(ApiMessageDto.serializer(), payload)
        }.getOrNull() ?: return null
        parsed.message?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        return parsed.errors?.values?.flatten()?.firstOrNull { it.isNotBlank() }
    }
}
