/*
 * Keeps one websocket client to a Reverb server, speaking the Pusher protocol, and publishes its
 * traffic as three SharedFlows of chat messages, notifications and typing events, with a StateFlow
 * status alongside. start either connects straight from the stored session's realtime config or
 * hands off to refreshProfileAndConnect when the host or key is missing. connect resolves the
 * endpoint, then either reuses the current client or tears it down and builds a new one.
 * RealtimeConnectionListener, ReverbChannelListener and NetworkChangeCallback receive this
 * connector and can reach its internal client, config, channel and subscription fields. connect
 * and stop change those fields under lock, and stop bumps a counter so that a connect queued by an
 * earlier start is skipped.
 */
package app.realtime

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.auth.AuthRepository
import app.chat2.ChatMessage
import click.sendchat.agent.data.model.RealtimeConfig
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.connection.ConnectionState
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import session.SessionStore
import session.SettingsStore
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Connects to a Reverb server through the Pusher client.
 *
 * Host and key come from the session's realtime config, refreshed from GET /me when missing.
 */
@Singleton
class ReverbConnector @Inject constructor(
    @ApplicationContext private val appContext: Context,
    internal val sessionStore: SessionStore,
    private val settingsStore: SettingsStore,
    internal val json: Json,
    internal val authRepository: dagger.Lazy<AuthRepository>,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. IO suits
     * refreshProfileAndConnect, which does network work and may reach runBlocking in connect.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Monitor that connect and stop hold while they swap the client, resolved config, key,
     * notification channel and attempt counter.
     */
    internal val lock = Any()

    /**
     * Each flow buffers up to 64 events that collectors have not yet taken before an emit suspends
     * or tryEmit fails; with no collectors and no replay, emitted events are dropped.
     */
    internal val _messages = MutableSharedFlow<ChatMessage>(extraBufferCapacity = 64)
    val messages: SharedFlow<ChatMessage> = _messages.asSharedFlow()

    internal val _notifications = MutableSharedFlow<AgentNotificationEvent>(extraBufferCapacity = 64)
    val notifications: SharedFlow<AgentNotificationEvent> = _notifications.asSharedFlow()

    internal val _typing = MutableSharedFlow<TypingEvent>(extraBufferCapacity = 64)
    val typing: SharedFlow<TypingEvent> = _typing.asSharedFlow()

    /**
     * Starts Disconnected with useTls true, the same value emitState uses when no config is known.
     */
    private val _state = MutableStateFlow(
        RealtimeStatus(
            state = RealtimeConnectionState.Disconnected,
            host = null,
            port = null,
            useTls = true,
            channel = null,
            lastError = null,
            note = null,
        ),
    )
    val state: StateFlow<RealtimeStatus> = _state.asStateFlow()

    /**
     * Null means there is no live client; teardown clears it before disconnecting the old one.
     */
    internal var pusher: Pusher? = null
    /**
     * Key the current client was built with; a differing key forces a new client in connect.
     */
    private var appKey: String? = null
    internal var activeConfig: ResolvedRealtimeConnection? = null
    /**
     * Only overwritten when a resolution yields a workspace channel, so a resolution without one
     * keeps the earlier name until stop clears it.
     */
    internal var notificationChannel: String? = null

    /**
     * Chat session to join once the socket is connected; stop clears it, and it is volatile
     * because it is read and written from more than one thread.
     */
    @Volatile
    internal var sessionId: String? = null
    private var networkCallback: NetworkChangeCallback? = null
    /**
     * stop resets this to zero under lock.
     */
    internal var attempts = 0
    /** Counts stop() calls, so a connect that start() launched before a stop does not run after it. */
    @Volatile
    internal var stops = 0

    /**
     * Replaces the whole status each time, so lastError and note fall back to null unless passed;
     * stop passes the current lastError to keep it.
     */
    internal fun emitState(
        state: RealtimeConnectionState,
        config: ResolvedRealtimeConnection? = activeConfig,
        channel: String? = notificationChannel,
        lastError: String? = null,
        note: String? = null,
    ) {
        _state.update {
            RealtimeStatus(
                state = state,
                host = config?.host,
                port = config?.port,
                useTls = config?.useTls ?: true,
                channel = channel,
                lastError = lastError,
                note = note,
            )
        }
    }

    fun start() {
        if (!sessionStore.isLoggedIn()) {
            emitState(RealtimeConnectionState.Disabled, note = "not logged in")
            return
        }
        // Registered before the session is loaded, so a logged-in user with no stored session
        // keeps the callback but sees no state change.
        registerNetworkCallback()
        val session = sessionStore.loadSession() ?: return
        val realtime = session.realtime
        val hasCredentials = realtime != null &&
            !realtime.reverbKey.isNullOrBlank() &&
            !realtime.reverbHost.isNullOrBlank()

        // With credentials present, this connects on the IO scope, so connect's runBlocking never
        // blocks the caller's (main) thread.
        if (hasCredentials) {
            // If stop() runs before the launched coroutine starts, stops no longer equals this
            // snapshot and connect is skipped.
            val stopsAtStart = stops
            scope.launch { if (stops == stopsAtStart) connect(realtime!!, session.workspaceId) }
            return
        }

        Log.w("AgentReverb", "Session is missing Reverb host/key; refreshing from GET /me")
        emitState(RealtimeConnectionState.Connecting, note = "fetching GET /me realtime config")
        // Status stays Connecting until refreshProfileAndConnect moves it on.
        scope.launch { refreshProfileAndConnect(this@ReverbConnector) }
    }

    fun stop() {
        // Cleared first, so a reconnect racing with stop finds no chat session to subscribe to.
        sessionId = null
        stops++
        networkCallback?.let { cb ->
            networkCallback = null
            val cm = appContext.getSystemService(ConnectivityManager::class.java)
            // unregisterNetworkCallback throws for a callback that is not registered, so any
            // failure here is ignored.
            runCatching { cm?.unregisterNetworkCallback(cb) }
        }
        synchronized(lock) {
            teardown()
            notificationChannel = null
            activeConfig = null
            appKey = null
            attempts = 0
        }
        // Every field except lastError is reset; the error from before the stop stays visible.
        emitState(RealtimeConnectionState.Disconnected, lastError = _state.value.lastError)
    }

    fun connect(config: RealtimeConfig, workspaceId: Long?) {
        // A blank key returns quietly without touching the status.
        val appKey = config.reverbKey?.trim().orEmpty()
        if (appKey.isEmpty()) {
            return
        }

        // Blocks the calling thread until the settings flow yields its first apiBaseUrl, which is
        // why start calls this from the IO scope.
        val apiBaseUrl = runBlocking { settingsStore.observe { it.apiBaseUrl }.first() }
        val resolved = resolveRealtimeConnection(
            config = config,
            workspaceId = workspaceId,
            apiBaseUrl = apiBaseUrl,
            isEmulator = isEmulatorDevice(),
        ) ?: run {
            Log.w("AgentReverb", "Cannot resolve Reverb connection from realtime payload")
            emitState(
                RealtimeConnectionState.Disconnected,
                lastError = "Cannot resolve Reverb host/key from login payload",
            )
            return
        }

        synchronized(lock) {
            // The existing client is reused only when the key, host, port, TLS flag and auth URL
            // all match the new resolution.
            val reuseClient = pusher != null &&
                this.appKey == appKey &&
                activeConfig?.let {
                    it.host == resolved.host &&
                        it.port == resolved.port &&
                        it.useTls == resolved.useTls &&
                        it.authUrl == resolved.authUrl
                } == true

            resolved.workspaceChannel?.let { notificationChannel = it }

            if (reuseClient) {
                // DISCONNECTED reopens the same client and CONNECTED re-runs both subscriptions,
                // which return early for channels already in subscribedChannels; any other state
                // leaves the client alone.
                when (pusher?.connection?.state) {
                    ConnectionState.DISCONNECTED -> {
                        Log.i("AgentReverb", "Reconnecting Reverb socket")
                        emitState(RealtimeConnectionState.Connecting, config = resolved, note = resolved.note)
                        pusher?.connect(RealtimeConnectionListener(this), ConnectionState.ALL)
                    }
                    ConnectionState.CONNECTED -> {
                        notificationChannel?.let { subscribeToNotifications(it) }
                        sessionId?.let { subscribeToChat(it) }
                    }
                    else -> {}
                }
                return
            }

            // A config change drops the old client together with its channel subscriptions before
            // the replacement is built.
            teardown()
            activeConfig = resolved
            this.appKey = appKey

            val channelAuthorizer = ReverbChannelAuthorizer(
                sessionStore = sessionStore,
                authEndpoint = { resolved.authUrl },
                failureHandler = { message -> emitState(_state.value.state, config = resolved, lastError = message, note = resolved.note) },
            )

            val options = PusherOptions().apply {
                setHost(resolved.host)
                setUseTLS(resolved.useTls)
                // The port goes into the wss or ws setting that matches the chosen transport.
                if (resolved.useTls) setWssPort(resolved.port) else setWsPort(resolved.port)
                setChannelAuthorizer(channelAuthorizer)
                // Reconnection retries without limit, with gaps of up to 30 seconds; the activity
                // timeout is 30,000 ms.
                setMaxReconnectionAttempts(Int.MAX_VALUE)
                setMaxReconnectGapInSeconds(30)
                setActivityTimeout(30_000)
            }

            pusher = Pusher(appKey, options)
            if (resolved.hostRewritten) {
                Log.i(
                    "AgentReverb",
                    resolved.note ?: "Rewrote Reverb host ${resolved.originalHost} → ${resolved.host}",
                )
            }
            Log.i(
                "AgentReverb",
                "Connecting Reverb ${resolved.host}:${resolved.port} tls=${resolved.useTls} auth=${resolved.authUrl} channel=${resolved.workspaceChannel}",
            )
            emitState(RealtimeConnectionState.Connecting, config = resolved, note = resolved.note)
            // ConnectionState.ALL makes the listener receive every state change.
            pusher?.connect(RealtimeConnectionListener(this), ConnectionState.ALL)
        }
    }

    /** Returns null when the payload has no usable host or key. */
    private fun resolveRealtimeConnection(
        config: RealtimeConfig,
        workspaceId: Long?,
        apiBaseUrl: String,
        isEmulator: Boolean,
    ): ResolvedRealtimeConnection? {
        // Returns null when the normalized host is empty or the key is null or blank.
        val originalHost = normalizeHost(config.reverbHost ?: "")
        val key = config.reverbKey
        if (originalHost.isEmpty() || key == null || key.isBlank()) {
            return null
        }

        // The API origin comes from apiBaseUrl, or from the auth endpoint when apiBaseUrl does not
        // parse.
        var apiUri = toUri(apiBaseUrl)
        val authEndpoint = config.authEndpoint
        if (apiUri == null) {
            apiUri = toUri(authEndpoint)
        }
        val apiHost = apiUri?.host?.let { normalizeHost(it) } ?: ""
        val apiUsesTls = apiUri?.scheme.equals("https", ignoreCase = true) ||
            apiUri?.scheme.equals("wss", ignoreCase = true)
        // An explicit port above zero wins; otherwise https or wss gives 443, http gives 80, and
        // any other scheme gives null.
        val apiPort: Int? = apiUri?.port?.takeIf { it > 0 } ?: when {
            apiUsesTls -> 443
            apiUri?.scheme.equals("http", ignoreCase = true) -> 80
            else -> null
        }

        // The emulator reaches the host machine's loopback through 10.0.2.2.
        var host = if (isEmulator) {
            // Compared case-insensitively after normalizing, so "LOCALHOST" also maps to 10.0.2.2.
            when (normalizeHost(originalHost).lowercase(Locale.ROOT)) {
                "localhost", "::1", "0.0.0.0", "127.0.0.1" -> "10.0.2.2"
                else -> originalHost
            }
        } else {
            originalHost
        }

        val scheme = config.reverbScheme?.trim()?.lowercase(Locale.ROOT).orEmpty()
        // A missing or empty scheme means TLS; for example, reverbScheme "http" with no reverbPort
        // gives plain on port 80, while no scheme and no port gives TLS on port 443.
        var useTls = scheme == "https" || scheme == "wss" || scheme.isEmpty()
        var port = config.reverbPort?.takeIf { it > 0 } ?: if (useTls) 443 else 80

        var hostRewritten = false
        var note: String? = null
        if (!(isEmulator && host == "10.0.2.2" && isLoopbackHost(originalHost)) &&
            apiHost.isNotEmpty() &&
            !host.equals(apiHost, ignoreCase = true) &&
            shouldRewriteHost(host, apiHost)
        ) {
            val candidate = normalizeHost(host)
            // The reason comes from the first check that matches, in the order listed.
            val reason = when {
                isLoopbackHost(candidate) -> "loopback"
                isTunnelHost(candidate) -> "dev tunnel"
                isPrivateIpv4Address(candidate) -> "private IP"
                isLocalHostname(candidate) -> "private hostname"
                else -> "unreachable from this device"
            }
            // One branch takes the API's transport and port as well as its host; the other keeps
            // the payload's port and transport and changes only the host.
            if (apiUsesTls && !(useTls && port !in devPorts)) {
                // Adopt the API's transport and port along with its host.
                useTls = apiUsesTls || useTls
                port = apiPort ?: if (useTls) 443 else 80
                val transport = if (useTls) "tls" else "plain"
                note = "rewrote unusable Reverb host $originalHost → $apiHost:$port ($transport; $reason)"
            } else {
                val transport = if (useTls) "tls" else "plain"
                note = "rewrote unusable Reverb host $originalHost → $apiHost ($reason); kept port $port $transport from payload"
            }
            host = apiHost
            hostRewritten = true
        }

        val authEndpointValue = authEndpoint?.trim().orEmpty()
        var authUrl = rewriteForEmulator(
            authEndpointValue.ifEmpty { apiBaseUrl.trimEnd('/') + "/broadcasting/auth" },
            isEmulator,
        )
        val authUri = toUri(authUrl)
        if (authUri != null) {
            val authHost = authUri.host?.let { normalizeHost(it) } ?: ""
            val baseUri = toUri(apiBaseUrl)
            val baseHost = baseUri?.host?.let { normalizeHost(it) } ?: ""
            // The auth URL is rebuilt only when both hosts parse and shouldRewriteHost says the
            // auth host should give way to the base host.
            if (authHost.isNotEmpty() && baseHost.isNotEmpty() && shouldRewriteHost(authHost, baseHost)) {
                val path = authUri.rawPath?.takeUnless { it.isBlank() } ?: "/api/agent/broadcasting/auth"
                val query = authUri.rawQuery?.let { "?$it" } ?: ""
                val base = apiBaseUrl.trimEnd('/')
                val rebuilt = if (path.endsWith("/broadcasting/auth")) {
                    val origin = baseUri?.let { uri ->
                        val uriScheme = uri.scheme
                        val uriHost = uri.host
                        if (uriScheme != null && uriHost != null) {
                            if (uri.port > 0) "$uriScheme://$uriHost:${uri.port}" else "$uriScheme://$uriHost"
                        } else {
                            null
                        }
                    }
                    (origin ?: base.removeSuffix("/api")).trimEnd('/') + path + query
                } else {
                    base + "/broadcasting/auth" + query
                }
                authUrl = rewriteForEmulator(rebuilt, isEmulator)
            }
        }

        var channelTemplate = config.workspaceChannel?.trim().orEmpty()
        // Placeholders are replaced case-insensitively, and only for a positive workspace id.
        if (channelTemplate.isNotEmpty() && workspaceId != null && workspaceId > 0L) {
            channelTemplate = channelTemplate
                .replace("{workspaceId}", workspaceId.toString(), ignoreCase = true)
                .replace("{id}", workspaceId.toString(), ignoreCase = true)
        }
        // A template with any unreplaced '{' is discarded; for example,
        // "private-workspace.{id}.notifications" with id 7 becomes
        // "private-workspace.7.notifications", while with no id the result is null.
        val workspaceChannel = if (channelTemplate.isNotEmpty() && !channelTemplate.contains('{')) {
            channelTemplate
        } else {
            workspaceId?.takeIf { it > 0L }?.let { "private-workspace.$it.notifications" }
        }

        return ResolvedRealtimeConnection(
            host = host,
            port = port,
            useTls = useTls,
            authUrl = authUrl,
            workspaceChannel = workspaceChannel,
            originalHost = originalHost,
            hostRewritten = hostRewritten,
            note = note,
        )
    }

    /**
     * Does nothing unless a client exists and is CONNECTED; the connection listener or a later
     * connect has to call it again.
     */
    internal fun subscribeToChat(sessionId: String) {
        val client = pusher ?: return
        if (client.connection.state != ConnectionState.CONNECTED) return
        val channelName = "private-chat.$sessionId"
        // The name is claimed before subscribing, so a second call is a no-op, and it is removed
        // on failure so that a later call can retry.
        if (!subscribedChannels.add(channelName)) return
        val listener = ReverbChannelListener(this, channelName, 0)
        runCatching {
            // The channel is bound to every name in CHAT_EVENT_NAMES.
            val channel = client.subscribePrivate(channelName, listener, *CHAT_EVENT_NAMES)
            bindGlobalSafely(channel, listener)
        }.onFailure { error ->
            subscribedChannels.remove(channelName)
            Log.w("AgentReverb", "subscribe $channelName failed", error)
        }
    }

    /**
     * Channel names subscribed on the current client; teardown unsubscribes each of them and
     * clears the set.
     */
    internal val subscribedChannels = mutableSetOf<String>()

    internal fun subscribeToNotifications(channelName: String) {
        val client = pusher ?: return
        if (client.connection.state != ConnectionState.CONNECTED) return
        if (!subscribedChannels.add(channelName)) return
        runCatching {
            client.subscribePrivate(
                channelName,
                ReverbChannelListener(this, channelName, 1),
                "AgentNotification",
                ".AgentNotification",
            )
        }.onFailure { error ->
            subscribedChannels.remove(channelName)
            Log.w("AgentReverb", "subscribe $channelName failed", error)
            // A failed notification subscription, unlike a failed chat subscription, is surfaced
            // as a Disconnected status carrying the error.
            emitState(
                RealtimeConnectionState.Disconnected,
                config = activeConfig,
                lastError = error.message ?: "subscribe $channelName failed",
                note = activeConfig?.note,
            )
        }
    }

    private fun teardown() {
        val client = pusher
        pusher = null
        // Iterates over a copy because the set is cleared right after; each unsubscribe and the
        // final disconnect ignore failures.
        subscribedChannels.toList().forEach { channelName ->
            runCatching { client?.unsubscribe(channelName) }
        }
        subscribedChannels.clear()
        runCatching { client?.disconnect() }
    }

    private fun registerNetworkCallback() {
        // Registers at most once until stop clears networkCallback.
        if (networkCallback != null) return
        val cm = appContext.getSystemService(ConnectivityManager::class.java) ?: return
        val callback = NetworkChangeCallback(cm, this)
        runCatching { cm.registerDefaultNetworkCallback(callback) }
        networkCallback = callback
    }

    private fun isEmulatorDevice(): Boolean {
        // True if any one of these Build fields matches.
        return Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator", ignoreCase = true) ||
            Build.MODEL.contains("Emulator", ignoreCase = true) ||
            Build.MODEL.contains("Android SDK", ignoreCase = true) ||
            Build.PRODUCT.contains("sdk", ignoreCase = true) ||
            Build.HARDWARE.contains("goldfish", ignoreCase = true) ||
            Build.HARDWARE.contains("ranchu", ignoreCase = true)
    }

    companion object {
        /**
         * Each event is listed as a bare name, with a leading dot, namespaced with a backslash and
         * namespaced with dots, plus a client- typing event, so the listener gets the event
         * whichever of these spellings the server sends.
         */
        internal val CHAT_EVENT_NAMES = arrayOf(
            "MessageSent",
            ".MessageSent",
            "App\\Events\\MessageSent",
            "App.Events.MessageSent",
            "UserTyping",
            ".UserTyping",
            "App\\Events\\UserTyping",
            "App.Events.UserTyping",
            "client-UserTyping",
        )

        /**
         * Also routes every event on the channel, not only the named ones, to the same listener.
         */
        internal fun bindGlobalSafely(channel: PrivateChannel, listener: ReverbChannelListener) {
            // Binding global events is optional; a failure is only logged.
            runCatching { channel.bindGlobal(listener) }.onFailure { error ->
                Log.d("AgentReverb", "bindGlobal ${channel.name} skipped: ${error.message}")
            }
        }
    }
}
