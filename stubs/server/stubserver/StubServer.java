/*
 * Stand-in for the app's servers, for local runs and tests: one MockWebServer on 127.0.0.1 that
 * serves, under one port, every base URL the app's resources name:
 *   /oauth/     identity: auth/login (e-mail code), oauth2/token, oauth2/revoke
 *   /identity/  device registration: register, unregister
 *   /chat/      chat REST (ChatApi), /api/ rooms REST (RoomsApi), /vidyo/room/{id} (VidyoApi)
 *   /files/     file service: api/config, api/{roomId}/generateUploadUrl, api/{filePath}
 *   /upload/    upload targets: PUT or POST store the bytes, GET serves them
 *   /socket     the chat socket (WebSocket, one JSON object per text frame; see ChatServer)
 *   /mixpanel/  analytics posts, accepted and dropped
 * Sign-in is a plain stand-in: any well-formed address gets a code, printed to the console as the
 * mail would carry it; an address of a domain in webLoginDomains gets the organisation's web login
 * instead (authenticationCode with the authorize URL, whose code authorizationCode(email) hands
 * out), and one of a domain in lockedProfileDomains gets a locked profile. Client ids and secrets
 * are not checked. The chat work is in ChatServer.
 *
 * Start: mvn -q test-compile exec:java@stub-server   (or in a test: new StubServer().start(8765))
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stubserver.ChatServer.ChatError;
import stubserver.ChatServer.Interaction;
import stubserver.ChatServer.Room;
import stubserver.ChatServer.Upload;
import stubserver.ChatServer.User;

import static stubserver.ChatServer.iso;
import static stubserver.ChatServer.obj;
import static stubserver.ChatServer.str;
import static stubserver.ChatServer.strs;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;
    static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /** "min-published": the app is 1.12.0 */
    static final String CLIENT_VERSION = "1.0.0-1.12.0";
    private static final Logger MOCK_WEB_SERVER_LOGGER = Logger.getLogger(MockWebServer.class.getName());

    /** File service limits sent by api/config and enforced by generateUploadUrl. */
    public long maxFileSize = 25L * 1024 * 1024;
    public Set<String> mimeTypeWhiteList = new LinkedHashSet<>(Arrays.asList(
            "image/jpeg", "image/png", "image/gif", "image/webp", "application/pdf", "text/plain", "text/csv",
            "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/zip", "audio/mpeg", "audio/mp4", "video/mp4", "application/octet-stream"));
    public Set<String> mimeTypeBlackList = new LinkedHashSet<>(Arrays.asList(
            "application/x-msdownload", "application/vnd.android.package-archive", "application/x-sh"));

    /** E-mail domains whose organisation signs in through its web login (authorization code). */
    public Set<String> webLoginDomains = new LinkedHashSet<>();
    /** E-mail domains whose organisation locks profile editing. */
    public Set<String> lockedProfileDomains = new LinkedHashSet<>();

    private MockWebServer server;
    private volatile ChatServer chat;

    // identity state, guarded by the lock of chat
    private final Map<String, String> verificationCodes = new HashMap<>();
    private final Map<String, String> lastMailedCodes = new HashMap<>();
    private final Map<String, String> authorizationCodes = new HashMap<>();
    private final Map<String, String> ssoRefreshTokens = new HashMap<>();
    private final Map<String, String> lgTokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();

    /** Starts on 127.0.0.1; port 0 takes a free one. Started again after shutdown, it keeps its state. */
    public StubServer start(int port) throws IOException {
        MOCK_WEB_SERVER_LOGGER.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StubServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        // started again after shutdown, the server comes back with its state
        if (chat == null) {
            chat = new ChatServer("http://127.0.0.1:" + server.getPort());
        }
        return this;
    }

    public int port() {
        return server.getPort();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return chat.base;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer stub = new StubServer().start(port);
        String b = stub.baseUrl();
        System.out.println("[stub-server] listening on " + b + " (identity " + b + "/oauth/, registration "
                + b + "/identity/, chat " + b + "/chat/, api " + b + "/api/, files " + b + "/files/, socket ws://127.0.0.1:"
                + stub.port() + "/socket)");
        System.out.println("[stub-server] sign-in codes are printed here as the mail would carry them");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                stub.shutdown();
            } catch (IOException ignored) {
                // exiting anyway
            }
        }));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private MockResponse dispatch(RecordedRequest req) {
        try {
            // MockWebServer keeps every request it records; dropping one per request keeps uploads
            // from piling up.
            server.takeRequest(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (chat == null) {
            return new MockResponse().setResponseCode(503).setBody("Starting");
        }
        HttpUrl url = req.getRequestUrl();
        String path = url.encodedPath();
        if (path.equals("/socket") && "websocket".equalsIgnoreCase(req.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(chat.newSocketListener());
        }
        List<String> seg = url.pathSegments();
        String method = req.getMethod();
        synchronized (chat) {
            try {
                switch (seg.get(0)) {
                    case "oauth":
                        return identity(method, seg, req);
                    case "identity":
                        return registration(method, seg, req);
                    case "chat":
                        return chatRest(method, seg, req);
                    case "api":
                        return apiRest(method, seg, url, req);
                    case "vidyo":
                        return vidyo(method, seg, req);
                    case "files":
                        return files(method, seg, path, url, req);
                    case "upload":
                        return upload(method, seg, url, req);
                    case "mixpanel":
                        // decide asks for in-app messages and surveys: there are none
                        return new MockResponse().setBody(seg.size() > 1 && seg.get(1).equals("decide") ? "{}" : "1");
                    default:
                        return json(404, obj("error", "not_found", "description", "No such path " + path));
                }
            } catch (ChatError e) {
                return restError(e);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return json(500, obj("error", "server_error", "description", String.valueOf(e)));
            }
        }
    }

    private static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static JsonObject jsonBody(RecordedRequest req) {
        String text = req.getBody().readUtf8();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ChatError("invalid_request", 400, "The body is no JSON object");
        }
    }

    private static Map<String, String> formBody(RecordedRequest req) {
        Map<String, String> form = new HashMap<>();
        for (String pair : req.getBody().readUtf8().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String bearer(RecordedRequest req) {
        String header = req.getHeader("Authorization");
        return header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : null;
    }

    // ---------------------------------------------------------------- identity (/oauth/)

    private MockResponse identity(String method, List<String> seg, RecordedRequest req) {
        String op = String.join("/", seg.subList(1, seg.size()));
        if (!"POST".equals(method)) {
            return json(405, obj("error", "invalid_request", "error_description", "POST only"));
        }
        switch (op) {
            case "auth/login":
                return login(jsonBody(req));
            case "oauth2/token":
                return token(formBody(req));
            case "oauth2/revoke":
                ssoRefreshTokens.remove(formBody(req).get("token"));
                return json(200, new JsonObject());
            default:
                return json(404, obj("error", "invalid_request", "error_description", "No such path"));
        }
    }

    private MockResponse login(JsonObject body) {
        String email = str(body, "email");
        String code;
        String message;
        if (email == null || email.trim().isEmpty()) {
            code = "loginSupport.missing_email";
            message = "An e-mail address is needed";
        } else if (!email.trim().matches(EMAIL_PATTERN)) {
            code = "loginSupport.invalid_email_format";
            message = "That is no e-mail address";
        } else if (webLoginDomains.contains(domain(email))) {
            String authorize = HttpUrl.get(chat.base + "/oauth/authorize").newBuilder()
                    .addQueryParameter("client_id", str(body, "clientId"))
                    .addQueryParameter("redirect_uri", str(body, "redirect_uri"))
                    .addQueryParameter("response_type", "code")
                    .addQueryParameter("login_hint", email.trim()).build().toString();
            return json(200, obj("type", "authenticationCode", "url", authorize,
                    "fieldLock", lockedProfileDomains.contains(domain(email))));
        } else {
            email = email.trim().toLowerCase(Locale.ROOT);
            String verification = ChatServer.randomCode(5);
            verificationCodes.put(email, verification);
            lastMailedCodes.put(email, verification);
            System.out.println("[stub-server] mail to " + email + ": your sign-in code is " + verification);
            return json(200, obj("type", "verificationCode", "fieldLock", lockedProfileDomains.contains(domain(email))));
        }
        return json(400, obj("error", obj("code", code, "message", message, "status", 400)));
    }

    private MockResponse token(Map<String, String> form) {
        String grant = form.get("grant_type");
        String email;
        if ("verification_code".equals(grant)) {
            email = form.get("email") == null ? null : form.get("email").trim().toLowerCase(Locale.ROOT);
            String expected = email == null ? null : verificationCodes.get(email);
            String code = form.get("code");
            if (expected == null || code == null || !expected.equalsIgnoreCase(code.trim())) {
                return oauthError("invalid_grant", "The verification code is wrong");
            }
            verificationCodes.remove(email);
            return json(200, ssoCredential(email, null));
        } else if ("authorization_code".equals(grant)) {
            email = authorizationCodes.remove(form.get("code"));
            return email == null ? oauthError("invalid_grant", "Unknown authorization code")
                    : json(200, ssoCredential(email, null));
        } else if ("refresh_token".equals(grant)) {
            String refresh = form.get("refresh_token");
            email = refresh == null ? null : ssoRefreshTokens.get(refresh);
            return email == null ? oauthError("invalid_grant", "Unknown refresh token")
                    : json(200, ssoCredential(email, refresh));
        } else if ("urn:ietf:params:oauth:grant-type:jwt-bearer".equals(grant)) {
            String assertion = form.get("assertion");
            email = assertion == null ? null : ssoRefreshTokens.get(assertion);
            if (email == null) {
                return oauthError("invalid_grant", "Unknown assertion");
            }
            String lg = ChatServer.randomToken();
            lgTokens.put(lg, email);
            return json(200, obj("access_token", lg, "token_type", "Bearer", "expires_in", 3600, "scope", "lg",
                    "dataExportMode", "off", "metadata", credentialMetadata(email)));
        }
        return oauthError("unsupported_grant_type", "Unknown grant type " + grant);
    }

    private JsonObject ssoCredential(String email, String refresh) {
        if (refresh == null) {
            refresh = ChatServer.randomToken();
            ssoRefreshTokens.put(refresh, email);
        }
        return obj("access_token", ChatServer.randomToken(), "token_type", "Bearer", "expires_in", 3600,
                "scope", "identity.sso", "refresh_token", refresh, "dataExportMode", "off",
                "metadata", credentialMetadata(email));
    }

    private JsonObject credentialMetadata(String email) {
        boolean editable = !lockedProfileDomains.contains(domain(email));
        return obj("profileFields", obj("all", obj("editable", editable)), "clientEncryption", false);
    }

    private static String domain(String email) {
        return email.trim().substring(email.trim().indexOf('@') + 1).toLowerCase(Locale.ROOT);
    }

    private static MockResponse oauthError(String error, String description) {
        return json(400, obj("error", error, "error_description", description));
    }

    // ---------------------------------------------------------------- registration (/identity/)

    private MockResponse registration(String method, List<String> seg, RecordedRequest req) {
        String op = seg.size() > 1 ? seg.get(1) : "";
        if ("POST".equals(method) && "register".equals(op)) {
            JsonObject body = jsonBody(req);
            String email = lgTokens.get(str(body, "access_token"));
            if (email == null) {
                return json(401, obj("error", "invalid_grant", "error_description", "Unknown access token"));
            }
            User u = chat.userByEmail(email);
            boolean newRegistration = u == null || u.invited;
            if (u == null) {
                u = chat.createUser(email, null, null, false);
            } else if (u.invited) {
                u.invited = false;
                u.verified = true;
                u.verifiedAt = u.updated = chat.now();
            }
            if (u.deactivated) {
                return json(403, obj("error", "deactivated", "error_description", "The user is deactivated"));
            }
            if (str(body, "device_id") != null) {
                devices.put(str(body, "device_id"), u.id);
            }
            String b = chat.base;
            JsonObject services = obj("presence", "presence", "chat", "chat", "discovery", "discovery",
                    "idsync", "idsync", "identity", "identity");
            return json(200, obj("token_type", "Bearer", "access_token", chat.issueChatToken(u), "expires_in", 3600,
                    "scope", "chat", "chime_user_id", u.id, "chime_endpoint", b + "/socket",
                    "chime_services", services,
                    "client_config", obj("group_max_participants", chat.groupMaxParticipants),
                    "chime_serviceVersion", "1.0.0", "chime_clientUrl", b + "/client",
                    "new_registration", newRegistration, "chime_clientVersion", clientVersion));
        } else if ("POST".equals(method) && "unregister".equals(op)) {
            devices.remove(str(jsonBody(req), "device_id"));
            return json(200, new JsonObject());
        }
        return json(404, obj("error", "invalid_request", "error_description", "No such path"));
    }

    // ---------------------------------------------------------------- chat server REST

    private static MockResponse restError(ChatError e) {
        return json(e.status, obj("error", e.code, "description", e.getMessage()));
    }

    /** The user of the bearer token; a refusal when there is none or the user is deactivated. */
    private User chatUser(RecordedRequest req) {
        User u = chat.userForChatToken(bearer(req));
        if (u == null) {
            throw new ChatError("missing_invalid_token", 401, "Missing or unknown access token");
        }
        if (u.deactivated) {
            throw new ChatError("deactivated", 401, "The user is deactivated");
        }
        return u;
    }

    private MockResponse chatRest(String method, List<String> seg, RecordedRequest req) {
        User u = chatUser(req);
        chat.restRequests.computeIfAbsent(u.id, k -> new ArrayList<>())
                .add(method + " " + String.join("/", seg) + " Version " + req.getHeader("Version"));
        if (!"POST".equals(method) || seg.size() != 3) {
            return restError(new ChatError("invalid_request", 400, "No such call"));
        }
        String op = seg.get(1);
        String id = seg.get(2);
        try {
            JsonObject body = jsonBody(req);
            String room = str(body, "room");
            long ts;
            JsonObject answer = new JsonObject();
            switch (op) {
                case "chat":
                    ts = chat.sendChat(u, id, room, str(body, "text"), null).ts;
                    break;
                case "chat-join":
                    answer = obj("participants", ChatServer.arr(chat.join(u, id, room, null)));
                    ts = chat.now();
                    break;
                case "room-hide":
                    chat.hide(u, room, null);
                    ts = chat.now();
                    break;
                case "chat-leave":
                    chat.leave(u, id, room, null);
                    ts = chat.now();
                    break;
                case "chat-mute":
                case "chat-unmute":
                    chat.setMuted(u, id, room, op.equals("chat-mute"), null);
                    ts = chat.now();
                    break;
                case "chat-subject":
                    chat.setSubject(u, id, room, str(body, "subject"), str(body, "org"), ChatServer.bool(body, "public"), null);
                    ts = chat.now();
                    break;
                default:
                    return restError(new ChatError("invalid_request", 400, "No such call " + op));
            }
            return json(200, answer).setHeader("Timestamp", iso(ts));
        } catch (ChatError e) {
            return restError(e);
        }
    }

    private MockResponse apiRest(String method, List<String> seg, HttpUrl url, RecordedRequest req) {
        User u = chatUser(req);
        try {
            if ("GET".equals(method) && seg.size() == 2 && "rooms".equals(seg.get(1))) {
                return json(200, searchRooms(u, url));
            } else if ("DELETE".equals(method) && seg.size() == 5 && "rooms".equals(seg.get(1))
                    && "members".equals(seg.get(3))) {
                chat.kick(u, seg.get(2), seg.get(4));
                return new MockResponse().setResponseCode(204);
            } else if ("POST".equals(method) && seg.size() == 4 && "rooms".equals(seg.get(1))
                    && "owners".equals(seg.get(3))) {
                JsonObject body = jsonBody(req);
                chat.editOwners(u, seg.get(2), strs(body, "add"), strs(body, "remove"));
                return new MockResponse().setResponseCode(204);
            }
            return restError(new ChatError("not_found", 404, "No such call"));
        } catch (ChatError e) {
            return restError(e);
        }
    }

    /** GET rooms?type=public|mine&limit&since&before&subjectQuery, newest recent message first. */
    private JsonObject searchRooms(User u, HttpUrl url) {
        String type = url.queryParameter("type");
        String query = url.queryParameter("subjectQuery");
        Long since = queryDate(url.queryParameter("since"));
        Long before = queryDate(url.queryParameter("before"));
        int limit = 20;
        try {
            limit = Integer.parseInt(url.queryParameter("limit"));
        } catch (NumberFormatException ignored) {
            // default
        }
        List<Room> found = new ArrayList<>();
        for (Room r : chat.rooms.values()) {
            boolean visible = "mine".equals(type) ? r.participants.contains(u.id)
                    : r.group && r.isPublic && (r.org == null || r.org.equals(u.orgId));
            long key = searchKey(r);
            if (visible && (since == null || key >= since) && (before == null || key < before)
                    && (query == null || query.isEmpty() || (r.subject != null
                    && r.subject.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))))) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingLong(StubServer::searchKey).reversed());
        if (limit > 0 && found.size() > limit) {
            found = found.subList(0, limit);
        }
        JsonArray list = new JsonArray();
        for (Room r : found) {
            list.add(chat.roomSearchJson(r));
        }
        return obj("rooms", list, "min", found.isEmpty() ? null : iso(searchKey(found.get(found.size() - 1))),
                "max", found.isEmpty() ? null : iso(searchKey(found.get(0))));
    }

    private static long searchKey(Room r) {
        Interaction recent = ChatServer.recent(r);
        return recent != null ? recent.ts : r.updated;
    }

    /**
     * A Date query parameter as the app sends it: Retrofit writes Date.toString(), which has whole
     * seconds only. "since" then means after that second and "before" before it. ISO and epoch
     * milliseconds are taken too.
     */
    private static Long queryDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return Instant.parse(text).toEpochMilli();
        } catch (RuntimeException notIso) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException notNumber) {
                try {
                    return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text).getTime();
                } catch (ParseException e) {
                    return null;
                }
            }
        }
    }

    private MockResponse vidyo(String method, List<String> seg, RecordedRequest req) {
        User u = chatUser(req);
        if (!"POST".equals(method) || seg.size() != 3 || !"room".equals(seg.get(1))) {
            return restError(new ChatError("not_found", 404, "No such call"));
        }
        try {
            Room r = chat.memberRoom(u, seg.get(2), true);
            if (r.vidyoKey == null) {
                r.vidyoKey = ChatServer.randomCode(10);
            }
            return json(200, obj("roomKey", r.vidyoKey,
                    "portal", noVideoPortalDomains.contains(domain(u.email)) ? null : chat.base + "/vidyo/portal"));
        } catch (ChatError e) {
            return restError(e);
        }
    }

    // ---------------------------------------------------------------- file service (/files/)

    private static MockResponse fileError(int status, String code, String message) {
        return json(status, obj("error", obj("code", code, "message", message, "status", status)));
    }

    private MockResponse files(String method, List<String> seg, String path, HttpUrl url, RecordedRequest req) {
        String token = bearer(req);
        String email = token == null ? null : lgTokens.get(token);
        User u = email != null ? chat.userByEmail(email) : chat.userForChatToken(token);
        if (u == null) {
            return fileError(401, "api.authentication.invalid", "Missing or unknown access token");
        }
        if (seg.size() < 3 || !"api".equals(seg.get(1))) {
            return fileError(404, null, "No such path");
        }
        if ("GET".equals(method) && seg.size() == 3 && "config".equals(seg.get(2))) {
            return json(200, obj("maxFileSize", maxFileSize,
                    "mimeTypeWhiteList", mimeTypeWhiteList == null ? null : ChatServer.arr(mimeTypeWhiteList),
                    "mimeTypeBlackList", mimeTypeBlackList == null ? null : ChatServer.arr(mimeTypeBlackList)));
        }
        if ("POST".equals(method) && seg.size() == 4 && "generateUploadUrl".equals(seg.get(3))) {
            String fileName = url.queryParameter("fileName");
            if (fileName == null || fileName.trim().isEmpty() || fileName.contains("/")) {
                return fileError(400, "api.files.error.invalid_file_name", "Invalid file name");
            }
            String contentType = contentTypeOf(fileName);
            if (mimeTypeBlackList != null && mimeTypeBlackList.contains(contentType)) {
                return fileError(400, "api.files.error.content_type_on_black_list", contentType + " is not allowed");
            }
            if (mimeTypeWhiteList != null && !mimeTypeWhiteList.contains(contentType)) {
                return fileError(400, "api.files.error.content_type_not_on_white_list", contentType + " is not allowed");
            }
            Upload up = chat.newUpload(u.id, seg.get(2), fileName, contentType);
            up.filePath = seg.get(2) + "/" + up.id;
            return json(200, obj("url", chat.uploadUrl(up), "contentType", contentType,
                    "expirationTime", up.expires, "filePath", up.filePath));
        }
        if ("GET".equals(method)) {
            String raw = path.substring("/files/api/".length());
            Upload up = chat.uploadByFilePath(raw);
            if (up == null) {
                up = chat.uploadByFilePath(URLDecoder.decode(raw, StandardCharsets.UTF_8));
            }
            if (up == null || up.bytes == null) {
                return fileError(404, null, "No such file");
            }
            return json(200, obj("url", chat.displayUrl(up),
                    "expirationTime", System.currentTimeMillis() + ChatServer.UPLOAD_URL_LIFETIME_MS));
        }
        return fileError(404, null, "No such call");
    }

    static String contentTypeOf(String fileName) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "pdf":
                return "application/pdf";
            case "txt":
                return "text/plain";
            case "csv":
                return "text/csv";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "zip":
                return "application/zip";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "mp4":
                return "video/mp4";
            case "apk":
                return "application/vnd.android.package-archive";
            case "exe":
                return "application/x-msdownload";
            case "sh":
                return "application/x-sh";
            default:
                String guessed = URLConnection.guessContentTypeFromName(fileName);
                return guessed != null ? guessed : "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- upload targets (/upload/)

    private MockResponse upload(String method, List<String> seg, HttpUrl url, RecordedRequest req) {
        Upload up = seg.size() == 2 ? chat.uploads.get(seg.get(1)) : null;
        if ("PUT".equals(method) || "POST".equals(method)) {
            String expires = url.queryParameter("expires");
            if (up == null || (expires != null && Long.parseLong(expires) < System.currentTimeMillis())) {
                return new MockResponse().setResponseCode(403).setBody("Upload URL unknown or expired");
            }
            up.bytes = req.getBody().readByteArray();
            String contentType = req.getHeader("Content-Type");
            if (contentType != null) {
                up.contentType = contentType;
            }
            return new MockResponse().setResponseCode(200);
        }
        if ("GET".equals(method) && up != null && up.bytes != null) {
            MockResponse response = new MockResponse().setBody(new Buffer().write(up.bytes));
            response.setHeader("Content-Type", up.contentType != null ? up.contentType : "application/octet-stream");
            if (up.fileName != null) {
                response.setHeader("Content-Disposition", "attachment; filename=\"" + up.fileName.replace("\"", "") + "\"");
            }
            return response;
        }
        return new MockResponse().setResponseCode(404).setBody("No such upload");
    }

    // ---------------------------------------------------------------- test API

    /** Creates a verified user (and the organisation of the address's domain); returns the user id. */
    public String createUser(String email, String givenName, String familyName) {
        synchronized (chat) {
            User existing = chat.userByEmail(email);
            return existing != null ? existing.id : chat.createUser(email, givenName, familyName, false).id;
        }
    }

    /** The user id for an address, or null. */
    public String userId(String email) {
        synchronized (chat) {
            User u = chat.userByEmail(email);
            return u == null ? null : u.id;
        }
    }

    /** The user as the socket serves it (user-response), or null. */
    public JsonObject user(String userId) {
        synchronized (chat) {
            User u = chat.user(userId);
            return u == null ? null : chat.userJson(u);
        }
    }

    public void setDeactivated(String userId, boolean deactivated) {
        synchronized (chat) {
            User u = chat.user(userId);
            u.deactivated = deactivated;
            u.updated = chat.now();
        }
    }

    /** The id the app gives the 1:1 room of two users. */
    public String directRoomId(String userId1, String userId2) {
        return ChatServer.pairId(userId1, userId2);
    }

    /** A group owned by ownerId with the members invited (and its subject set); returns the room id. */
    public String createGroup(String ownerId, String subject, boolean isPublic, String... memberIds) {
        synchronized (chat) {
            User owner = chat.user(ownerId);
            String roomId = ChatServer.randomId();
            chat.invite(owner, roomId, Arrays.asList(memberIds), isPublic ? owner.orgId : null, isPublic, null);
            if (subject != null) {
                chat.setSubject(owner, null, roomId, subject, isPublic ? owner.orgId : null, isPublic, null);
            }
            return roomId;
        }
    }

    /** Posts a text as the user (a 1:1 room id made by directRoomId is created); returns the message id. */
    public String postMessage(String userId, String roomId, String text) {
        synchronized (chat) {
            return chat.sendChat(chat.user(userId), ChatServer.randomId(), roomId, text, null).id;
        }
    }

    /** Sends a "read" or "received" receipt for a message as the user. */
    public void sendReceipt(String userId, String roomId, String messageId, String type) {
        synchronized (chat) {
            chat.receipt(chat.user(userId), messageId, null, type, roomId, null);
        }
    }

    /** The user types in the room: the other members get a typing message. */
    public void typing(String userId, String roomId) {
        synchronized (chat) {
            chat.typing(chat.user(userId), roomId);
        }
    }

    /** A typing message about the actor in the room, sent to the recipient alone (as from another device of the actor). */
    public void typingTo(String actorId, String roomId, String recipientId) {
        synchronized (chat) {
            chat.push(java.util.List.of(recipientId), chat.envelope("typing", null, chat.now(),
                    ChatServer.obj("type", 1, "room", roomId, "actor", actorId)), null);
        }
    }

    /** The typing messages the server received ({actor, room, ts}), oldest first. */
    public List<JsonObject> typings() {
        synchronized (chat) {
            return new ArrayList<>(chat.typings);
        }
    }

    /** Sets the user's presence (connectivity 0-2, availability 0-3) as a status message would. */
    public void setStatus(String userId, int connectivity, int availability) {
        synchronized (chat) {
            chat.setStatus(userId, "test", connectivity, availability);
        }
    }

    /**
     * The user's presence as status-notify carries it: one {since, connectivity, availability}
     * per socket that sent a status (or the test), keyed by connection.
     */
    public JsonObject presence(String userId) {
        synchronized (chat) {
            return chat.presenceJson(userId);
        }
    }

    /** The sockets open now that carried an authenticated request of the user. */
    public int connections(String userId) {
        synchronized (chat) {
            int n = 0;
            for (ChatServer.Conn c : chat.conns) {
                if (userId.equals(c.userId)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Closes the user's open sockets with a close frame, as a server does that drops connections. */
    public void closeSockets(String userId) {
        synchronized (chat) {
            for (ChatServer.Conn c : chat.conns) {
                if (userId.equals(c.userId)) {
                    c.ws.close(1001, "going away");
                }
            }
        }
    }

    /**
     * The types of the socket requests the user sent (ping, user-request ...), in order; a status
     * as "status connectivity/availability".
     */
    public List<String> socketRequests(String userId) {
        synchronized (chat) {
            return new ArrayList<>(chat.socketRequests.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /**
     * Tells every open socket, and each socket that connects afterwards, that this client version is
     * no longer supported (unsupported-client with the version range), as the server does when it
     * drops old clients.
     */
    public void unsupportClient(String minRequiredVersion, String currentVersion) {
        synchronized (chat) {
            JsonObject body = obj("advice", "Update the app", "versions",
                    obj("minRequiredVersion", minRequiredVersion, "currentVersion", currentVersion));
            chat.unsupportedClient = body;
            for (ChatServer.Conn c : new ArrayList<>(chat.conns)) {
                c.toldUnsupported = true;
                chat.send(c, chat.envelope("unsupported-client", null, chat.now(), body));
            }
        }
    }

    /** The last code mailed to the address, or null. */
    public String lastVerificationCode(String email) {
        synchronized (chat) {
            return lastMailedCodes.get(email.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** A code for the authorization_code grant, as a web sign-in would hand it to the redirect URI. */
    public String authorizationCode(String email) {
        synchronized (chat) {
            String code = ChatServer.randomCode(12);
            authorizationCodes.put(code, email.trim().toLowerCase(Locale.ROOT));
            return code;
        }
    }

    /** A refresh token of the identity service for the address, as a companion app on the device would hold it. */
    public String refreshToken(String email) {
        synchronized (chat) {
            String refresh = ChatServer.randomToken();
            ssoRefreshTokens.put(refresh, email.trim().toLowerCase(Locale.ROOT));
            return refresh;
        }
    }

    /** The ids of the rooms the user is a member of. */
    public List<String> roomIds(String userId) {
        synchronized (chat) {
            List<String> ids = new ArrayList<>();
            for (Room r : chat.rooms.values()) {
                if (r.participants.contains(userId)) {
                    ids.add(r.id);
                }
            }
            return ids;
        }
    }

    /**
     * The room as rooms-response carries it (participants, owners, muted, hidden, subject, org,
     * public, unread, receipts, recent ...), or null.
     */
    public JsonObject room(String roomId) {
        synchronized (chat) {
            Room r = chat.rooms.get(roomId);
            return r == null ? null : chat.roomJson(r);
        }
    }

    /** The room's interactions, oldest first ({type, actor, id, ts, content}). */
    public List<JsonObject> messages(String roomId) {
        synchronized (chat) {
            List<JsonObject> list = new ArrayList<>();
            Room r = chat.rooms.get(roomId);
            if (r != null) {
                for (Interaction i : r.interactions) {
                    list.add(ChatServer.interactionJson(i));
                }
            }
            return list;
        }
    }

    /** Abuse reports received ({reporter, users, reason, ts}). */
    public List<JsonObject> abuseReports() {
        synchronized (chat) {
            return new ArrayList<>(chat.abuseReports);
        }
    }

    /** The display URLs of the uploads that received bytes. */
    public List<String> uploads() {
        synchronized (chat) {
            List<String> urls = new ArrayList<>();
            for (Upload up : chat.uploads.values()) {
                if (up.bytes != null) {
                    urls.add(chat.displayUrl(up));
                }
            }
            return urls;
        }
    }

    /** The bytes stored behind an upload or display URL (e.g. a user's avatar), or null. */
    public byte[] uploadedBytes(String url) {
        synchronized (chat) {
            Upload up = chat.uploadByUrl(url);
            return up == null ? null : up.bytes;
        }
    }

    /**
     * The data of the GCM push the server sends a member about an interaction of a room: the keys
     * type, actor, room, interaction (JSON as the socket carries them), recipient and silent.
     */
    public Map<String, String> pushData(String recipientId, String roomId, String interactionId) {
        synchronized (chat) {
            Room r = chat.rooms.get(roomId);
            Interaction i = ChatServer.findInteraction(r, interactionId);
            Map<String, String> data = new HashMap<>();
            data.put("type", i.type);
            data.put("actor", chat.userJson(chat.user(i.actor)).toString());
            data.put("room", chat.roomJson(r).toString());
            data.put("interaction", ChatServer.interactionJson(i).toString());
            data.put("recipient", recipientId);
            data.put("silent", "false");
            return data;
        }
    }

    /** The client versions ("min-published") that device registration announces. */
    public String clientVersion = CLIENT_VERSION;

    /** E-mail domains whose organisation has no video portal: the video room answer names none. */
    public Set<String> noVideoPortalDomains = new LinkedHashSet<>();

    /** The most participants a group may have: sent to devices that register from now on, and enforced on invite and join. */
    public void setGroupMaxParticipants(int max) {
        synchronized (chat) {
            chat.groupMaxParticipants = max;
        }
    }

    /**
     * The user sends a file into the room as the app does (uploaded, then chat-attach): an image
     * type by its display URL, any other by its file path. Returns the message id.
     */
    public String postAttachment(String userId, String roomId, String fileName, byte[] bytes) {
        synchronized (chat) {
            String contentType = contentTypeOf(fileName);
            Upload up = chat.newUpload(userId, roomId, fileName, contentType);
            up.bytes = bytes;
            JsonObject attachment;
            if (contentType.startsWith("image/")) {
                attachment = obj("contentType", contentType, "url", chat.displayUrl(up));
            } else {
                up.filePath = roomId + "/" + up.id;
                attachment = obj("filePath", up.filePath);
            }
            return chat.sendAttachment(chat.user(userId), ChatServer.randomId(), roomId, attachment, null).id;
        }
    }

    /** The chat REST calls of the user ("POST chat/chat/{id} Version 2" ...), in order. */
    public List<String> restRequests(String userId) {
        synchronized (chat) {
            return new ArrayList<>(chat.restRequests.getOrDefault(userId, new ArrayList<>()));
        }
    }

    /** Time passes at the server: its clock moves ahead by the milliseconds (what the app measures with ping). */
    public void passTime(long millis) {
        synchronized (chat) {
            chat.clockAhead += millis;
        }
    }

    /** The user mutes or unmutes the room, as chat-mute / chat-unmute from another device would. */
    public void setMuted(String userId, String roomId, boolean mute) {
        synchronized (chat) {
            chat.setMuted(chat.user(userId), null, roomId, mute, null);
        }
    }

    /** An owner of the group adds and removes owners, as POST rooms/{roomId}/owners from another device would. */
    public void editOwners(String ownerId, String roomId, List<String> add, List<String> remove) {
        synchronized (chat) {
            chat.editOwners(chat.user(ownerId), roomId, add, remove);
        }
    }

    /** The id of the user that the chat access token was issued to; null for a token the server never issued. */
    public String userOfChatToken(String token) {
        synchronized (chat) {
            ChatServer.User u = chat.userForChatToken(token);
            return u == null ? null : u.id;
        }
    }
}
