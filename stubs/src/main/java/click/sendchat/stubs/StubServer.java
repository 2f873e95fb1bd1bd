// Stands in for the app's outside servers: the agent HTTP API (base URL <origin>/api/agent) and
// its Pusher-protocol realtime websocket (ws[s]://<host>:<port>/app/<key>), both on one localhost
// port, over in-memory state seeded from seed.json. Start it from a shell with
//   java -cp <stubs jar + deps> click.sendchat.stubs.StubServer [port] [--https]
// (port 0 or none = a free port; it prints STUB_BASE_URL=...), or in process:
//   StubServer stub = new StubServer(); stub.start(0); stub.baseUrl(); ... stub.stop();
// The visitor's side is played through POST /__stub/visitor-message, /__stub/visitor-typing,
// /__stub/visitor-event (or the methods of the same names here).
package click.sendchat.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class StubServer {

    public static final String HOST = "127.0.0.1";
    private static final char[] TRUST_STORE_PASSWORD = "stubs-trust".toCharArray();

    private final StubState state;
    private final RealtimeHub hub;
    private MockWebServer web;
    private boolean https;
    private HeldCertificate certificate;

    /** Seeded from the bundled seed.json. */
    public StubServer() {
        this(StubServer.class.getResourceAsStream("/seed.json"));
    }

    public StubServer(InputStream seed) {
        this.state = new StubState(seed);
        this.hub = new RealtimeHub(state.realtime.get("key").getAsString(), state.realtime.get("secret").getAsString());
    }

    /** Starts plain HTTP/WS on the port (0 = a free one) and returns the API base URL. */
    public String start(int port) throws IOException {
        return start(port, false);
    }

    /**
     * Starts on the port (0 = a free one), with TLS (a self-signed certificate for 127.0.0.1 and
     * localhost; see {@link #trustInThisJvm()}) when https is true; returns the API base URL.
     */
    public synchronized String start(int port, boolean https) throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        this.https = https;
        web = new MockWebServer();
        web.setDispatcher(new ApiRoutes(this, state, hub));
        if (https) {
            certificate = serverCertificate();
            HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                    .heldCertificate(certificate)
                    .build();
            web.useHttps(serverCertificates.sslSocketFactory(), false);
        }
        web.start(InetAddress.getByName(HOST), port);
        return baseUrl();
    }

    /**
     * One certificate for every stub in this JVM, as one server keeps its certificate: a JVM
     * trusts its default trust store as first loaded, so a later stub must present the same one.
     * It is kept in a file of this process, as a test host may run static initializers again.
     */
    private static synchronized HeldCertificate serverCertificate() throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), "stubs-cert-" + ProcessHandle.current().pid() + ".pem");
        if (file.exists()) {
            return HeldCertificate.decode(Files.readString(file.toPath()));
        }
        HeldCertificate certificate = new HeldCertificate.Builder()
                .commonName(HOST)
                .addSubjectAlternativeName(HOST)
                .addSubjectAlternativeName("localhost")
                .build();
        file.deleteOnExit();
        Files.writeString(file.toPath(), certificate.certificatePem() + certificate.privateKeyPkcs8Pem());
        return certificate;
    }

    public synchronized void stop() throws IOException {
        if (web != null) {
            hub.dropAll();
            web.shutdown();
            web = null;
        }
    }

    public int port() {
        return web.getPort();
    }

    String scheme() {
        return https ? "https" : "http";
    }

    /** e.g. http://127.0.0.1:40123 */
    public String origin() {
        return scheme() + "://" + HOST + ":" + port();
    }

    /** The API base URL the app's setting takes, e.g. http://127.0.0.1:40123/api/agent */
    public String baseUrl() {
        return origin() + "/api/agent";
    }

    public RealtimeHub realtime() {
        return hub;
    }

    /**
     * With https: writes a trust store holding only this server's certificate and makes it this
     * JVM's default trust store (javax.net.ssl.trustStore), as installing a CA on a device would.
     */
    public File trustInThisJvm() throws Exception {
        File file = writeTrustStore();
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(TRUST_STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return file;
    }

    /** A PKCS12 trust store (password "stubs-trust") holding only this server's certificate. */
    public File writeTrustStore() throws Exception {
        if (certificate == null) throw new IllegalStateException("Not started with https");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, TRUST_STORE_PASSWORD);
        store.setCertificateEntry("stubs", certificate.certificate());
        File file = File.createTempFile("stubs-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, TRUST_STORE_PASSWORD);
        }
        return file;
    }

    // ---- the visitor's side and server events ------------------------------------------------

    /**
     * The visitor writes into a session: stored, counted unread, broadcast as MessageSent on
     * private-chat.<id> and as an AgentNotification (visitor_message) to the workspace.
     */
    public JsonObject visitorMessage(long sessionId, String content) {
        synchronized (state) {
            JsonObject session = state.sessions.get(sessionId);
            if (session == null) throw new ApiRoutes.ApiError(404, "Chat session not found.");
            JsonObject visitor = state.visitors.get(session.get("visitor_id").getAsLong());
            if (visitor != null && visitor.get("blocked").getAsBoolean()) {
                throw new ApiRoutes.ApiError(403, "This visitor is blocked.");
            }
            if (content == null || content.trim().isEmpty()) {
                throw new ApiRoutes.ApiError(422, "The content field is required.", "content", "The content field is required.");
            }
            // A visitor writing into a closed chat opens it again.
            session.addProperty("status", "open");
            session.add("closed_at", null);
            JsonObject message = state.addMessage(session, "visitor", content.trim(), null, null);
            JsonObject dto = state.messageJson(message, origin());
            hub.broadcast("private-chat." + sessionId, "MessageSent", dto.toString());
            JsonObject data = visitorData(visitor);
            data.addProperty("session_id", sessionId);
            data.addProperty("message_id", message.get("id").getAsLong());
            String name = visitor == null ? "Visitor" : visitor.get("name").getAsString();
            notifyWorkspace(state.workspaceOf(session), "visitor_message", "New message from " + name,
                    content.trim(), data);
            JsonObject o = new JsonObject();
            o.add("message", dto);
            return o;
        }
    }

    /** The visitor types (or stops) in a session: UserTyping on private-chat.<id>, with the draft. */
    public void visitorTyping(long sessionId, boolean typing, String draft) {
        synchronized (state) {
            if (!state.sessions.containsKey(sessionId)) throw new ApiRoutes.ApiError(404, "Chat session not found.");
        }
        broadcastTyping(sessionId, "visitor", typing, draft == null ? "" : draft);
    }

    /**
     * visitor_arrived / visitor_updated / visitor_left: updates the visitor (fields current_url,
     * page_title, name, country, country_code, city, latitude, longitude may be given; an unknown
     * visitor_id on arrival makes a new visitor in workspace_id, default 1) and tells the workspace.
     */
    public JsonObject visitorEvent(long visitorId, String kind, JsonObject fields) {
        synchronized (state) {
            if (!kind.equals("visitor_arrived") && !kind.equals("visitor_updated") && !kind.equals("visitor_left")) {
                throw new ApiRoutes.ApiError(422, "The selected kind is invalid.", "kind", "The selected kind is invalid.");
            }
            JsonObject visitor = state.visitors.get(visitorId);
            if (visitor == null) {
                if (!kind.equals("visitor_arrived")) throw new ApiRoutes.ApiError(404, "Visitor not found.");
                visitor = new JsonObject();
                visitor.addProperty("id", visitorId > 0 ? visitorId : state.newId());
                visitor.addProperty("workspace_id", fields.has("workspace_id") ? fields.get("workspace_id").getAsLong() : 1L);
                visitor.addProperty("name", "Visitor");
                visitor.addProperty("blocked", false);
                state.visitors.put(visitor.get("id").getAsLong(), visitor);
            }
            for (String key : new String[] {"name", "email", "country", "country_code", "city", "latitude", "longitude",
                    "current_url", "page_title"}) {
                JsonElement value = fields.get(key);
                if (value != null) visitor.add(key, value);
            }
            visitor.addProperty("online", !kind.equals("visitor_left"));
            visitor.addProperty("last_active_at", StubState.now());
            JsonObject data = visitorData(visitor);
            JsonObject open = state.openSessionFor(visitor.get("id").getAsLong());
            if (open != null) data.addProperty("session_id", open.get("id").getAsLong());
            String name = visitor.get("name").getAsString();
            String page = visitor.has("page_title") && !visitor.get("page_title").isJsonNull()
                    ? visitor.get("page_title").getAsString() : "your site";
            String title = kind.equals("visitor_arrived") ? "Visitor arrived" : kind.equals("visitor_left") ? "Visitor left" : "Visitor update";
            String body = kind.equals("visitor_left") ? name + " left " + page : name + " is on " + page;
            notifyWorkspace(state.workspaceOf(visitor), kind, title, body, data);
            return state.visitorJson(visitor);
        }
    }

    /** Closes every websocket, as a lost network would. */
    public void dropConnections() {
        hub.dropAll();
    }

    private static JsonObject visitorData(JsonObject visitor) {
        JsonObject data = new JsonObject();
        if (visitor == null) return data;
        data.addProperty("visitor_id", visitor.get("id").getAsLong());
        data.add("visitor_name", visitor.get("name"));
        for (String key : new String[] {"country", "country_code", "city", "latitude", "longitude", "current_url", "page_title"}) {
            JsonElement value = visitor.get(key);
            if (value != null && !value.isJsonNull()) data.add(key, value);
        }
        return data;
    }

    /** AgentNotification {kind, title, body, data} on private-workspace.<id>.notifications. */
    void notifyWorkspace(long workspaceId, String kind, String title, String body, JsonObject data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("kind", kind);
        payload.addProperty("title", title);
        payload.addProperty("body", body);
        payload.add("data", data);
        String channel = state.realtime.get("workspace_channel").getAsString()
                .replace("{workspaceId}", Long.toString(workspaceId));
        hub.broadcast(channel, "AgentNotification", payload.toString());
    }

    /** UserTyping {chat_session_id, sender_type, is_typing, draft} on private-chat.<id>. */
    void broadcastTyping(long sessionId, String senderType, boolean typing, String draft) {
        JsonObject payload = new JsonObject();
        payload.addProperty("chat_session_id", sessionId);
        payload.addProperty("sender_type", senderType);
        payload.addProperty("is_typing", typing);
        payload.addProperty("draft", typing ? draft : "");
        hub.broadcast("private-chat." + sessionId, "UserTyping", payload.toString());
    }

    /** java ... StubServer [port] [--https]: starts, prints the base URL, runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = 0;
        boolean https = false;
        for (String arg : args) {
            if (arg.equals("--https")) https = true;
            else port = Integer.parseInt(arg);
        }
        StubServer server = new StubServer();
        server.start(port, https);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (IOException ignored) {
                // exiting anyway
            }
        }));
        System.out.println("STUB_BASE_URL=" + server.baseUrl());
        System.out.println("STUB_ORIGIN=" + server.origin());
        if (https) System.out.println("STUB_TRUST_STORE=" + server.writeTrustStore().getAbsolutePath());
        System.out.flush();
        Thread.currentThread().join();
    }
}
