/*
 * Routes Pusher callbacks for one subscribed channel into the connector's shared flows and
 * connection state. The constructor's mode picks the branch in every callback: mode 0 turns
 * MessageSent and UserTyping payloads into messages and typing events, and any other mode turns
 * AgentNotification payloads into notification events. Each payload is passed through
 * RealtimeJsonParser.unwrapJson, then decoded as a typed DTO, and where that fails some paths read
 * fields one by one from a JsonObject. Payloads that cannot be decoded are logged and dropped. In
 * chat mode, onSubscriptionSucceeded binds the chat event names and a global binding to this same
 * instance, which sends those events back into onEvent.
 */
package app.realtime

import android.util.Log
import app.mapper.toMessage
import app.realtime.RealtimeConnectionState.Connected
import app.realtime.RealtimeConnectionState.Disconnected
import app.realtime.ReverbConnector.Companion.CHAT_EVENT_NAMES
import app.realtime.ReverbConnector.Companion.bindGlobalSafely
import click.sendchat.agent.data.api.dto.MessageDto
import click.sendchat.agent.data.realtime.AgentNotificationDto
import click.sendchat.agent.data.realtime.RealtimeJsonParser
import click.sendchat.agent.data.realtime.TypingBroadcastDto
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import kotlinx.serialization.json.JsonObject

/**
 * Handles Pusher protocol callbacks for chat or workspace channels.
 *
 * @param connector Back-reference through which the shared mutable state is mutated.
 * @param channelName Subscribed channel name, dropped from the subscribed set on auth failure.
 * @param mode Discriminator — `0` for chat events, any other value for workspace alerts.
 */
internal class ReverbChannelListener(
    private val connector: ReverbConnector,
    private val channelName: String,
    private val mode: Int,
) : PrivateChannelEventListener {

    /**
     * Runs inside with(connector), so json, _messages, _typing and _notifications are the
     * connector's members. Each branch either emits at most one item, logs a drop, or only logs
     * the event.
     */
    override fun onEvent(event: PusherEvent) {
        with(connector) {
            when (mode) {
                0 -> {
                    // A null event name becomes "", which matches neither prefix nor any event
                    // check. It therefore ends at the debug log at the bottom of the chat branch.
                    val eventType = event.eventName ?: ""
                    // Protocol events are skipped before any parsing takes place.
                    if (eventType.startsWith("pusher:") || eventType.startsWith("pusher_internal:")) {
                        return
                    }
                    val data = event.data ?: ""
                    // unwrapJson is applied here and again inside each event branch before
                    // decoding. Drop logs show this once-unwrapped text, not the raw data.
                    val unwrapped = RealtimeJsonParser.unwrapJson(json, data)

                    // isEvent decides which forms of the event name count as MessageSent.
                    if (RealtimeJsonParser.isEvent(eventType, "MessageSent")) {
                        val messageBody = RealtimeJsonParser.unwrapJson(json, unwrapped)
                        // Any decode error, including malformed JSON, becomes null, so no
                        // exception escapes the callback.
                        val typedDto = try {
                            json.decodeFromString(MessageDto.serializer(), messageBody)
                        } catch (_: Throwable) { null }
                        // Runs only when the typed decode failed. It takes the "message" key
                        // first, then "data". If the body is not a JSON object or has neither key,
                        // dto stays null.
                        val dto = typedDto ?: run {
                            // Fall back to a `message` or `data` envelope.
                            val root = (try { json.parseToJsonElement(messageBody) }
                                catch (_: Throwable) { null }) as? JsonObject
                            val element = root?.get("message") ?: root?.get("data")
                            if (element == null) null
                            else try {
                                json.decodeFromJsonElement(MessageDto.serializer(), element)
                            } catch (_: Throwable) { null }
                        }
                        // Messages without a positive message id and session id are dropped.
                        val message = dto
                            ?.takeIf { it.id > 0L && it.chatSessionId > 0L }
                            ?.toMessage()
                        // For example, a dto with id 42 and chatSessionId 0 fails takeIf and is
                        // logged here with at most 240 characters of the payload.
                        if (message == null) {
                            Log.w("AgentReverb", "Dropped MessageSent payload ($eventType): ${unwrapped.take(240)}")
                            return
                        }
                        // The result of tryEmit is not checked. The return that follows keeps the
                        // UserTyping branch and the final debug log from running.
                        _messages.tryEmit(message)
                        return
                    }

                    if (RealtimeJsonParser.isEvent(eventType, "UserTyping")) {
                        val typingBody = RealtimeJsonParser.unwrapJson(json, unwrapped)
                        val typed = try {
                            json.decodeFromString(TypingBroadcastDto.serializer(), typingBody)
                        } catch (_: Throwable) { null }

                        // The typed path needs both a successful decode and a positive
                        // chatSessionId. A typed result with session id 0 is not dropped here; it
                        // goes on to the field-by-field lookup instead.
                        val typingEvent = if (typed != null && typed.chatSessionId > 0L) {
                            // Typed decode succeeded — extract fields directly.
                            val role = typed.senderType.trim()
                            val isTyping = typed.isTyping
                            // Draft text survives only while typing and when allowsDraft accepts
                            // the role, and it is capped at 2,000 characters. A 5,000-character
                            // draft arrives as its first 2,000 characters, and a stop-typing event
                            // carries "".
                            val draft = if (isTyping && RealtimeJsonParser.allowsDraft(role)) {
                                (typed.draft ?: "").take(2_000)
                            } else ""
                            TypingEvent(
                                sessionId = typed.chatSessionId.toString(),
                                senderType = role,
                                draft = draft,
                                isTyping = isTyping,
                            )
                        } else {
                            // Fallback for non-canonical shapes.
                            val root = (try { json.parseToJsonElement(typingBody) }
                                catch (_: Throwable) { null }) as? JsonObject
                            // A body that is not a JSON object makes typingEvent null, which leads
                            // to the drop log below.
                            if (root == null) null
                            else {
                                // Fields are read from a nested "data" object when one exists,
                                // otherwise from the root itself. For the keys listed afterwards,
                                // the root is also tried.
                                val inner = (root["data"]) as? JsonObject ?: root
                                // Lookup order is chat_session_id then session_id in inner, then
                                // the same two keys in root. If none is found, the whole event is
                                // dropped.
                                val sessionId = RealtimeJsonParser.stringField(inner, "chat_session_id")
                                    ?: RealtimeJsonParser.stringField(inner, "session_id")
                                    ?: RealtimeJsonParser.stringField(root, "chat_session_id")
                                    ?: RealtimeJsonParser.stringField(root, "session_id")
                                if (sessionId == null) null
                                else {
                                    // A missing sender defaults to "visitor" and a missing typing
                                    // flag defaults to true. So a payload holding only a session
                                    // id becomes a visitor typing event with an empty draft or an
                                    // extracted one.
                                    val role = RealtimeJsonParser.stringField(inner, "sender_type")
                                        ?: RealtimeJsonParser.stringField(inner, "sender")
                                        ?: RealtimeJsonParser.stringField(root, "sender_type")
                                        ?: "visitor"
                                    val isTyping = RealtimeJsonParser.booleanField(inner, "is_typing")
                                        ?: RealtimeJsonParser.booleanField(inner, "typing")
                                        ?: RealtimeJsonParser.booleanField(root, "is_typing")
                                        ?: true
                                    // The draft is looked up in inner first, then in root. If
                                    // neither has one, it becomes "".
                                    val draft = RealtimeJsonParser.extractDraft(inner)
                                        ?: RealtimeJsonParser.extractDraft(root)
                                        ?: ""
                                    val trimmed = role.trim()
                                    // Applies the same typing-and-role rule and the same
                                    // 2,000-character cap as the typed path.
                                    val safeDraft = if (isTyping && RealtimeJsonParser.allowsDraft(role)) {
                                        draft.take(2_000)
                                    } else ""
                                    TypingEvent(
                                        sessionId = sessionId,
                                        senderType = trimmed,
                                        draft = safeDraft,
                                        isTyping = isTyping,
                                    )
                                }
                            }
                        }

                        if (typingEvent == null) {
                            Log.w("AgentReverb", "Dropped UserTyping payload ($eventType): ${unwrapped.take(240)}")
                            return
                        }

                        // Logs a summary only, never the draft text itself.
                        val draftLen = typingEvent.draft.length
                        Log.d("AgentReverb", "UserTyping session=${typingEvent.sessionId} sender=${typingEvent.senderType} typing=${typingEvent.isTyping} draftChars=$draftLen event=$eventType")
                        _typing.tryEmit(typingEvent)
                        return
                    }

                    // Any other chat event is only logged, with at most 120 characters of the
                    // unwrapped payload.
                    Log.d("AgentReverb", "Chat event $eventType: ${unwrapped.take(120)}")
                }
                else -> {
                    // Only the part after the last dot is compared. So
                    // "App.Events.AgentNotification" and a bare "AgentNotification" both pass, and
                    // every other name returns before parsing.
                    val eventName = event.eventName.substringAfterLast(".")
                    if (eventName != "AgentNotification") return

                    val data = event.data ?: ""
                    val unwrapped = RealtimeJsonParser.unwrapJson(json, data)
                    // The body is always unwrapped twice here, whatever the event is.
                    val body = RealtimeJsonParser.unwrapJson(json, unwrapped)

                    val typed = try {
                        json.decodeFromString(
                            AgentNotificationDto.serializer(),
                            body,
                        )
                    } catch (_: Throwable) {
                        null
                    }

                    // Only a successful typed decode produces a notification. Unlike the typing
                    // path, there is no field-by-field fallback, so a payload that fails the
                    // AgentNotificationDto decode is dropped.
                    val notification = if (typed != null) {
                        // Fields missing from the typed `data` object fall back to the root object.
                        val rootTyped = try {
                            json.parseToJsonElement(body) as? JsonObject
                        } catch (_: Throwable) { null }
                        // When the typed data is null, the root object serves as inner, so each
                        // root lookup below simply repeats the inner one.
                        val inner = typed.data ?: rootTyped
                        val sessionId = RealtimeJsonParser.stringField(inner, "session_id")
                            ?: RealtimeJsonParser.stringField(inner, "chat_session_id")
                            ?: RealtimeJsonParser.stringField(rootTyped, "session_id")
                        // A blank or empty kind defaults to "visitor_message".
                        val kind = typed.kind.takeIf { it.isNotBlank() } ?: "visitor_message"
                        // Each field takes the first non-null value from the inner keys in the
                        // order listed, then from the root key. For example, country tries
                        // country, then visitor_country, then the root's country.
                        AgentNotificationEvent(
                            type = kind,
                            title = typed.title,
                            body = typed.body,
                            sessionId = sessionId,
                            visitorId = RealtimeJsonParser.stringField(inner, "visitor_id")
                                ?: RealtimeJsonParser.stringField(rootTyped, "visitor_id"),
                            country = RealtimeJsonParser.stringField(inner, "country")
                                ?: RealtimeJsonParser.stringField(inner, "visitor_country")
                                ?: RealtimeJsonParser.stringField(rootTyped, "country"),
                            countryCode = RealtimeJsonParser.stringField(inner, "country_code")
                                ?: RealtimeJsonParser.stringField(rootTyped, "country_code"),
                            city = RealtimeJsonParser.stringField(inner, "city")
                                ?: RealtimeJsonParser.stringField(inner, "visitor_city")
                                ?: RealtimeJsonParser.stringField(rootTyped, "city"),
                            latitude = RealtimeJsonParser.doubleField(inner, "latitude")
                                ?: RealtimeJsonParser.doubleField(inner, "visitor_latitude")
                                ?: RealtimeJsonParser.doubleField(rootTyped, "latitude"),
                            longitude = RealtimeJsonParser.doubleField(inner, "longitude")
                                ?: RealtimeJsonParser.doubleField(inner, "visitor_longitude")
                                ?: RealtimeJsonParser.doubleField(rootTyped, "longitude"),
                            pageUrl = RealtimeJsonParser.stringField(inner, "current_url")
                                ?: RealtimeJsonParser.stringField(inner, "visitor_url")
                                ?: RealtimeJsonParser.stringField(rootTyped, "current_url"),
                            pageTitle = RealtimeJsonParser.stringField(inner, "page_title")
                                ?: RealtimeJsonParser.stringField(inner, "visitor_page_title")
                                ?: RealtimeJsonParser.stringField(inner, "current_page_title")
                                ?: RealtimeJsonParser.stringField(rootTyped, "page_title"),
                            targetUserId = RealtimeJsonParser.stringField(inner, "user_id")
                                ?: RealtimeJsonParser.stringField(rootTyped, "user_id"),
                            availability = RealtimeJsonParser.stringField(inner, "availability")
                                ?: RealtimeJsonParser.stringField(rootTyped, "availability"),
                        )
                    } else {
                        null
                    }

                    if (notification == null) {
                        Log.w("AgentReverb", "Dropped AgentNotification payload: ${unwrapped.take(240)}")
                        return
                    }
                    // The result of tryEmit is not checked here either.
                    _notifications.tryEmit(notification)
                }
            }
        }
    }

    /**
     * Both modes remove this channel name from subscribedChannels before emitting a new state that
     * carries the failure message.
     */
    override fun onAuthenticationFailure(message: String, e: Exception) {
        with(connector) {
            when (mode) {
                0 -> {
                    subscribedChannels.remove(channelName)
                    Log.w("AgentReverb", "Chat channel auth failed: $message", e)
                    // A chat auth failure leaves the state Connected.
                    emitState(Connected, activeConfig, notificationChannel, "Chat auth failed: $message", activeConfig?.note)
                }
                else -> {
                    subscribedChannels.remove(channelName)
                    Log.w("AgentReverb", "Workspace channel auth failed: $message", e)
                    // A workspace failure moves the state to Disconnected. It passes no channel
                    // argument, whereas the chat path passes notificationChannel.
                    emitState(Disconnected, activeConfig, lastError = "Workspace auth failed: $message", note = activeConfig?.note)
                }
            }
        }
    }

    /**
     * The parameter channelName shadows the constructor property. Both the log and the channel
     * lookup use the name the library passes in.
     */
    override fun onSubscriptionSucceeded(channelName: String) {
        with(connector) {
            when (mode) {
                0 -> {
                    Log.i("AgentReverb", "Subscribed $channelName")
                    // If pusher is null or the lookup throws, the channel stays unbound without
                    // any error. Chat mode emits no state on success.
                    val channel = try { pusher?.getPrivateChannel(channelName) } catch (_: Throwable) { null }
                    if (channel != null) {
                        // Bind every known chat event name, then the global binding, to this listener.
                        CHAT_EVENT_NAMES.forEach { eventName ->
                            try { channel.bind(eventName, this@ReverbChannelListener) } catch (_: Throwable) { }
                        }
                        bindGlobalSafely(channel, this@ReverbChannelListener)
                    }
                }
                else -> {
                    Log.i("AgentReverb", "Subscribed $channelName")
                    // Emits Connected with the subscribed name in the position where the chat
                    // auth-failure path passes notificationChannel.
                    emitState(Connected, activeConfig, channelName, note = activeConfig?.note)
                }
            }
        }
    }
}
