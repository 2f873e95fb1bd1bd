// Stands in for the agent API's database: agents, workspaces, visitors, chat sessions, messages,
// canned replies, device tokens, notification prefs and the app-update record, kept in memory and
// seeded from seed.json. It also shapes its rows into the JSON the app's DTOs read.
package click.sendchat.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** In-memory state; every method is called under the server's lock (synchronized on this). */
public final class StubState {

    /** An uploaded attachment, served back at its attachment_url. */
    public static final class Attachment {
        public final byte[] bytes;
        public final String mime;
        public final String name;

        Attachment(byte[] bytes, String mime, String name) {
            this.bytes = bytes;
            this.mime = mime;
            this.name = name;
        }
    }

    final JsonObject realtime;
    final JsonObject plans;
    final String newWorkspacePlan;
    final JsonObject widget;
    JsonObject appUpdate;

    final Map<Long, JsonObject> workspaces = new LinkedHashMap<>();
    final Map<Long, JsonObject> agents = new LinkedHashMap<>();
    final Map<Long, JsonObject> visitors = new LinkedHashMap<>();
    final Map<Long, JsonObject> sessions = new LinkedHashMap<>();
    final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    final Map<Long, JsonObject> canned = new LinkedHashMap<>();
    final Map<Long, Attachment> attachments = new HashMap<>();
    /** token -> agent id */
    final Map<String, Long> tokens = new HashMap<>();
    /** device token -> {token, platform, device_name, agent_id, id} */
    final Map<String, JsonObject> deviceTokens = new LinkedHashMap<>();

    private long nextId = 5000;
    private final SecureRandom random = new SecureRandom();

    StubState(InputStream seedStream) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(seedStream, StandardCharsets.UTF_8)).getAsJsonObject();
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        realtime = seed.getAsJsonObject("realtime");
        plans = seed.getAsJsonObject("plans");
        newWorkspacePlan = seed.get("new_workspace_plan").getAsString();
        widget = seed.getAsJsonObject("widget");
        appUpdate = seed.getAsJsonObject("app_update");
        for (JsonElement e : seed.getAsJsonArray("workspaces")) put(workspaces, e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("agents")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.has("notification_prefs")) a.add("notification_prefs", defaultPrefs());
            put(agents, a);
        }
        for (JsonElement e : seed.getAsJsonArray("visitors")) {
            JsonObject v = e.getAsJsonObject();
            v.addProperty("last_active_at", minutesAgo(now, v, "last_active_minutes_ago"));
            if (!v.has("blocked")) v.addProperty("blocked", false);
            put(visitors, v);
        }
        for (JsonElement e : seed.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("closed_at", s.has("closed_minutes_ago") ? minutesAgo(now, s, "closed_minutes_ago") : null);
            s.addProperty("created_at", now.minus(Duration.ofDays(1)).toString());
            s.addProperty("updated_at", s.get("created_at").getAsString());
            put(sessions, s);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("created_at", minutesAgo(now, m, "minutes_ago"));
            put(messages, m);
            touch(sessions.get(m.get("chat_session_id").getAsLong()), m.get("created_at").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("canned_responses")) put(canned, e.getAsJsonObject());
        for (Map<Long, ? extends JsonObject> table : List.of(workspaces, agents, visitors, sessions, messages, canned)) {
            for (Long id : table.keySet()) nextId = Math.max(nextId, id + 1);
        }
    }

    private static void put(Map<Long, JsonObject> table, JsonObject row) {
        table.put(row.get("id").getAsLong(), row);
    }

    private static String minutesAgo(Instant now, JsonObject row, String key) {
        long minutes = row.has(key) ? row.get(key).getAsLong() : 0;
        return now.minus(Duration.ofMinutes(minutes)).toString();
    }

    private static void touch(JsonObject session, String at) {
        if (session != null && at.compareTo(session.get("updated_at").getAsString()) > 0) {
            session.addProperty("updated_at", at);
        }
    }

    /** Timestamps as the API writes them, ISO-8601 UTC to the second. */
    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    long newId() {
        return nextId++;
    }

    String newToken(long agentId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder(agentId + "|");
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), agentId);
        return token.toString();
    }

    static JsonObject defaultPrefs() {
        JsonObject events = new JsonObject();
        events.addProperty("visitor_arrived", true);
        events.addProperty("visitor_message", true);
        events.addProperty("visitor_left", true);
        JsonObject tones = new JsonObject();
        tones.addProperty("visitor_arrived", "chime");
        tones.addProperty("visitor_message", "classic");
        tones.addProperty("visitor_left", "ding");
        JsonObject prefs = new JsonObject();
        prefs.addProperty("tone", "classic");
        prefs.addProperty("sound_enabled", true);
        prefs.add("events", events);
        prefs.add("sounds", events.deepCopy());
        prefs.add("tones", tones);
        return prefs;
    }

    // ---- lookups -------------------------------------------------------------------------------

    JsonObject agentByEmail(String email) {
        for (JsonObject a : agents.values()) {
            if (a.get("email").getAsString().equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    long workspaceOf(JsonObject row) {
        return row.get("workspace_id").getAsLong();
    }

    JsonObject entitlements(long workspaceId) {
        JsonObject ws = workspaces.get(workspaceId);
        return plans.getAsJsonObject(ws.get("plan").getAsString());
    }

    boolean entitled(long workspaceId, String feature) {
        JsonElement value = entitlements(workspaceId).get(feature);
        return value != null && value.getAsBoolean();
    }

    List<JsonObject> sessionMessages(long sessionId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages.values()) {
            if (m.get("chat_session_id").getAsLong() == sessionId) list.add(m);
        }
        list.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        return list;
    }

    JsonObject lastMessage(long sessionId) {
        List<JsonObject> list = sessionMessages(sessionId);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    boolean isBlocked(JsonObject session) {
        JsonObject visitor = visitors.get(session.get("visitor_id").getAsLong());
        return visitor != null && visitor.get("blocked").getAsBoolean();
    }

    /** Closed sessions and those of blocked visitors are archived. */
    boolean isArchived(JsonObject session) {
        return "closed".equals(session.get("status").getAsString()) || isBlocked(session);
    }

    JsonObject openSessionFor(long visitorId) {
        for (JsonObject s : sessions.values()) {
            if (s.get("visitor_id").getAsLong() == visitorId && "open".equals(s.get("status").getAsString())) return s;
        }
        return null;
    }

    // ---- changes -------------------------------------------------------------------------------

    /** Stores a message and bumps its session; visitor messages count as unread. */
    JsonObject addMessage(JsonObject session, String senderType, String content, Long replyToId, Attachment attachment) {
        long id = newId();
        String now = now();
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("chat_session_id", session.get("id").getAsLong());
        m.addProperty("sender_type", senderType);
        m.addProperty("content", content);
        m.addProperty("created_at", now);
        if (replyToId != null && messages.containsKey(replyToId)) m.addProperty("reply_to_id", replyToId);
        if (attachment != null) {
            attachments.put(id, attachment);
            m.addProperty("attachment_mime", attachment.mime);
            m.addProperty("attachment_name", attachment.name);
        }
        messages.put(id, m);
        touch(session, now);
        if ("visitor".equals(senderType)) {
            session.addProperty("unread", session.get("unread").getAsInt() + 1);
            JsonObject visitor = visitors.get(session.get("visitor_id").getAsLong());
            if (visitor != null) {
                visitor.addProperty("online", true);
                visitor.addProperty("last_active_at", now);
            }
        }
        return m;
    }

    JsonObject newSession(JsonObject visitor) {
        JsonObject s = new JsonObject();
        String now = now();
        s.addProperty("id", newId());
        s.addProperty("workspace_id", workspaceOf(visitor));
        s.addProperty("visitor_id", visitor.get("id").getAsLong());
        s.addProperty("status", "open");
        s.add("assigned_agent_id", JsonNull.INSTANCE);
        s.addProperty("unread", 0);
        s.add("closed_at", JsonNull.INSTANCE);
        s.addProperty("created_at", now);
        s.addProperty("updated_at", now);
        put(sessions, s);
        return s;
    }

    // ---- JSON the app reads --------------------------------------------------------------------

    /** AuthPayloadDto; realtime points at the server the request came to. */
    JsonObject authPayload(JsonObject agent, String token, String origin) {
        long workspaceId = workspaceOf(agent);
        JsonObject ws = workspaces.get(workspaceId);
        JsonObject payload = new JsonObject();
        if (token != null) {
            payload.addProperty("token", token);
            payload.addProperty("token_type", "Bearer");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", agent.get("id").getAsLong());
        user.addProperty("name", agent.get("name").getAsString());
        user.addProperty("email", agent.get("email").getAsString());
        user.addProperty("workspace_id", workspaceId);
        user.add("availability", agent.get("availability"));
        payload.add("user", user);
        JsonObject w = new JsonObject();
        w.addProperty("id", workspaceId);
        w.add("name", ws.get("name"));
        w.add("widget_key", ws.get("widget_key"));
        w.add("expires_at", ws.get("expires_at"));
        w.add("plan_name", ws.get("plan_name"));
        w.add("allowed_domains", ws.get("allowed_domains"));
        w.add("site_url", ws.get("site_url"));
        w.addProperty("is_suspended", false);
        w.addProperty("billing_locked", false);
        payload.add("workspace", w);
        payload.add("has_active_subscription", ws.get("has_active_subscription"));
        payload.add("entitlements", entitlements(workspaceId));
        payload.add("feature_labels", ws.get("feature_labels"));
        payload.add("notification_prefs", agent.get("notification_prefs"));
        payload.add("realtime", realtimeConfig(origin));
        return payload;
    }

    /** RealtimeConfig: the websocket is served on the same host and port as the API. */
    JsonObject realtimeConfig(String origin) {
        java.net.URI uri = java.net.URI.create(origin);
        JsonObject rt = new JsonObject();
        rt.addProperty("reverb_key", realtime.get("key").getAsString());
        rt.addProperty("reverb_host", uri.getHost());
        rt.addProperty("reverb_port", uri.getPort());
        rt.addProperty("reverb_scheme", uri.getScheme());
        rt.addProperty("auth_endpoint", origin + "/api/agent/broadcasting/auth");
        rt.addProperty("workspace_channel", realtime.get("workspace_channel").getAsString());
        return rt;
    }

    /** SessionDto */
    JsonObject sessionJson(JsonObject s) {
        JsonObject visitor = visitors.get(s.get("visitor_id").getAsLong());
        JsonObject last = lastMessage(s.get("id").getAsLong());
        JsonObject o = new JsonObject();
        o.addProperty("id", s.get("id").getAsLong());
        o.addProperty("visitor_id", s.get("visitor_id").getAsLong());
        if (visitor != null) {
            o.add("visitor_name", visitor.get("name"));
            o.add("visitor_email", visitor.get("email"));
            o.add("visitor_country", visitor.get("country"));
            o.add("visitor_city", visitor.get("city"));
            o.add("visitor_latitude", visitor.get("latitude"));
            o.add("visitor_longitude", visitor.get("longitude"));
            o.add("visitor_url", visitor.get("current_url"));
            o.add("visitor_page_title", visitor.get("page_title"));
        }
        o.addProperty("preview", last == null ? "" : preview(last));
        if (last != null) {
            JsonObject lm = new JsonObject();
            lm.addProperty("id", last.get("id").getAsLong());
            lm.add("content", last.get("content"));
            lm.add("sender_type", last.get("sender_type"));
            lm.addProperty("has_attachment", last.has("attachment_mime"));
            lm.add("created_at", last.get("created_at"));
            o.add("last_message", lm);
            o.add("last_message_body", last.get("content"));
            o.add("last_message_at", last.get("created_at"));
        }
        o.add("status", s.get("status"));
        o.addProperty("is_blocked", isBlocked(s));
        o.add("assigned_agent_id", s.get("assigned_agent_id"));
        o.add("updated_at", s.get("updated_at"));
        o.addProperty("updated_at_human", human(s.get("updated_at").getAsString()));
        o.add("closed_at", s.get("closed_at"));
        return o;
    }

    private static String preview(JsonObject m) {
        String content = m.get("content").getAsString();
        if (content.isEmpty() && m.has("attachment_mime")) {
            return m.get("attachment_mime").getAsString().startsWith("image/") ? "Photo" : "File";
        }
        return content.length() > 120 ? content.substring(0, 120) : content;
    }

    private static String human(String at) {
        long minutes = Duration.between(Instant.parse(at), Instant.now()).toMinutes();
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        return days + (days == 1 ? " day ago" : " days ago");
    }

    /** MessageDto; origin makes the attachment URL absolute. */
    JsonObject messageJson(JsonObject m, String origin) {
        JsonObject o = new JsonObject();
        long id = m.get("id").getAsLong();
        o.addProperty("id", id);
        o.add("chat_session_id", m.get("chat_session_id"));
        o.add("sender_type", m.get("sender_type"));
        o.add("content", m.get("content"));
        boolean hasAttachment = m.has("attachment_mime");
        o.addProperty("has_attachment", hasAttachment);
        if (hasAttachment) {
            o.addProperty("attachment_url", origin + "/api/agent/attachments/" + id);
            o.add("attachment_mime", m.get("attachment_mime"));
            o.add("attachment_name", m.get("attachment_name"));
        }
        o.add("created_at", m.get("created_at"));
        if (m.has("reply_to_id")) {
            JsonObject replied = messages.get(m.get("reply_to_id").getAsLong());
            if (replied != null) {
                JsonObject r = new JsonObject();
                r.add("id", replied.get("id"));
                r.addProperty("content_preview", preview(replied));
                r.add("sender_type", replied.get("sender_type"));
                o.add("reply_to", r);
            }
        }
        return o;
    }

    /** VisitorDto */
    JsonObject visitorJson(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.get("id").getAsLong());
        for (String key : new String[] {"name", "email", "country", "city", "latitude", "longitude", "country_code",
                "current_url", "page_title", "last_active_at"}) {
            o.add(key, v.get(key) == null ? JsonNull.INSTANCE : v.get(key));
        }
        o.add("current_page_title", v.get("page_title"));
        JsonObject open = openSessionFor(v.get("id").getAsLong());
        if (open != null) o.addProperty("session_id", open.get("id").getAsLong());
        o.addProperty("is_blocked", v.get("blocked").getAsBoolean());
        return o;
    }

    /** CannedResponseDto */
    JsonObject cannedJson(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("shortcut", c.get("shortcut"));
        o.add("title", c.get("title"));
        o.add("body", c.get("body"));
        return o;
    }

    /** WidgetInstallDto */
    JsonObject widgetJson(long workspaceId) {
        JsonObject ws = workspaces.get(workspaceId);
        String key = ws.get("widget_key").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("snippet", "<script src=\"" + widget.get("script_url").getAsString() + "\" data-key=\"" + key
                + "\" async></script>");
        o.addProperty("widget_key", key);
        o.add("docs_url", widget.get("docs_url"));
        o.add("installed", ws.get("widget_installed"));
        o.add("allowed_domains", ws.get("allowed_domains"));
        return o;
    }

    /** Agent prefs after a NotificationPrefsWrite ({events, sounds, tones}). */
    JsonObject applyPrefs(JsonObject agent, JsonObject write) {
        JsonObject prefs = agent.getAsJsonObject("notification_prefs").deepCopy();
        for (String section : new String[] {"events", "sounds", "tones"}) {
            JsonObject given = write.has(section) && write.get(section).isJsonObject() ? write.getAsJsonObject(section) : null;
            if (given == null) continue;
            JsonObject merged = prefs.has(section) && prefs.get(section).isJsonObject()
                    ? prefs.getAsJsonObject(section) : new JsonObject();
            for (Map.Entry<String, JsonElement> e : given.entrySet()) merged.add(e.getKey(), e.getValue());
            prefs.add(section, merged);
        }
        JsonObject tones = prefs.getAsJsonObject("tones");
        if (tones != null && tones.has("visitor_message")) prefs.add("tone", tones.get("visitor_message"));
        JsonObject sounds = prefs.getAsJsonObject("sounds");
        if (sounds != null) {
            boolean any = false;
            for (Map.Entry<String, JsonElement> e : sounds.entrySet()) any |= e.getValue().getAsBoolean();
            prefs.addProperty("sound_enabled", any);
        }
        agent.add("notification_prefs", prefs);
        return prefs;
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }
}
