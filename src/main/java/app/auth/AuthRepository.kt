package app.auth

import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.chat.model.FieldKey
import app.chat.model.SignUpErrors
import app.chat.model.SignUpInput
import app.chat.ui.ApiClientFactory
import app.mapper.toAuthSession
import app.mapper.toNotificationPrefs
import app.chat2.PresenceNormalizer
import app.realtime.ReverbConnector
import biometric.BiometricGate
import click.sendchat.agent.data.api.ApiErrorParser
import click.sendchat.agent.data.api.ApiMessageDto
import click.sendchat.agent.data.api.dto.AgentStatusRequest
import click.sendchat.agent.data.api.dto.AuthPayloadDto
import click.sendchat.agent.data.api.dto.LoginRequest
import click.sendchat.agent.data.api.dto.RegisterRequest
import click.sendchat.agent.data.api.extractErrorMessage
import click.sendchat.agent.data.model.NotificationPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import session.LocalCache
import session.SessionStore
import session.SettingsStore
import java.io.IOException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.ceil

/**
 * Coordinates sign-in, sign-up, sign-out, account deletion, the `/me` workspace refresh,
 * notification preferences and agent status.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val apiFactory: ApiClientFactory,
    val sessionStore: SessionStore,
    private val settingsStore: SettingsStore,
    private val deviceTokenRepository: DeviceTokenManager,
    private val realtimeClient: ReverbConnector,
    val biometric: BiometricGate,
    private val localCache: LocalCache,
) {
    /**
     * Serializes refreshWorkspace calls, so only one `/me` request and profile write runs at a
     * time.
     */
    private val refreshLock = Mutex()
    /**
     * Serializes updateNotificationPrefs, so two concurrent edits can't both read the same old
     * prefs and overwrite each other.
     */
    private val prefsLock = Mutex()
    /**
     * Time of the last successful auth or `/me` refresh, taken from SystemClock.elapsedRealtime so
     * wall-clock changes don't affect it; 0 means none since start or since the last logout or
     * deletion, which disables throttling in refreshMe.
     */
    @Volatile
    private var lastAuthElapsed: Long = 0L

    // ── Session / startup ────────────────────────────────────────────────

    internal suspend fun restoreSession() {
        // Without a stored session there is nothing to resume, so realtime, token sync and the
        // refresh are all skipped.
        if (!hasSession()) return
        realtimeClient.start()
        // Token sync failures are swallowed so a push-registration problem cannot block the
        // workspace refresh that follows.
        runCatching { deviceTokenRepository.syncToken() }
        refreshWorkspace()
    }

    /**
     * Returns false, before any store is touched, when the payload has a null or blank token;
     * callers turn that into a user-facing message.
     */
    private suspend fun saveSession(payload: AuthPayloadDto, emailFallback: String?): Boolean {
        val token = payload.token?.takeIf { it.isNotBlank() } ?: return false
        val session = payload.toAuthSession(emailFallback)
        // Biometric unlock is turned off before the new session is stored.
        biometric.disableBiometric()
        sessionStore.save(token, session)
        // Prefs from the login payload are saved with explicit = false, unlike the user edit in
        // updateNotificationPrefs, which passes true.
        settingsStore.saveNotificationPrefs(session.notificationPrefs, explicit = false)
        // A missing Reverb host or key only logs a warning; sign-in still succeeds and
        // realtimeClient.start runs below regardless.
        if (session.realtime?.reverbHost.isNullOrBlank() || session.realtime?.reverbKey.isNullOrBlank()) {
            Log.w("HublineReverb", "Login JSON did not include Reverb host/key; GET /me will be tried on start")
        }
        settingsStore.refreshSettings(false)
        // Stamping the time here means a refreshWorkspace call within the next 60 seconds returns
        // Throttled instead of re-fetching `/me`.
        lastAuthElapsed = SystemClock.elapsedRealtime()
        realtimeClient.start()
        runCatching { deviceTokenRepository.syncToken() }
        return true
    }

    internal fun hasSession(): Boolean = sessionStore.hasSession()

    // ── Auth / workspace ─────────────────────────────────────────────────

    internal suspend fun signIn(
        email: String,
        password: String,
        baseUrl: String,
    ): LoginOutcome {
        // warmUp runs outside the try, so anything it throws reaches the caller instead of
        // becoming a LoginError.
        settingsStore.warmUp(baseUrl)
        return try {
            val api = apiFactory.getApi(baseUrl)
            val payload = api.login(
                LoginRequest(
                    email = email.trim(),
                    password = password,
                    deviceName = deviceName(),
                ),
            )
            // The raw email, not the trimmed one, is passed as the fallback used when building the
            // session.
            if (saveSession(payload, email)) {
                SuccessResult
            } else {
                LoginError("Login succeeded but no token was returned.")
            }
        } catch (error: HttpException) {
            LoginError(
                when (error.code()) {
                    // 401 and 422 use the server's message, falling back to a fixed text only when
                    // that message is blank.
                    401, 422 -> error.extractErrorMessage().ifBlank { "Email or password was rejected." }
                    403 -> error.extractErrorMessage().ifBlank { "This account cannot use the agent app." }
                    else -> error.extractErrorMessage()
                },
            )
        } catch (error: IOException) {
            LoginError("Could not reach Hubline. Check your network and try again.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            LoginError(error.message ?: "Login failed.")
        }
    }

    /**
     * Server-side cleanup is best effort; local state is cleared even when the unregister or
     * logout calls fail.
     */
    internal suspend fun logout() {
        // Realtime is stopped first so no events arrive while the session is being torn down.
        realtimeClient.stop()
        if (sessionStore.hasSession()) {
            runCatching { deviceTokenRepository.unregisterToken() }
            runCatching { apiFactory.getApiFromSettings().logout() }
        }
        // The biometric key is deleted along with the session, so biometric unlock must be set up
        // again after the next sign-in.
        biometric.crypto.deleteKey()
        sessionStore.clear()
        // Clearing the cache is moved to the IO dispatcher because it may touch disk.
        withContext(Dispatchers.IO) { localCache.clearLocalCache() }
        // Resetting to 0 ensures the first refresh after a new sign-in is not throttled.
        lastAuthElapsed = 0L
    }

    internal suspend fun deleteAccount() {
        realtimeClient.stop()
        if (sessionStore.hasSession()) {
            runCatching { deviceTokenRepository.unregisterToken() }
            // A failed delete keeps the session: realtime and the device token come back, and the
            // failure is thrown to the caller before anything local is cleared.
            runCatching { apiFactory.getApiFromSettings().deleteAccount() }.onFailure {
                realtimeClient.start()
                runCatching { deviceTokenRepository.syncToken() }
                throw it
            }
        }
        biometric.crypto.deleteKey()
        sessionStore.clear()
        withContext(Dispatchers.IO) { localCache.clearLocalCache() }
        lastAuthElapsed = 0L
    }

    /**
     * Refresh `/me`, persist the profile, and reconcile any realtime/notification-pref change.
     * The 401/logout decision flows out of the lock so [logout] never runs while holding it.
     */
    internal suspend fun refreshWorkspace(force: Boolean = false): RefreshOutcome {
        if (!hasSession()) return RefreshOutcome.NotSignedIn
        val outcome = refreshLock.withLock { refreshMe(force) }
        when {
            // Logout takes precedence: when both flags are set, realtime is not restarted, since
            // logout has just stopped it.
            outcome.logout -> logout()
            outcome.restartRealtime -> realtimeClient.start()
        }
        return outcome.result
    }

    private suspend fun refreshMe(force: Boolean): MeRefreshOutcome {
        // Skip the request when the session was refreshed less than a minute ago.
        val nowElapsed = SystemClock.elapsedRealtime()
        // Example: lastAuthElapsed 100000 and now 130000 give 30000 ms, under 60000, so the
        // request is skipped; force = true or a stamp of 0 always fetches.
        if (!force && lastAuthElapsed > 0L && nowElapsed - lastAuthElapsed < 60_000L) {
            return MeRefreshOutcome(RefreshOutcome.Throttled)
        }

        // The profile is captured before the request so its realtime config can be compared with
        // the fresh one afterwards.
        val previous = sessionStore.profile()
        return try {
            val payload = apiFactory.getApiFromSettings().me()
            val session = payload.toAuthSession(previous?.email)
            // The session is written back under the existing token; if the token has disappeared
            // meanwhile, the profile is not saved but the prefs below are still applied.
            sessionStore.token()?.let { sessionStore.save(it, session) }
            settingsStore.applyNotificationPrefs(session.notificationPrefs)
            lastAuthElapsed = SystemClock.elapsedRealtime()
            // A changed realtime config is only flagged here; refreshWorkspace restarts realtime
            // after the lock is released.
            val restart = session.realtime != previous?.realtime
            MeRefreshOutcome(ProfileUpdated(session), restartRealtime = restart)
        } catch (error: HttpException) {
            if (error.code() == 401) {
                // Only 401 ends the session; other HTTP codes leave it intact and report an error.
                MeRefreshOutcome(RefreshOutcome.SignedOut, logout = true)
            } else {
                MeRefreshOutcome(ReplyError(error.extractErrorMessage()))
            }
        } catch (error: IOException) {
            MeRefreshOutcome(ReplyError("Could not refresh your workspace. Check the network."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            MeRefreshOutcome(ReplyError(error.message ?: "Could not refresh your workspace."))
        }
    }

    // ── Sign up ──────────────────────────────────────────────────────────

    internal suspend fun signUp(form: SignUpInput, baseUrl: String): SignUpOutcome {
        settingsStore.warmUp(baseUrl)
        // The email is trimmed and lowercased once, so the request and the session fallback use
        // the same value.
        val sentEmail = form.email.trim().lowercase()
        return try {
            val api = apiFactory.getApi(baseUrl)
            val payload = api.register(
                RegisterRequest(
                    name = form.name.trim(),
                    email = sentEmail,
                    password = form.password,
                    passwordConfirmation = form.passwordConfirmation,
                    workspaceName = form.workspaceName.trim(),
                    deviceName = deviceName(),
                ),
            )
            if (saveSession(payload, sentEmail)) {
                SignedUp
            } else {
                // An account may exist even without a token, so the user is told to sign in rather
                // than to retry sign-up.
                FailedState(
                    SignUpErrors(general = "Your account was created. Sign in with your new email and password."),
                )
            }
        } catch (error: HttpException) {
            FailedState(error.toSignUpErrors())
        } catch (error: IOException) {
            FailedState(SignUpErrors(general = "Could not reach Hubline. Check your network and try again."))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            FailedState(SignUpErrors(general = error.message ?: "Sign up failed. Try again."))
        }
    }

    /**
     * Map a registration failure to per-field errors (422 `errors` object), a friendly
     * 429 message from `Retry-After`, or a generic 5xx / structured-`message` fallback.
     */
    private fun HttpException.toSignUpErrors(): SignUpErrors {
        // The error body is read inside runCatching, so a read failure yields null and the
        // fallbacks below apply.
        val rawBody = runCatching { response()?.errorBody()?.string() }.getOrNull()
        val retryAfterHeader = response()?.headers()?.get("Retry-After")
        val now = System.currentTimeMillis()
        val parsed = rawBody?.takeIf { it.isNotBlank() }?.let { body ->
            runCatching { ApiErrorParser.json.decodeFromString(ApiMessageDto.serializer(), body) }.getOrNull()
        }
        val structured = parsed?.message?.trim()?.takeIf { it.isNotEmpty() }
        return when (code()) {
            429 -> {
                val retry = retryAfterHeader?.trim()?.takeIf { it.isNotEmpty() }
                val seconds = when {
                    retry == null -> null
                    // A numeric Retry-After is taken as seconds, with negatives clamped to 0; "5"
                    // gives 5.
                    retry.toLongOrNull() != null -> retry.toLong().coerceAtLeast(0)
                    else -> runCatching {
                        // Otherwise it is parsed as an HTTP date. A date 2.3 s ahead rounds up to
                        // 3; a past date clamps to 0.
                        ZonedDateTime.parse(retry, DateTimeFormatter.RFC_1123_DATE_TIME)
                    }.getOrNull()?.let { at ->
                        ceil((at.toInstant().toEpochMilli() - now) / 1_000.0).toLong().coerceAtLeast(0)
                    }
                }
                // Zero or unknown seconds use the generic "a moment" text; exactly 1 uses the
                // singular form.
                val general = if (seconds != null && seconds > 0) {
                    "Too many attempts, try again in ${if (seconds == 1L) "1 second" else "$seconds seconds"}."
                } else {
                    "Too many attempts, try again in a moment."
                }
                SignUpErrors(general = general)
            }

            422 -> {
                val fields = mutableMapOf<FieldKey, String>()
                var extraGeneral: String? = null
                // For each key, the first non-blank message is used; a key with only blank
                // messages is skipped.
                parsed?.errors?.forEach { (key, messages) ->
                    val first = messages.firstOrNull { it.isNotBlank() } ?: return@forEach
                    val field = FieldKey.entries.firstOrNull { it.wireName == key }
                    // Known field keys keep their first message via putIfAbsent; the first unknown
                    // key's message becomes the general error, and later unknown keys are dropped.
                    if (field != null) fields.putIfAbsent(field, first) else if (extraGeneral == null) extraGeneral = first
                }
                // The server's top-level message or a fixed text is used only when no field or
                // unknown-key message was found; otherwise general is the unknown-key message or
                // null.
                val general = if (fields.isEmpty() && extraGeneral == null) {
                    structured ?: "Please check your details and try again."
                } else {
                    extraGeneral
                }
                SignUpErrors(general = general, fieldErrors = fields)
            }

            404, 405 -> SignUpErrors(
                general = "Sign up isn't available in the app yet. Create your account at hubline.example.",
            )

            in 500..599 -> SignUpErrors(general = "Hubline is having trouble right now. Try again in a minute.")
            else -> SignUpErrors(general = structured ?: "Sign up failed (HTTP ${code()}). Try again.")
        }
    }

    // ── Notification preferences / agent status ──────────────────────────

    internal suspend fun updateNotificationPrefs(transform: (NotificationPrefs) -> NotificationPrefs): NotificationPrefsOutcome {
        return prefsLock.withLock {
            val current = settingsStore.profileFlow.first()
            // The caller's transform is applied to the current prefs from profileFlow, and the
            // result is passed through sanitized before anything is stored.
            val updated = transform(current.notificationPrefs).sanitized()
            // The edit is saved locally first with explicit = true, so it survives even if the
            // server call below fails.
            settingsStore.saveNotificationPrefs(updated, explicit = true)
            sessionStore.profile()?.let { profile ->
                val next = profile.copy(notificationPrefs = updated)
                sessionStore.token()?.let { sessionStore.save(it, next) }
            }
            // Without a session, the change stays on the device and no request is made.
            if (!hasSession()) return@withLock SampleSaved

            try {
                val response = apiFactory.getApiFromSettings().saveNotificationPrefs(updated.toWrite())
                // The server response is converted with the local update as the base.
                val saved = response.toNotificationPrefs(updated)
                settingsStore.saveNotificationPrefs(saved, explicit = false)
                sessionStore.profile()?.let { profile ->
                    val next = profile.copy(notificationPrefs = saved)
                    sessionStore.token()?.let { sessionStore.save(it, next) }
                }
                SavedState(saved)
            } catch (error: HttpException) {
                if (error.code() == 404 || error.code() == 405) {
                    // 404 or 405 means the endpoint isn't available; the local save made above is
                    // kept and SavedOnDevice is reported.
                    SavedOnDevice
                } else {
                    ErrorResult(error.extractErrorMessage())
                }
            } catch (error: IOException) {
                // On a network error the local change is left in place, but the caller gets an
                // error.
                ErrorResult("Could not save notification preferences. Check the network.")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Other exceptions re-save the local value with explicit = false and report it as
                // saved.
                settingsStore.saveNotificationPrefs(updated, explicit = false)
                SavedState(updated)
            }
        }
    }

    internal suspend fun setAgentStatus(status: String): AgentStatusOutcome {
        // Unrecognized status strings are rejected before any state changes.
        val target = PresenceNormalizer.normalize(status)
            ?: return AgentStatusOutcome.ReplyError("Unknown status.")
        val before = sessionStore.profile()
            ?: return AgentStatusOutcome.ReplyError("Sign in first.")

        // The new availability is written optimistically, so the profile shows it before the
        // server answers.
        val optimistic = before.copy(availability = target)
        sessionStore.token()?.let { sessionStore.save(it, optimistic) }
        if (!hasSession()) return AgentStatusOutcome.Saved(target)

        return try {
            val response = apiFactory.getApiFromSettings().setAgentStatus(AgentStatusRequest(availability = target))
            // The server's reply wins when it normalizes; otherwise the requested value is kept.
            val confirmed = PresenceNormalizer.normalize(response.availability) ?: target
            sessionStore.profile()?.let { profile ->
                val next = profile.copy(availability = confirmed)
                sessionStore.token()?.let { sessionStore.save(it, next) }
            }
            AgentStatusOutcome.Saved(confirmed)
        } catch (error: HttpException) {
            val unsupported = error.code() == 404 || error.code() == 405
            sessionStore.profile()?.let { profile ->
                val next = profile.copy(availability = if (unsupported) null else before.availability)
                sessionStore.token()?.let { sessionStore.save(it, next) }
            }
            if (unsupported) AgentStatusOutcome.Unsupported else AgentStatusOutcome.ReplyError(error.extractErrorMessage())
        } catch (error: IOException) {
            sessionStore.profile()?.let { profile ->
                val next = profile.copy(availability = before.availability)
                sessionStore.token()?.let { sessionStore.save(it, next) }
            }
            AgentStatusOutcome.ReplyError("Could not change your status. Check the network.")
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Unexpected exceptions leave the optimistic value stored and report it as saved.
            AgentStatusOutcome.Saved(target)
        }
    }

    companion object {
        fun deviceName(): String {
            // Example: manufacturer "Google" and model "Pixel 7" give "Google Pixel 7"; if both
            // are empty, the trimmed result is blank and the fixed fallback is used.
            val value = "${Build.MANUFACTURER.orEmpty()} ${Build.MODEL.orEmpty()}".trim()
            // The name is capped at 120 characters.
            return value.ifBlank { "hubline-android" }.take(120)
        }
    }
}
