// Stands in for the realtime (Pusher protocol 7, Reverb-style) websocket server: the connection
// handshake with a socket id, subscribe with channel auth for private- channels, ping/pong,
// client- events relayed to the other subscribers, and server events broadcast to a channel.
package click.sendchat.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RealtimeHub {

    private final String appKey;
    private final String appSecret;
    /** socket -> its socket id and subscribed channels */
    private final Map<WebSocket, Connection> connections = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private static final class Connection {
        final String socketId;
        final Set<String> channels = ConcurrentHashMap.newKeySet();

        Connection(String socketId) {
            this.socketId = socketId;
        }
    }

    RealtimeHub(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** "key:hex(HMAC-SHA256(secret, socket_id:channel_name))", as channel auth answers it. */
    String sign(String socketId, String channelName) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((socketId + ":" + channelName).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return appKey + ":" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The listener for one upgraded connection to /app/{key}. */
    WebSocketListener listener(String requestedKey) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (!appKey.equals(requestedKey)) {
                    socket.send(error(4001, "App key " + requestedKey + " not in this cluster. Did you forget to specify the cluster?"));
                    socket.close(4001, "Unknown app key");
                    return;
                }
                String socketId = (100000 + random.nextInt(900000)) + "." + (100000 + random.nextInt(900000));
                connections.put(socket, new Connection(socketId));
                JsonObject data = new JsonObject();
                data.addProperty("socket_id", socketId);
                data.addProperty("activity_timeout", 30);
                socket.send(frame("pusher:connection_established", null, data.toString()));
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                Connection connection = connections.get(socket);
                if (connection == null) return;
                JsonObject message;
                try {
                    message = JsonParser.parseString(text).getAsJsonObject();
                } catch (Exception e) {
                    socket.send(error(null, "Invalid message format"));
                    return;
                }
                String event = message.has("event") ? message.get("event").getAsString() : "";
                JsonObject data = dataObject(message.get("data"));
                switch (event) {
                    case "pusher:ping":
                        socket.send(frame("pusher:pong", null, "{}"));
                        break;
                    // A pong is only swallowed: this stub never pings idle clients itself and
                    // never closes a connection for inactivity, unlike Pusher, which pings after
                    // the activity timeout and disconnects when no pong comes back.
                    case "pusher:pong":
                        break;
                    case "pusher:subscribe":
                        subscribe(socket, connection, data);
                        break;
                    case "pusher:unsubscribe":
                        if (data != null && data.has("channel")) connection.channels.remove(data.get("channel").getAsString());
                        break;
                    default:
                        if (event.startsWith("client-")) {
                            relayClientEvent(socket, connection, message, event);
                        }
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                connections.remove(socket);
                socket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                connections.remove(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                connections.remove(socket);
            }
        };
    }

    private void subscribe(WebSocket socket, Connection connection, JsonObject data) {
        String channel = data != null && data.has("channel") ? data.get("channel").getAsString() : "";
        if (channel.isEmpty()) {
            socket.send(error(null, "Missing channel"));
            return;
        }
        if (channel.startsWith("private-") || channel.startsWith("presence-")) {
            String auth = data.has("auth") ? data.get("auth").getAsString() : "";
            // Presence channels are checked with the same socket_id:channel_name signature as
            // private ones, and any channel_data in the message is ignored, unlike Pusher, which
            // signs socket_id:channel_name:channel_data for presence channels.
            String expected = sign(connection.socketId, channel);
            if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), auth.getBytes(StandardCharsets.UTF_8))) {
                socket.send(frame("pusher:subscription_error", channel,
                        "{\"type\":\"AuthError\",\"error\":\"Invalid signature\",\"status\":401}"));
                return;
            }
        }
        connection.channels.add(channel);
        // Presence channels also get empty data here, where Pusher's subscription_succeeded for a
        // presence channel carries the member list (ids, hash and count).
        socket.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
    }

    /** client- events go to the channel's other subscribers, only on authorized channels. */
    private void relayClientEvent(WebSocket sender, Connection connection, JsonObject message, String event) {
        String channel = message.has("channel") ? message.get("channel").getAsString() : "";
        if (!connection.channels.contains(channel) || !(channel.startsWith("private-") || channel.startsWith("presence-"))) {
            sender.send(error(null, "Client event rejected - only supported on private and presence channels"));
            return;
        }
        JsonElement raw = message.get("data");
        String data = raw == null || raw.isJsonNull() ? "{}" : raw.isJsonPrimitive() ? raw.getAsString() : raw.toString();
        String frame = frame(event, channel, data);
        connections.forEach((socket, other) -> {
            if (socket != sender && other.channels.contains(channel)) socket.send(frame);
        });
    }

    /** Sends a server event to every subscriber of the channel; data is a JSON text. */
    public void broadcast(String channel, String event, String data) {
        String frame = frame(event, channel, data);
        connections.forEach((socket, connection) -> {
            if (connection.channels.contains(channel)) socket.send(frame);
        });
    }

    /** Number of open connections subscribed to the channel. */
    public int subscribers(String channel) {
        int count = 0;
        for (Connection connection : connections.values()) if (connection.channels.contains(channel)) count++;
        return count;
    }

    /** Drops every connection, as a server going away would (clients should reconnect). */
    public void dropAll() {
        for (WebSocket socket : connections.keySet()) socket.close(1001, "Going away");
        connections.clear();
    }

    private static JsonObject dataObject(JsonElement data) {
        if (data == null || data.isJsonNull()) return null;
        if (data.isJsonObject()) return data.getAsJsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(data.getAsString());
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Server-to-client frames carry data as a JSON string, as the protocol has it. */
    private static String frame(String event, String channel, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("event", event);
        if (channel != null) o.addProperty("channel", channel);
        o.addProperty("data", data);
        return o.toString();
    }

    private static String error(Integer code, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("message", text);
        JsonObject o = new JsonObject();
        o.addProperty("event", "pusher:error");
        o.add("data", data);
        return o.toString();
    }
}
