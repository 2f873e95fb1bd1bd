package app.chat.ui

import app.normalizeBaseUrl
import click.sendchat.agent.data.api.SendchatApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import session.SessionStore
import session.SettingsStore
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds the [SendchatApi] client: Retrofit over one OkHttp client that sends the session's Bearer
 * token, against the API base URL from the settings (normalized, with a trailing slash) or one
 * handed in. The client for the last base URL is kept.
 */
@Singleton
class ApiClientFactory @Inject constructor(
    private val sessionStore: SessionStore,
    private val settingsStore: SettingsStore,
    private val json: Json,
) {
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().header("Accept", "application/json")
            // The token is read at call time, so a sign-in or sign-out applies to the next call.
            sessionStore.token()?.takeIf { it.isNotBlank() }?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }
        .build()
    }

    @Volatile
    private var cached: Pair<String, SendchatApi>? = null

    /** The API at [baseUrl]. */
    fun getApi(baseUrl: String): SendchatApi {
        val url = baseUrl.normalizeBaseUrl()
        cached?.let { (cachedUrl, api) -> if (cachedUrl == url) return api }
        val api = Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(SendchatApi::class.java)
        cached = url to api
        return api
    }

    /** The API at the base URL the settings hold. */
    fun getApiFromSettings(): SendchatApi = getApi(settingsStore.settings.value.apiBaseUrl)

    fun getApi(): SendchatApi = getApiFromSettings()

    fun api(): SendchatApi = getApiFromSettings()

    fun fromStore(): SendchatApi = getApiFromSettings()

    companion object {
        fun getApiFromSettings(factory: ApiClientFactory): SendchatApi = factory.getApiFromSettings()
    }
}
