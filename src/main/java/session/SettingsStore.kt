package session

import android.content.Context
import android.content.SharedPreferences
import app.normalizeBaseUrl
import app.realtime.ReverbConnector
import app.settings.AppSettings
import click.sendchat.agent.data.model.NotificationPrefs
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import settings.ThemeMode

/** The realtime connection as the settings screen shows it. */
data class RealtimeDisplay(val status: String, val detail: String)

/**
 * App settings kept in SharedPreferences: API base URL, mobile push opt-in, theme and
 * notification preferences. [settings] emits every change.
 */
@Singleton
class SettingsStore @Inject constructor(
    @ApplicationContext context: Context,
    private val json: Json,
    private val realtimeClient: Lazy<ReverbConnector>,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("sendchat_settings", Context.MODE_PRIVATE)

    private val _settings = MutableStateFlow(read())
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()
    val profile: StateFlow<AppSettings> get() = settings
    val profileFlow: StateFlow<AppSettings> get() = settings
    val notificationPrefs: Flow<NotificationPrefs> = observe { it.notificationPrefs }

    val realtimeDisplay: Flow<RealtimeDisplay> = flow {
        emitAll(
            realtimeClient.get().state.map {
                RealtimeDisplay(it.state.name, it.lastError ?: it.note.orEmpty())
            },
        )
    }

    fun <T> observe(selector: (AppSettings) -> T): Flow<T> = settings.map(selector).distinctUntilChanged()

    /** Points the app at the API it signs in to. */
    fun warmUp(baseUrl: String) = setApiBaseUrl(baseUrl)

    fun setApiBaseUrl(url: String) {
        prefs.edit().putString("api_base_url", url.normalizeBaseUrl()).apply()
        publish()
    }

    fun setThemeMode(mode: ThemeMode) {
        prefs.edit().putString("theme", mode.name).apply()
        publish()
    }

    fun setPushEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("push_mobile_enabled", enabled).apply()
        publish()
    }

    fun setNotificationsEnabled(enabled: Boolean) = setPushEnabled(enabled)

    /** Mobile push is on: the nav host asks for the notification permission only then. */
    fun isEnabled(): Boolean = settings.value.pushMobileEnabled

    /** [explicit] marks a local choice not yet confirmed by the server. */
    fun saveNotificationPrefs(prefs: NotificationPrefs, explicit: Boolean) {
        this.prefs.edit()
            .putString("notification_prefs", json.encodeToString(NotificationPrefs.serializer(), prefs))
            .putBoolean("notification_prefs_explicit", explicit)
            .apply()
        publish()
    }

    /** Takes the server's preferences unless a local choice is still waiting to be saved. */
    fun applyNotificationPrefs(prefs: NotificationPrefs) {
        if (this.prefs.getBoolean("notification_prefs_explicit", false)) return
        saveNotificationPrefs(prefs, explicit = false)
    }

    /** Re-reads the stored settings and emits them. */
    fun refreshSettings(force: Boolean) {
        publish()
    }

    /** True the first time it is asked for an account, false after that. */
    fun shouldShowWidgetOnboarding(accountKey: String?): Boolean {
        if (accountKey == null) return true
        val shown = prefs.getStringSet("widget_onboarding_shown", emptySet()).orEmpty()
        if (accountKey in shown) return false
        prefs.edit().putStringSet("widget_onboarding_shown", shown + accountKey).apply()
        return true
    }

    private fun publish() {
        _settings.value = read()
    }

    private fun read(): AppSettings = AppSettings(
        apiBaseUrl = prefs.getString("api_base_url", null) ?: "".normalizeBaseUrl(),
        pushMobileEnabled = prefs.getBoolean("push_mobile_enabled", true),
        theme = prefs.getString("theme", null)
            ?.let { name -> ThemeMode.entries.firstOrNull { it.name == name } }
            ?: ThemeMode.AUTO,
        notificationPrefs = prefs.getString("notification_prefs", null)
            ?.let { runCatching { json.decodeFromString(NotificationPrefs.serializer(), it) }.getOrNull() }
            ?: NotificationPrefs(),
    )
}
