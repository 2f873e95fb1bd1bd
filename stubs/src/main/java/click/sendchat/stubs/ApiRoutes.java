// Stands in for the agent HTTP API under /api/agent (the paths of the app's SendchatApi Retrofit
// interface), the channel auth endpoint /api/agent/broadcasting/auth (also /broadcasting/auth),
// the websocket upgrade at /app/{key}, and the test hooks under /__stub/ that play the visitor.
package click.sendchat.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each recorded request by path: /app/ GETs upgrade to a websocket whose listener the hub
 * supplies, /__stub/ goes to the visitor-side hooks, the auth paths go to channel signing,
 * attachment GETs stream stored bytes, and everything else under /api/agent goes to api(). Every
 * branch except the websocket upgrade reads or changes StubState inside synchronized(state). Any
 * ApiError thrown on the way becomes a JSON response with its own status and body, and any other
 * RuntimeException becomes a 500. Past login, register and app-update, api() maps the Bearer token
 * to an agent through state.tokens and answers 404 for sessions or visitors of another workspace.
 * Uploads, blocking, typing, archive and radar are gated on state.entitled.
 */
final class ApiRoutes extends Dispatcher {

    private static final String API = "/api/agent";
    private static final Pattern SESSION = Pattern.compile("/sessions/(\\d+)(/[a-z]+)?");
    private static final Pattern VISITOR = Pattern.compile("/visitors/(\\d+)/(block|unblock|session)");
    private static final Pattern ATTACHMENT = Pattern.compile("/attachments/(\\d+)");
    private static final int PAGE_SIZE = 30;

    private final StubServer server;
    private final StubState state;
    private final RealtimeHub hub;

    ApiRoutes(StubServer server, StubState state, RealtimeHub hub) {
        this.server = server;
        this.state = state;
        this.hub = hub;
    }

    /** A failed request: the status and the JSON body the API answers with. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, String message) {
            this(status, message, null, null);
        }

        ApiError(int status, String message, String field, String fieldMessage) {
            super(message);
            this.status = status;
            this.body = new JsonObject();
            body.addProperty("message", message);
            if (field != null) {
                JsonObject errors = new JsonObject();
                addFieldError(errors, field, fieldMessage);
                body.add("errors", errors);
            }
        }

        ApiError(JsonObject errors) {
            super("The given data was invalid.");
            this.status = 422;
            this.body = new JsonObject();
            String first = errors.entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsString();
            body.addProperty("message", first);
            body.add("errors", errors);
        }
    }

    static void addFieldError(JsonObject errors, String field, String message) {
        JsonArray list = new JsonArray();
        list.add(message);
        errors.add(field, list);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "/" : url.encodedPath();
        String method = request.getMethod();
        try {
            if (path.startsWith("/app/") && "GET".equals(method)) {
                return new MockResponse().withWebSocketUpgrade(hub.listener(path.substring("/app/".length())));
            }
            if (path.startsWith("/__stub/")) {
                synchronized (state) {
                    return json(200, hook(method, path.substring("/__stub".length()), body(request)));
                }
            }
            if (path.equals("/broadcasting/auth") || path.equals(API + "/broadcasting/auth")) {
                synchronized (state) {
                    return json(200, channelAuth(request));
                }
            }
            if (!path.startsWith(API + "/")) throw new ApiError(404, "Not found.");
            String route = path.substring(API.length());
            Matcher attachment = ATTACHMENT.matcher(route);
            if (attachment.matches() && "GET".equals(method)) {
                synchronized (state) {
                    StubState.Attachment file = state.attachments.get(Long.parseLong(attachment.group(1)));
                    if (file == null) throw new ApiError(404, "Not found.");
                    return new MockResponse().setResponseCode(200)
                            .setHeader("Content-Type", file.mime)
                            .setHeader("Content-Disposition", "inline; filename=\"" + file.name + "\"")
                            .setBody(new Buffer().write(file.bytes));
                }
            }
            synchronized (state) {
                return json(200, api(method, route, request, url));
            }
        } catch (ApiError e) {
            return json(e.status, e.body);
        } catch (RuntimeException e) {
            JsonObject body = new JsonObject();
            body.addProperty("message", "Server error: " + e);
            return json(500, body);
        }
    }

    private String origin(RecordedRequest request) {
        String host = request.getHeader("Host");
        return host == null || host.isEmpty() ? server.origin() : server.scheme() + "://" + host;
    }

    // ---- agent API ---------------------------------------------------------------------------

    private JsonElement api(String method, String route, RecordedRequest request, HttpUrl url) {
        String origin = origin(request);
        switch (method + " " + route) {
            case "POST /login":
                return login(body(request), origin);
            case "POST /register":
                return register(body(request), origin);
            case "GET /app-update":
                return state.appUpdate;
            default:
                break;
        }
        JsonObject agent = agent(request);
        long workspaceId = state.workspaceOf(agent);
        switch (method + " " + route) {
            case "GET /me":
                return state.authPayload(agent, null, origin);
            case "POST /logout": {
                state.tokens.remove(token(request));
                JsonObject ok = new JsonObject();
                ok.addProperty("ok", true);
                return ok;
            }
            case "DELETE /account": {
                long id = agent.get("id").getAsLong();
                state.agents.remove(id);
                state.tokens.values().removeIf(v -> v == id);
                state.deviceTokens.values().removeIf(t -> t.get("agent_id").getAsLong() == id);
                JsonObject deleted = new JsonObject();
                deleted.addProperty("deleted", true);
                return deleted;
            }
            case "PATCH /notification-prefs": {
                JsonObject prefs = state.applyPrefs(agent, body(request));
                JsonObject o = new JsonObject();
                o.add("notification_prefs", prefs);
                return o;
            }
            case "PATCH /status":
                return setStatus(agent, body(request));
            case "POST /device-tokens":
                return registerDevice(agent, body(request));
            case "DELETE /device-tokens": {
                String token = string(body(request), "token");
                if (token.isEmpty()) throw new ApiError(422, "The token field is required.", "token", "The token field is required.");
                state.deviceTokens.remove(token);
                JsonObject o = new JsonObject();
                o.addProperty("status", "deleted");
                return o;
            }
            case "GET /inbox":
                return inbox(workspaceId, url.queryParameter("view"));
            case "GET /search":
                return search(workspaceId, url.queryParameter("q"), url.queryParameter("limit"));
            case "GET /canned-responses": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : state.canned.values()) if (state.workspaceOf(c) == workspaceId) rows.add(state.cannedJson(c));
                JsonObject o = new JsonObject();
                o.add("canned_responses", StubState.array(rows));
                return o;
            }
            case "GET /widget-install":
                return state.widgetJson(workspaceId);
            default:
                break;
        }
        Matcher session = SESSION.matcher(route);
        if (session.matches()) {
            JsonObject s = state.sessions.get(Long.parseLong(session.group(1)));
            if (s == null || state.workspaceOf(s) != workspaceId) throw new ApiError(404, "Chat session not found.");
            String action = session.group(2) == null ? "" : session.group(2);
            return sessionAction(method + " " + action, s, request, url, origin, agent);
        }
        Matcher visitor = VISITOR.matcher(route);
        if (visitor.matches() && "POST".equals(method)) {
            JsonObject v = state.visitors.get(Long.parseLong(visitor.group(1)));
            if (v == null || state.workspaceOf(v) != workspaceId) throw new ApiError(404, "Visitor not found.");
            return visitorAction(visitor.group(2), v, workspaceId);
        }
        throw new ApiError(404, "Not found.");
    }

    private JsonObject login(JsonObject body, String origin) {
        String email = string(body, "email").trim();
        String password = string(body, "password");
        JsonObject errors = new JsonObject();
        if (email.isEmpty()) addFieldError(errors, "email", "The email field is required.");
        if (password.isEmpty()) addFieldError(errors, "password", "The password field is required.");
        if (errors.size() > 0) throw new ApiError(errors);
        JsonObject agent = state.agentByEmail(email);
        if (agent == null || !agent.get("password").getAsString().equals(password)) {
            throw new ApiError(401, "These credentials do not match our records.");
        }
        return state.authPayload(agent, state.newToken(agent.get("id").getAsLong()), origin);
    }

    private JsonObject register(JsonObject body, String origin) {
        String name = string(body, "name").trim();
        String email = string(body, "email").trim().toLowerCase();
        String password = string(body, "password");
        String confirmation = string(body, "password_confirmation");
        String workspaceName = string(body, "workspace_name").trim();
        JsonObject errors = new JsonObject();
        if (name.isEmpty()) addFieldError(errors, "name", "The name field is required.");
        if (email.isEmpty()) {
            addFieldError(errors, "email", "The email field is required.");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            addFieldError(errors, "email", "The email field must be a valid email address.");
        } else if (state.agentByEmail(email) != null) {
            addFieldError(errors, "email", "The email has already been taken.");
        }
        if (password.isEmpty()) {
            addFieldError(errors, "password", "The password field is required.");
        } else if (password.length() < 8) {
            addFieldError(errors, "password", "The password field must be at least 8 characters.");
        } else if (!password.equals(confirmation)) {
            addFieldError(errors, "password", "The password field confirmation does not match.");
        }
        if (workspaceName.isEmpty()) addFieldError(errors, "workspace_name", "The workspace name field is required.");
        if (errors.size() > 0) throw new ApiError(errors);

        long workspaceId = state.newId();
        JsonObject ws = new JsonObject();
        ws.addProperty("id", workspaceId);
        ws.addProperty("name", workspaceName);
        ws.addProperty("plan", state.newWorkspacePlan);
        ws.addProperty("plan_name", "Trial");
        ws.addProperty("has_active_subscription", true);
        ws.add("feature_labels", new JsonArray());
        ws.addProperty("widget_key", "wk_" + Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 6));
        ws.add("allowed_domains", new JsonArray());
        ws.add("site_url", null);
        ws.addProperty("expires_at", Instant.now().plusSeconds(14L * 24 * 3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        ws.addProperty("widget_installed", false);
        state.workspaces.put(workspaceId, ws);
        JsonObject agent = new JsonObject();
        long agentId = state.newId();
        agent.addProperty("id", agentId);
        agent.addProperty("workspace_id", workspaceId);
        agent.addProperty("name", name);
        agent.addProperty("email", email);
        agent.addProperty("password", password);
        agent.addProperty("availability", "online");
        agent.add("notification_prefs", StubState.defaultPrefs());
        state.agents.put(agentId, agent);
        return state.authPayload(agent, state.newToken(agentId), origin);
    }

    private JsonObject setStatus(JsonObject agent, JsonObject body) {
        String availability = string(body, "availability").trim().toLowerCase();
        if (!availability.equals("online") && !availability.equals("away")) {
            throw new ApiError(422, "The selected availability is invalid.", "availability", "The selected availability is invalid.");
        }
        agent.addProperty("availability", availability);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", agent.get("id").getAsLong());
        data.addProperty("availability", availability);
        server.notifyWorkspace(state.workspaceOf(agent), "agent_status_changed", agent.get("name").getAsString(),
                "is now " + availability, data);
        JsonObject o = new JsonObject();
        o.addProperty("availability", availability);
        return o;
    }

    private JsonObject registerDevice(JsonObject agent, JsonObject body) {
        String token = string(body, "token").trim();
        if (token.isEmpty()) throw new ApiError(422, "The token field is required.", "token", "The token field is required.");
        JsonObject row = state.deviceTokens.get(token);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", state.newId());
            state.deviceTokens.put(token, row);
        }
        row.addProperty("token", token);
        row.addProperty("agent_id", agent.get("id").getAsLong());
        row.addProperty("platform", body.has("platform") ? string(body, "platform") : "android");
        row.add("device_name", body.get("device_name"));
        JsonObject device = new JsonObject();
        device.add("id", row.get("id"));
        device.add("platform", row.get("platform"));
        device.add("device_name", row.get("device_name"));
        JsonObject o = new JsonObject();
        o.addProperty("status", "registered");
        o.add("device_token", device);
        return o;
    }

    private JsonObject inbox(long workspaceId, String view) {
        if (view == null || view.isEmpty()) view = "chats";
        JsonObject entitlements = state.entitlements(workspaceId);
        JsonObject o = new JsonObject();
        o.addProperty("view", view);
        List<JsonObject> open = new ArrayList<>();
        List<JsonObject> archived = new ArrayList<>();
        JsonObject unread = new JsonObject();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : state.sessions.values()) if (state.workspaceOf(s) == workspaceId) rows.add(s);
        rows.sort((a, b) -> b.get("updated_at").getAsString().compareTo(a.get("updated_at").getAsString()));
        for (JsonObject s : rows) {
            if (state.isArchived(s)) {
                archived.add(state.sessionJson(s));
            } else {
                open.add(state.sessionJson(s));
                unread.addProperty(s.get("id").getAsString(), s.get("unread").getAsInt());
            }
        }
        switch (view) {
            case "chats":
                o.add("sessions", StubState.array(open));
                o.add("unread_counts", unread);
                break;
            case "archive":
                o.add("archived_sessions", StubState.array(state.entitled(workspaceId, "chat_archive") ? archived : List.of()));
                break;
            case "radar": {
                List<JsonObject> live = new ArrayList<>();
                if (state.entitled(workspaceId, "visitor_radar")) {
                    for (JsonObject v : state.visitors.values()) {
                        if (state.workspaceOf(v) == workspaceId && v.get("online").getAsBoolean()) live.add(state.visitorJson(v));
                    }
                }
                o.add("visitors", StubState.array(live));
                break;
            }
            default:
                throw new ApiError(422, "The selected view is invalid.", "view", "The selected view is invalid.");
        }
        o.add("has_active_subscription", state.workspaces.get(workspaceId).get("has_active_subscription"));
        o.add("entitlements", entitlements);
        return o;
    }

    /** Sessions whose visitor or messages contain q; matches maps a session id to its matching message ids. */
    private JsonObject search(long workspaceId, String q, String limitText) {
        String needle = StubState.lower(q).trim();
        if (needle.isEmpty()) throw new ApiError(422, "The q field is required.", "q", "The q field is required.");
        int limit = 20;
        try {
            if (limitText != null) limit = Math.max(1, Math.min(100, Integer.parseInt(limitText)));
        } catch (NumberFormatException ignored) {
            // the default stays
        }
        List<JsonObject> found = new ArrayList<>();
        JsonObject matches = new JsonObject();
        for (JsonObject s : state.sessions.values()) {
            if (state.workspaceOf(s) != workspaceId || found.size() >= limit) continue;
            JsonObject v = state.visitors.get(s.get("visitor_id").getAsLong());
            boolean visitorHit = v != null && (StubState.lower(string(v, "name")).contains(needle)
                    || StubState.lower(string(v, "email")).contains(needle));
            JsonArray ids = new JsonArray();
            for (JsonObject m : state.sessionMessages(s.get("id").getAsLong())) {
                if (StubState.lower(string(m, "content")).contains(needle)) ids.add(m.get("id").getAsLong());
            }
            if (visitorHit || ids.size() > 0) {
                found.add(state.sessionJson(s));
                if (ids.size() > 0) matches.add(s.get("id").getAsString(), ids);
            }
        }
        JsonObject o = new JsonObject();
        o.add("sessions", StubState.array(found));
        o.add("matches", matches);
        return o;
    }

    private JsonObject sessionAction(String action, JsonObject s, RecordedRequest request, HttpUrl url, String origin,
                                     JsonObject agent) {
        long sessionId = s.get("id").getAsLong();
        long workspaceId = state.workspaceOf(s);
        switch (action) {
            case "GET ": {
                JsonObject o = new JsonObject();
                o.add("session", state.sessionJson(s));
                JsonObject v = state.visitors.get(s.get("visitor_id").getAsLong());
                if (v != null) o.add("visitor", state.visitorJson(v));
                o.add("unread_count", s.get("unread"));
                o.addProperty("peer_typing", false);
                return o;
            }
            case "GET /messages": {
                List<JsonObject> all = state.sessionMessages(sessionId);
                String before = url.queryParameter("before_id");
                List<JsonObject> older = new ArrayList<>();
                for (JsonObject m : all) {
                    if (before == null || m.get("id").getAsLong() < Long.parseLong(before)) older.add(m);
                }
                int from = Math.max(0, older.size() - PAGE_SIZE);
                List<JsonObject> page = new ArrayList<>();
                for (JsonObject m : older.subList(from, older.size())) page.add(state.messageJson(m, origin));
                JsonObject o = new JsonObject();
                o.add("messages", StubState.array(page));
                o.addProperty("has_older", from > 0);
                o.addProperty("tip", all.isEmpty() ? 0 : all.get(all.size() - 1).get("id").getAsLong());
                return o;
            }
            case "POST /read": {
                s.addProperty("unread", 0);
                String now = StubState.now();
                s.addProperty("agent_last_read_at", now);
                JsonObject o = new JsonObject();
                o.addProperty("agent_last_read_at", now);
                o.addProperty("unread_count", 0);
                return o;
            }
            case "POST /messages": {
                JsonObject body = body(request);
                String content = string(body, "content").trim();
                if (content.isEmpty()) throw new ApiError(422, "The content field is required.", "content", "The content field is required.");
                Long replyTo = body.has("reply_to_message_id") && !body.get("reply_to_message_id").isJsonNull()
                        ? body.get("reply_to_message_id").getAsLong() : null;
                return sent(s, state.addMessage(s, "agent", content, replyTo, null), origin);
            }
            case "POST /images":
            case "POST /files": {
                boolean image = action.endsWith("images");
                String feature = image ? "image_uploads" : "file_uploads";
                if (!state.entitled(workspaceId, feature)) {
                    throw new ApiError(403, image ? "Image uploads are not included in your plan." : "File uploads are not included in your plan.");
                }
                Map<String, Object> parts = multipart(request);
                Object file = parts.get(image ? "image" : "file");
                if (!(file instanceof StubState.Attachment)) {
                    String field = image ? "image" : "file";
                    throw new ApiError(422, "The " + field + " field is required.", field, "The " + field + " field is required.");
                }
                StubState.Attachment attachment = (StubState.Attachment) file;
                if (image && !attachment.mime.startsWith("image/")) {
                    throw new ApiError(422, "The image field must be an image.", "image", "The image field must be an image.");
                }
                String caption = parts.get("caption") instanceof String ? ((String) parts.get("caption")).trim() : "";
                Long replyTo = null;
                if (parts.get("reply_to_id") instanceof String) {
                    try {
                        replyTo = Long.parseLong(((String) parts.get("reply_to_id")).trim());
                    } catch (NumberFormatException ignored) {
                        // no reply target
                    }
                }
                return sent(s, state.addMessage(s, "agent", caption, replyTo, attachment), origin);
            }
            case "POST /close":
            case "POST /reopen": {
                boolean close = action.endsWith("close");
                s.addProperty("status", close ? "closed" : "open");
                if (close) s.addProperty("closed_at", StubState.now());
                else s.add("closed_at", null);
                JsonObject o = new JsonObject();
                o.add("status", s.get("status"));
                o.add("closed_at", s.get("closed_at"));
                return o;
            }
            case "POST /typing": {
                JsonObject body = body(request);
                JsonObject o = new JsonObject();
                o.addProperty("ok", true);
                if (!state.entitled(workspaceId, "typing_indicators")) {
                    o.addProperty("skipped", true);
                    return o;
                }
                boolean typing = body.has("is_typing") && body.get("is_typing").getAsBoolean();
                server.broadcastTyping(sessionId, "agent", typing, "");
                o.addProperty("skipped", false);
                return o;
            }
            default:
                throw new ApiError(404, "Not found.");
        }
    }

    private JsonObject sent(JsonObject session, JsonObject message, String origin) {
        JsonObject dto = state.messageJson(message, origin);
        hub.broadcast("private-chat." + session.get("id").getAsLong(), "MessageSent", dto.toString());
        JsonObject o = new JsonObject();
        o.add("message", dto);
        return o;
    }

    private JsonObject visitorAction(String action, JsonObject v, long workspaceId) {
        switch (action) {
            case "block":
            case "unblock": {
                if (!state.entitled(workspaceId, "block_visitors")) {
                    throw new ApiError(403, "Blocking visitors is not included in your plan.");
                }
                v.addProperty("blocked", action.equals("block"));
                JsonObject o = new JsonObject();
                o.add("visitor", state.visitorJson(v));
                return o;
            }
            default: {
                JsonObject s = state.openSessionFor(v.get("id").getAsLong());
                if (s == null) s = state.newSession(v);
                JsonObject o = new JsonObject();
                o.addProperty("session_id", s.get("id").getAsLong());
                o.add("session", state.sessionJson(s));
                return o;
            }
        }
    }

    // ---- channel auth ------------------------------------------------------------------------

    /** Form body socket_id + channel_name, Bearer token; answers {"auth": "key:signature"}. */
    private JsonObject channelAuth(RecordedRequest request) {
        JsonObject agent = agent(request);
        Map<String, String> form = form(request.getBody().readUtf8());
        String socketId = form.getOrDefault("socket_id", "");
        String channel = form.getOrDefault("channel_name", "");
        if (socketId.isEmpty() || channel.isEmpty()) {
            throw new ApiError(422, "The socket id and channel name are required.");
        }
        long workspaceId = state.workspaceOf(agent);
        boolean allowed;
        if (channel.startsWith("private-chat.")) {
            JsonObject s = null;
            try {
                s = state.sessions.get(Long.parseLong(channel.substring("private-chat.".length())));
            } catch (NumberFormatException ignored) {
                // unknown channel
            }
            allowed = s != null && state.workspaceOf(s) == workspaceId;
        } else {
            allowed = channel.equals("private-workspace." + workspaceId + ".notifications");
        }
        if (!allowed) throw new ApiError(403, "This action is unauthorized.");
        JsonObject o = new JsonObject();
        o.addProperty("auth", hub.sign(socketId, channel));
        return o;
    }

    // ---- test hooks (the visitor's side) -----------------------------------------------------

    private JsonElement hook(String method, String route, JsonObject body) {
        switch (method + " " + route) {
            case "POST /visitor-message": {
                JsonObject s = server.visitorMessage(longOrZero(body, "session_id"), string(body, "content"));
                return s;
            }
            case "POST /visitor-typing":
                server.visitorTyping(longOrZero(body, "session_id"), !body.has("is_typing") || body.get("is_typing").getAsBoolean(),
                        string(body, "draft"));
                return ok();
            case "POST /visitor-event":
                return server.visitorEvent(longOrZero(body, "visitor_id"), string(body, "kind"), body);
            case "POST /app-update":
                for (Map.Entry<String, JsonElement> e : body.entrySet()) state.appUpdate.add(e.getKey(), e.getValue());
                return state.appUpdate;
            case "POST /drop-connections":
                hub.dropAll();
                return ok();
            case "GET /device-tokens": {
                JsonArray list = new JsonArray();
                for (JsonObject t : state.deviceTokens.values()) list.add(t);
                JsonObject o = new JsonObject();
                o.add("device_tokens", list);
                return o;
            }
            case "GET /agents": {
                JsonArray list = new JsonArray();
                for (JsonObject a : state.agents.values()) {
                    JsonObject o = a.deepCopy();
                    o.remove("password");
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("agents", list);
                return o;
            }
            default:
                throw new ApiError(404, "Not found.");
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String token(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return header.substring(7).trim();
    }

    private JsonObject agent(RecordedRequest request) {
        String token = token(request);
        Long agentId = token == null ? null : state.tokens.get(token);
        JsonObject agent = agentId == null ? null : state.agents.get(agentId);
        if (agent == null) throw new ApiError(401, "Unauthenticated.");
        return agent;
    }

    private static JsonObject body(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        if (text.isBlank()) return new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) return parsed.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the error below
        }
        throw new ApiError(400, "The request body is not a JSON object.");
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long longOrZero(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0L : e.getAsLong();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Named parts: files as Attachments, plain fields as Strings. */
    private static Map<String, Object> multipart(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/") || !boundary.find()) {
            throw new ApiError(422, "Expected a multipart/form-data body.");
        }
        Map<String, Object> parts = new LinkedHashMap<>();
        try (MultipartReader reader = new MultipartReader(request.getBody(), boundary.group(1))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                if (disposition == null) continue;
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(disposition);
                if (!name.find()) continue;
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition);
                byte[] bytes = part.body().readByteArray();
                if (filename.find()) {
                    String mime = part.headers().get("Content-Type");
                    parts.put(name.group(1), new StubState.Attachment(bytes,
                            mime == null ? "application/octet-stream" : mime, filename.group(1)));
                } else {
                    parts.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } catch (java.io.IOException e) {
            throw new ApiError(422, "Malformed multipart body.");
        }
        return parts;
    }

    private static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json")
                .setBody(body.toString());
    }
}
