/*
 * Stand-in for the app's servers, for local runs and tests: the chat server. It keeps users,
 * organisations, rooms, interactions, receipts, presence, uploads and tokens in memory, answers the
 * chat REST calls that StubServer routes here and the socket (one JSON object per WebSocket text
 * frame), and pushes notifications to the members' sockets in the shapes the app's deserializers
 * read (sdk/deserializers, sdk/models).
 *
 * Callers hold the lock of this object while they read or change state: StubServer around each HTTP
 * request and each test API call, the socket listener around each frame.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class ChatServer {

    /** The default of groupMaxParticipants. */
    static final int GROUP_MAX_PARTICIPANTS = 100;
    static final long UPLOAD_URL_LIFETIME_MS = 60 * 60 * 1000L;

    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    final String base;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Org> orgs = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<JsonObject> abuseReports = new ArrayList<>();
    /** The typing messages received ({actor, room, ts}), oldest first. */
    final List<JsonObject> typings = new ArrayList<>();
    /** chat access token -> user id */
    final Map<String, String> chatTokens = new HashMap<>();
    /** user id -> connection key -> status body */
    final Map<String, Map<String, JsonObject>> presence = new HashMap<>();
    final List<Conn> conns = new ArrayList<>();
    /** user id -> the types of the authenticated socket requests the user sent, in order */
    final Map<String, List<String>> socketRequests = new HashMap<>();
    /** Once the client version is dropped, the unsupported-client body that each socket is sent once */
    JsonObject unsupportedClient;

    private long lastTime;
    private int connCounter;

    ChatServer(String base) {
        this.base = base;
    }

    // ---------------------------------------------------------------- model

    static final class User {
        String id, email, avatar, department, title, phoneNumber, workPhoneNumber;
        String givenName, familyName, formatted, orgId;
        long published, updated, verifiedAt;
        boolean verified, invited, edited, imported, deactivated;
    }

    static final class Org {
        String id, name;
        List<String> domains = new ArrayList<>();
    }

    static final class Room {
        String id, subject, org, origin, vidyoKey;
        boolean group, isPublic;
        long published, updated;
        final List<String> participants = new ArrayList<>();
        final Set<String> owners = new LinkedHashSet<>();
        final Set<String> muted = new LinkedHashSet<>();
        final Set<String> hidden = new LinkedHashSet<>();
        final List<Interaction> interactions = new ArrayList<>();
        /** key actor + "/" + type */
        final Map<String, Receipt> receipts = new LinkedHashMap<>();
    }

    static final class Interaction {
        String id, type, actor;
        long ts;
        JsonObject content;
    }

    static final class Receipt {
        String type, actor, re;
        long ts, reTs;
    }

    static final class Upload {
        String id, owner, roomId, fileName, filePath, contentType;
        long expires;
        byte[] bytes;
    }

    /** One WebSocket; bound to the user of the last authenticated message it carried. */
    static final class Conn {
        String key;
        WebSocket ws;
        String userId;
        boolean toldUnsupported;
        final Set<String> watching = new LinkedHashSet<>();
    }

    /** A refusal that the socket sends as body.error and REST as {error, description}. */
    static final class ChatError extends RuntimeException {
        final String code;
        final int status;

        ChatError(String code, int status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Strictly increasing milliseconds, so no two changes share a time stamp. */
    synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis() + clockAhead, lastTime + 1);
        return lastTime;
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    static String randomId() {
        return UUID.randomUUID().toString();
    }

    static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String randomCode(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsBoolean();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    static List<String> strs(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    list.add(item.getAsString());
                }
            }
        }
        return list;
    }

    /** A date as the app's Gson writes it (ISO with millis), or epoch milliseconds. */
    static Long date(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String text = e.getAsString();
        try {
            return Instant.parse(text).toEpochMilli();
        } catch (RuntimeException notIso) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException notNumber) {
                throw new ChatError("invalid_request", 400, "Unreadable date " + text);
            }
        }
    }

    static JsonArray arr(Collection<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value == null) {
                continue;
            }
            if (value instanceof JsonElement) {
                o.add(key, (JsonElement) value);
            } else if (value instanceof Boolean) {
                o.addProperty(key, (Boolean) value);
            } else if (value instanceof Number) {
                o.addProperty(key, (Number) value);
            } else if (value instanceof Collection) {
                JsonArray a = new JsonArray();
                for (Object item : (Collection<?>) value) {
                    a.add(String.valueOf(item));
                }
                o.add(key, a);
            } else {
                o.addProperty(key, value.toString());
            }
        }
        return o;
    }

    /** The app's pair id: MD5 of the sorted "a:b", shaped 8-4-4-4-12 with a '3' and an 'a' set in. */
    static String pairId(String id1, String id2) {
        String pair = id1.compareTo(id2) < 0 ? id1 + ":" + id2 : id2 + ":" + id1;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pair.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            String h = hex.toString();
            return h.substring(0, 8) + "-" + h.substring(8, 12) + "-3" + h.substring(13, 16) + "-a"
                    + h.substring(17, 20) + "-" + h.substring(20, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static ChatError notFound(String what) {
        return new ChatError("not_found", 404, what + " not found");
    }

    // ---------------------------------------------------------------- users and orgs

    static String domainOf(String email) {
        int at = email.lastIndexOf('@');
        return email.substring(at + 1).toLowerCase(Locale.ROOT);
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    Org orgForDomain(String domain) {
        for (Org o : orgs.values()) {
            if (o.domains.contains(domain)) {
                return o;
            }
        }
        Org o = new Org();
        o.id = randomId();
        o.name = domain;
        o.domains.add(domain);
        orgs.put(o.id, o);
        return o;
    }

    User createUser(String email, String givenName, String familyName, boolean invited) {
        User u = new User();
        u.id = randomId();
        u.email = email;
        u.orgId = orgForDomain(domainOf(email)).id;
        if (givenName == null && familyName == null) {
            String[] parts = email.substring(0, email.indexOf('@')).split("[._\\-+]+");
            givenName = capitalize(parts[0]);
            familyName = parts.length > 1 ? capitalize(parts[parts.length - 1]) : null;
        }
        u.givenName = givenName;
        u.familyName = familyName;
        u.formatted = familyName == null ? givenName : givenName + " " + familyName;
        u.published = u.updated = now();
        u.invited = invited;
        u.verified = !invited;
        u.verifiedAt = invited ? 0 : u.published;
        users.put(u.id, u);
        return u;
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    JsonObject userJson(User u) {
        JsonObject name = obj("familyName", u.familyName, "givenName", u.givenName, "formatted", u.formatted);
        return obj("id", u.id, "email", u.email, "avatar", u.avatar, "department", u.department,
                "title", u.title, "orgs", arr(List.of(u.orgId)), "name", name,
                "phoneNumber", u.phoneNumber, "workPhoneNumber", u.workPhoneNumber,
                "published", iso(u.published), "updated", iso(u.updated),
                "verifiedAt", u.verifiedAt > 0 ? iso(u.verifiedAt) : null,
                "verified", u.verified, "invited", u.invited, "edited", u.edited,
                "imported", u.imported, "deactivated", u.deactivated);
    }

    JsonObject orgJson(Org o) {
        int count = 0;
        for (User u : users.values()) {
            if (o.id.equals(u.orgId)) {
                count++;
            }
        }
        return obj("id", o.id, "name", o.name, "domains", arr(o.domains), "userCount", count);
    }

    String issueChatToken(User u) {
        String token = randomToken();
        chatTokens.put(token, u.id);
        return token;
    }

    User userForChatToken(String token) {
        return token == null ? null : user(chatTokens.get(token));
    }

    // ---------------------------------------------------------------- rooms

    /**
     * The room with this id; otherwise, when the id is the pair id of the user and another user,
     * the 1:1 room of the two (stored only when create is set). Null when neither.
     */
    Room roomFor(User u, String roomId, boolean create) {
        if (roomId == null) {
            throw new ChatError("invalid_request", 400, "No room");
        }
        Room r = rooms.get(roomId);
        if (r != null) {
            return r;
        }
        for (User other : users.values()) {
            if (!other.id.equals(u.id) && pairId(u.id, other.id).equals(roomId)) {
                r = new Room();
                r.id = roomId;
                r.group = false;
                r.origin = u.id;
                r.published = r.updated = now();
                r.participants.add(u.id);
                r.participants.add(other.id);
                if (create) {
                    rooms.put(roomId, r);
                }
                return r;
            }
        }
        return null;
    }

    Room memberRoom(User u, String roomId, boolean create) {
        Room r = roomFor(u, roomId, create);
        if (r == null) {
            throw notFound("Room " + roomId);
        }
        if (!r.participants.contains(u.id)) {
            throw new ChatError("forbidden", 403, "Not a member of room " + roomId);
        }
        return r;
    }

    Interaction addInteraction(Room r, String id, String type, String actor, JsonObject content) {
        Interaction i = new Interaction();
        i.id = id == null || findInteraction(r, id) != null ? randomId() : id;
        i.type = type;
        i.actor = actor;
        i.ts = now();
        i.content = content;
        r.interactions.add(i);
        r.updated = i.ts;
        return i;
    }

    static Interaction findInteraction(Room r, String id) {
        for (Interaction i : r.interactions) {
            if (i.id.equals(id)) {
                return i;
            }
        }
        return null;
    }

    static boolean isMessage(Interaction i) {
        return "chat".equals(i.type) || "chat-attach".equals(i.type);
    }

    static JsonObject interactionJson(Interaction i) {
        return obj("type", i.type, "actor", i.actor, "id", i.id, "ts", iso(i.ts), "content", i.content);
    }

    static Interaction recent(Room r) {
        for (int k = r.interactions.size() - 1; k >= 0; k--) {
            if (isMessage(r.interactions.get(k))) {
                return r.interactions.get(k);
            }
        }
        return null;
    }

    static List<String> recentUserIds(Room r) {
        Set<String> ids = new LinkedHashSet<>();
        for (int k = r.interactions.size() - 1; k >= 0 && ids.size() < 4; k--) {
            Interaction i = r.interactions.get(k);
            if (isMessage(i)) {
                ids.add(i.actor);
            }
        }
        return new ArrayList<>(ids);
    }

    static int unread(Room r, String userId) {
        Receipt read = r.receipts.get(userId + "/read");
        long after = read == null ? Long.MIN_VALUE : read.reTs;
        int count = 0;
        for (Interaction i : r.interactions) {
            if (isMessage(i) && !userId.equals(i.actor) && i.ts > after) {
                count++;
            }
        }
        return count;
    }

    static JsonArray receiptsJson(Room r, String onlyActor) {
        JsonArray a = new JsonArray();
        for (Receipt rc : r.receipts.values()) {
            if (r.participants.contains(rc.actor) && (onlyActor == null || onlyActor.equals(rc.actor))) {
                a.add(obj("type", rc.type, "actor", rc.actor, "re", rc.re, "ts", iso(rc.ts), "reTs", iso(rc.reTs)));
            }
        }
        return a;
    }

    private List<String> inRoom(Room r, Collection<String> ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            if (r.participants.contains(id)) {
                list.add(id);
            }
        }
        return list;
    }

    /** Room as rooms-response and room-notify carry it (sdk/models/response/Room.java). */
    JsonObject roomJson(Room r) {
        JsonArray unread = new JsonArray();
        for (String p : r.participants) {
            unread.add(unread(r, p));
        }
        Interaction recent = recent(r);
        return obj("id", r.id, "subject", r.subject, "org", r.org,
                "type", r.group ? "group" : "individual", "public", r.isPublic,
                "participantCount", r.participants.size(),
                "published", iso(r.published), "updated", iso(r.updated),
                "unread", unread, "hidden", arr(inRoom(r, r.hidden)), "owners", arr(inRoom(r, r.owners)),
                "participants", arr(r.participants), "muted", arr(inRoom(r, r.muted)),
                "receipts", receiptsJson(r, null),
                "recent", recent == null ? null : interactionJson(recent),
                "recentUserIds", arr(recentUserIds(r)));
    }

    /** Room as GET rooms returns it (RoomsSearchResponseBody, Participant). */
    JsonObject roomSearchJson(Room r) {
        JsonArray participants = new JsonArray();
        for (String p : r.participants) {
            User u = user(p);
            participants.add(obj("id", p, "family_name", u == null ? null : u.familyName,
                    "given_name", u == null ? null : u.givenName,
                    "role", r.owners.contains(p) ? "owner" : "member",
                    "avatar", u == null ? null : u.avatar, "unread", unread(r, p),
                    "muted", r.muted.contains(p), "hidden", r.hidden.contains(p),
                    "receipts", receiptsJson(r, p)));
        }
        Interaction recent = recent(r);
        return obj("id", r.id, "org", r.org, "subject", r.subject, "type", r.group ? "group" : "individual",
                "public", r.isPublic, "participantCount", r.participants.size(),
                "published", iso(r.published), "updated", iso(r.updated),
                "recentUserIds", arr(recentUserIds(r)),
                "recent", recent == null ? null : interactionJson(recent), "participants", participants);
    }

    // ---------------------------------------------------------------- pushes

    JsonObject envelope(String type, String id, long ts, JsonObject body) {
        return obj("type", type, "id", id == null ? randomId() : id, "ts", iso(ts), "ver", 1, "body", body);
    }

    void send(Conn c, JsonObject message) {
        c.ws.send(message.toString());
    }

    /** Sends to every socket bound to one of the users, except the socket the change came from. */
    void push(Collection<String> userIds, JsonObject message, Conn except) {
        for (Conn c : new ArrayList<>(conns)) {
            if (c != except && c.userId != null && userIds.contains(c.userId)) {
                send(c, message);
            }
        }
    }

    void pushRoomNotify(Room r, Collection<String> userIds, Conn except) {
        push(userIds, envelope("room-notify", null, now(), roomJson(r)), except);
    }

    // ---------------------------------------------------------------- chat operations (REST and socket)

    Interaction sendChat(User u, String messageId, String roomId, String text, Conn origin) {
        if (messageId == null || text == null) {
            throw new ChatError("invalid_request", 400, "A message needs an id and text");
        }
        Room r = memberRoom(u, roomId, true);
        checkPartnerActive(r, u);
        Interaction old = findInteraction(r, messageId);
        if (old != null) {
            // the same message sent again (e.g. over REST after a lost socket ack) is taken once
            if ("chat".equals(old.type) && u.id.equals(old.actor) && text.equals(str(old.content, "text"))) {
                return old;
            }
            throw new ChatError("conflict", 409, "Message " + messageId + " exists");
        }
        Interaction i = addInteraction(r, messageId, "chat", u.id, obj("text", text));
        r.hidden.clear();
        push(r.participants, envelope("chat", i.id, i.ts,
                obj("room", r.id, "text", text, "actor", u.id, "recipients", arr(r.participants))), origin);
        return i;
    }

    Interaction sendAttachment(User u, String messageId, String roomId, JsonObject attachment, Conn origin) {
        if (messageId == null || attachment == null) {
            throw new ChatError("invalid_request", 400, "An attachment needs an id and attachments");
        }
        Room r = memberRoom(u, roomId, true);
        checkPartnerActive(r, u);
        if (findInteraction(r, messageId) != null) {
            throw new ChatError("conflict", 409, "Message " + messageId + " exists");
        }
        JsonObject stored;
        String filePath = str(attachment, "filePath");
        if (filePath != null && !filePath.isEmpty()) {
            Upload up = uploadByFilePath(filePath);
            if (up == null || up.bytes == null) {
                throw new ChatError("invalid_request", 400, "No uploaded file at " + filePath);
            }
            String encodedName;
            try {
                encodedName = URLEncoder.encode(up.fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            stored = obj("fileContentType", up.contentType, "filePath", up.filePath, "fileName", encodedName,
                    "fileSize", (long) up.bytes.length);
        } else {
            stored = obj("contentType", str(attachment, "contentType"), "url", str(attachment, "url"));
        }
        Interaction i = addInteraction(r, messageId, "chat-attach", u.id, obj("attachments", stored));
        r.hidden.clear();
        push(r.participants, envelope("chat-attach", i.id, i.ts,
                obj("room", r.id, "actor", u.id, "recipients", arr(r.participants), "attachments", stored)), origin);
        return i;
    }

    private void checkPartnerActive(Room r, User u) {
        if (!r.group) {
            for (String p : r.participants) {
                User other = user(p);
                if (!p.equals(u.id) && other != null && other.deactivated) {
                    throw new ChatError("user-deactivated", 403, "The chat partner is deactivated");
                }
            }
        }
    }

    /** chat-invite: creates the group when the id is new (the inviter owns it). */
    JsonObject invite(User u, String roomId, List<String> invitees, String org, Boolean isPublic, Conn origin) {
        if (roomId == null) {
            throw new ChatError("invalid_request", 400, "No room");
        }
        Room r = rooms.get(roomId);
        if (r == null) {
            if (roomFor(u, roomId, false) != null) {
                throw new ChatError("invalid_request", 400, "A 1:1 room takes no invitations");
            }
            r = new Room();
            r.id = roomId;
            r.group = true;
            r.origin = u.id;
            r.published = r.updated = now();
            r.participants.add(u.id);
            r.owners.add(u.id);
            rooms.put(roomId, r);
        } else if (!r.participants.contains(u.id)) {
            throw new ChatError("forbidden", 403, "Not a member of room " + roomId);
        } else if (!r.group) {
            throw new ChatError("invalid_request", 400, "A 1:1 room takes no invitations");
        }
        if (Boolean.TRUE.equals(isPublic)) {
            r.isPublic = true;
        }
        if (org != null) {
            r.org = org;
        }
        List<String> added = new ArrayList<>();
        List<String> rejected = new ArrayList<>();
        for (String id : invitees) {
            User invitee = user(id);
            if (invitee == null || invitee.deactivated) {
                rejected.add(id);
            } else if (!r.participants.contains(id) && !added.contains(id)) {
                added.add(id);
            }
        }
        if (r.participants.size() + added.size() > groupMaxParticipants) {
            throw new ChatError("participant-limit", 403, "The room is full");
        }
        if (!added.isEmpty()) {
            r.participants.addAll(added);
            Interaction i = addInteraction(r, null, "chat-invite", u.id, obj("invitees", arr(added)));
            push(r.participants, envelope("chat-invite", i.id, i.ts, obj("invitees", arr(added), "room", r.id,
                    "org", r.org, "public", r.isPublic ? Boolean.TRUE : null, "actor", u.id)), origin);
        } else {
            r.updated = now();
        }
        return obj("participants", arr(r.participants), "rejected", arr(rejected));
    }

    List<String> join(User u, String interactionId, String roomId, Conn origin) {
        Room r = rooms.get(roomId);
        if (r == null || !r.group) {
            throw notFound("Room " + roomId);
        }
        if (!r.participants.contains(u.id)) {
            if (!r.isPublic || (r.org != null && !r.org.equals(u.orgId))) {
                throw new ChatError("forbidden", 403, "Room " + roomId + " is not open to you");
            }
            if (r.participants.size() >= groupMaxParticipants) {
                throw new ChatError("participant-limit", 403, "The room is full");
            }
            r.participants.add(u.id);
            addInteraction(r, interactionId, "chat-join", u.id, new JsonObject());
            pushRoomNotify(r, r.participants, origin);
        }
        return new ArrayList<>(r.participants);
    }

    void leave(User u, String interactionId, String roomId, Conn origin) {
        Room r = memberRoom(u, roomId, false);
        if (!r.group) {
            throw new ChatError("invalid_request", 400, "A 1:1 room cannot be left");
        }
        Interaction i = addInteraction(r, interactionId, "chat-leave", u.id, new JsonObject());
        List<String> notified = new ArrayList<>(r.participants);
        r.participants.remove(u.id);
        r.owners.remove(u.id);
        r.muted.remove(u.id);
        r.hidden.remove(u.id);
        push(notified, envelope("chat-leave", i.id, i.ts, obj("room", r.id, "actor", u.id)), origin);
    }

    void setMuted(User u, String interactionId, String roomId, boolean mute, Conn origin) {
        Room r = memberRoom(u, roomId, true);
        if (mute) {
            r.muted.add(u.id);
        } else {
            r.muted.remove(u.id);
        }
        String type = mute ? "chat-mute" : "chat-unmute";
        Interaction i = addInteraction(r, interactionId, type, u.id, new JsonObject());
        push(r.participants, envelope(type, i.id, i.ts, obj("room", r.id, "actor", u.id)), origin);
    }

    void hide(User u, String roomId, Conn origin) {
        Room r = memberRoom(u, roomId, true);
        r.hidden.add(u.id);
        r.updated = now();
        pushRoomNotify(r, List.of(u.id), origin);
    }

    void setSubject(User u, String interactionId, String roomId, String subject, String org, Boolean isPublic,
                    Conn origin) {
        Room r = memberRoom(u, roomId, false);
        if (!r.group) {
            throw new ChatError("invalid_request", 400, "A 1:1 room has no subject");
        }
        r.subject = subject;
        if (isPublic != null) {
            r.isPublic = isPublic;
        }
        if (org != null) {
            r.org = org;
        }
        Interaction i = addInteraction(r, interactionId, "chat-subject", u.id, obj("subject", subject == null ? "" : subject));
        push(r.participants, envelope("chat-subject", i.id, i.ts,
                obj("room", r.id, "subject", subject, "actor", u.id)), origin);
    }

    private Room ownedRoom(User u, String roomId) {
        Room r = rooms.get(roomId);
        if (r == null || !r.group) {
            throw notFound("Room " + roomId);
        }
        if (!r.owners.contains(u.id)) {
            throw new ChatError("unauthorized", 403, "Only an owner may do this");
        }
        return r;
    }

    void kick(User u, String roomId, String userId) {
        Room r = ownedRoom(u, roomId);
        if (!r.participants.contains(userId)) {
            throw new ChatError("users_not_in_room", 400, userId + " is not in the room");
        }
        List<String> notified = new ArrayList<>(r.participants);
        r.participants.remove(userId);
        r.owners.remove(userId);
        r.muted.remove(userId);
        r.hidden.remove(userId);
        Interaction i = addInteraction(r, null, "chat-kick", u.id, obj("userId", userId));
        pushInteractionNotify(r, i, notified);
    }

    void editOwners(User u, String roomId, List<String> add, List<String> remove) {
        Room r = ownedRoom(u, roomId);
        List<String> all = new ArrayList<>(add);
        all.addAll(remove);
        for (String id : all) {
            if (!r.participants.contains(id)) {
                throw new ChatError("users_not_in_room", 400, id + " is not in the room");
            }
        }
        JsonArray roles = new JsonArray();
        for (String id : add) {
            r.owners.add(id);
            roles.add(obj("id", id, "role", "owner"));
        }
        for (String id : remove) {
            r.owners.remove(id);
            roles.add(obj("id", id, "role", "member"));
        }
        Interaction i = addInteraction(r, null, "chat-role", u.id, obj("roles", roles));
        pushInteractionNotify(r, i, r.participants);
    }

    private void pushInteractionNotify(Room r, Interaction i, Collection<String> userIds) {
        JsonObject interaction = obj("type", i.type, "room", r.id, "id", i.id, "actor", i.actor,
                "ts", iso(i.ts), "content", i.content);
        push(userIds, envelope("interaction-notify", null, i.ts,
                obj("room", roomJson(r), "interaction", interaction)), null);
    }

    void receipt(User u, String messageId, Long reTs, String type, String roomId, Conn origin) {
        if (!"read".equals(type) && !"received".equals(type)) {
            throw new ChatError("invalid_request", 400, "Unknown receipt type " + type);
        }
        Room r = memberRoom(u, roomId, false);
        Interaction target = messageId == null ? null : findInteraction(r, messageId);
        long targetTs = reTs != null ? reTs : target != null ? target.ts : now();
        String key = u.id + "/" + type;
        Receipt old = r.receipts.get(key);
        if (old == null || old.reTs <= targetTs) {
            Receipt rc = new Receipt();
            rc.type = type;
            rc.actor = u.id;
            rc.re = messageId;
            rc.reTs = targetTs;
            rc.ts = now();
            r.receipts.put(key, rc);
            r.updated = rc.ts;
            pushRoomNotify(r, r.participants, origin);
        }
    }

    void typing(User u, String roomId) {
        Room r = roomFor(u, roomId, false);
        if (r != null && r.participants.contains(u.id)) {
            typings.add(obj("actor", u.id, "room", r.id, "ts", iso(now())));
            List<String> others = new ArrayList<>(r.participants);
            others.remove(u.id);
            push(others, envelope("typing", null, now(), obj("type", 1, "room", r.id, "actor", u.id)), null);
        }
    }

    // ---------------------------------------------------------------- presence

    void setStatus(String userId, String connKey, int connectivity, int availability) {
        presence.computeIfAbsent(userId, k -> new LinkedHashMap<>())
                .put(connKey, obj("since", iso(now()), "connectivity", connectivity, "availability", availability));
        JsonObject body = obj(userId, presenceJson(userId));
        for (Conn c : new ArrayList<>(conns)) {
            if (c.watching.contains(userId)) {
                send(c, envelope("status-notify", null, now(), body));
            }
        }
    }

    JsonObject presenceJson(String userId) {
        JsonObject o = new JsonObject();
        Map<String, JsonObject> entries = presence.get(userId);
        if (entries != null) {
            entries.forEach(o::add);
        }
        return o;
    }

    // ---------------------------------------------------------------- uploads

    Upload newUpload(String owner, String roomId, String fileName, String contentType) {
        Upload up = new Upload();
        up.id = randomId();
        up.owner = owner;
        up.roomId = roomId;
        up.fileName = fileName;
        up.contentType = contentType;
        up.expires = System.currentTimeMillis() + UPLOAD_URL_LIFETIME_MS;
        uploads.put(up.id, up);
        return up;
    }

    String displayUrl(Upload up) {
        return base + "/upload/" + up.id;
    }

    String uploadUrl(Upload up) {
        return displayUrl(up) + "?expires=" + up.expires;
    }

    Upload uploadByFilePath(String filePath) {
        for (Upload up : uploads.values()) {
            if (filePath.equals(up.filePath)) {
                return up;
            }
        }
        return null;
    }

    /** The upload behind an upload or display URL (query ignored), or null. */
    Upload uploadByUrl(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        return uploads.get(path.substring(path.lastIndexOf('/') + 1));
    }

    // ---------------------------------------------------------------- socket

    WebSocketListener newSocketListener() {
        return new WebSocketListener() {
            private Conn conn;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ChatServer.this) {
                    conn = new Conn();
                    conn.key = "socket-" + (++connCounter);
                    conn.ws = webSocket;
                    conns.add(conn);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (ChatServer.this) {
                    onSocketMessage(conn, text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed();
            }

            private void closed() {
                synchronized (ChatServer.this) {
                    if (conn != null && conns.remove(conn) && conn.userId != null) {
                        Map<String, JsonObject> entries = presence.get(conn.userId);
                        if (entries != null && entries.containsKey(conn.key)) {
                            setStatus(conn.userId, conn.key, 0, 0);
                        }
                    }
                }
            }
        };
    }

    void onSocketMessage(Conn c, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            System.err.println("[stub-server] dropped a socket frame that is no JSON object: " + text);
            return;
        }
        String type = str(m, "type");
        String id = str(m, "id");
        JsonObject body = m.has("body") && m.get("body").isJsonObject() ? m.getAsJsonObject("body") : new JsonObject();
        User u = userForChatToken(str(m, "auth"));
        if (u == null) {
            if (id != null) {
                send(c, reply("unauthorized", id, now(), obj("advice", "Refresh the access token")));
            }
            return;
        }
        c.userId = u.id;
        socketRequests.computeIfAbsent(u.id, k -> new ArrayList<>()).add(!"status".equals(type) ? type
                : type + " " + body.get("connectivity") + "/" + body.get("availability"));
        // a dropped client version is told once the socket's client has connected and says it is present
        if (unsupportedClient != null && !c.toldUnsupported && "status".equals(type)) {
            c.toldUnsupported = true;
            send(c, envelope("unsupported-client", null, now(), unsupportedClient));
        }
        JsonObject reply;
        try {
            reply = handleSocket(c, u, type, id, m, body);
        } catch (ChatError e) {
            reply = reply("error", id, now(), obj("error", e.code));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = reply("error", id, now(), obj("error", "server_error"));
        }
        if (reply != null && id != null) {
            send(c, reply);
        }
    }

    JsonObject reply(String type, String re, long ts, JsonObject body) {
        JsonObject o = obj("type", type, "id", randomId(), "re", re, "ts", iso(ts), "ver", 1);
        if (body != null) {
            o.add("body", body);
        }
        return o;
    }

    /** The reply to one socket request, or null for the fire-and-forget types. */
    private JsonObject handleSocket(Conn c, User u, String type, String id, JsonObject m, JsonObject body) {
        if (type == null) {
            throw new ChatError("invalid_request", 400, "No type");
        }
        switch (type) {
            case "ping":
                return reply("pong", id, now(), obj("clientSendTime", body.get("clientSendTime"),
                        "serverReceiveTime", System.currentTimeMillis() + clockAhead));
            case "roster-request":
                return reply("roster-response", id, now(), roster(u, body));
            case "rooms-request":
                return reply("rooms-response", id, now(), roomsPage(u, body));
            case "room-request":
                return reply("room-response", id, now(), roomContents(u, body));
            case "user-search":
                return reply("user-search-response", id, now(), obj("users", arr(searchUsers(u, str(body, "query")))));
            case "user-request":
                return reply("user-response", id, now(), usersByKey(strs(body, "users")));
            case "user-update":
                return reply("user-update-response", id, now(), updateUser(u, body));
            case "upload-url-request": {
                Upload up = newUpload(u.id, str(body, "room"), null, str(body, "contentType"));
                return reply("upload-url-response", id, now(), obj("url", uploadUrl(up),
                        "displayUrl", displayUrl(up), "expires", iso(up.expires)));
            }
            case "chat": {
                Interaction i = sendChat(u, id, str(body, "room"), str(body, "text"), c);
                return reply("chat-ack", id, i.ts, new JsonObject());
            }
            case "chat-attach": {
                JsonObject attachments = body.has("attachments") && body.get("attachments").isJsonObject()
                        ? body.getAsJsonObject("attachments") : null;
                Interaction i = sendAttachment(u, id, str(body, "room"), attachments, c);
                return reply("chat-attach-ack", id, i.ts, new JsonObject());
            }
            case "chat-invite":
                return reply("chat-invite-ack", id, now(), invite(u, str(body, "room"), strs(body, "invitees"),
                        str(body, "org"), bool(body, "public"), c));
            case "chat-join":
                return reply("chat-join-ack", id, now(),
                        obj("participants", arr(join(u, null, str(body, "room"), c))));
            case "chat-leave":
                leave(u, null, str(body, "room"), c);
                return reply("chat-ack", id, now(), new JsonObject());
            case "chat-mute":
            case "chat-unmute":
                setMuted(u, null, str(body, "room"), type.equals("chat-mute"), c);
                return reply(type + "-ack", id, now(), new JsonObject());
            case "chat-subject":
                setSubject(u, null, str(body, "room"), str(body, "subject"), str(body, "org"), bool(body, "public"), c);
                return reply("chat-ack", id, now(), new JsonObject());
            case "room-hide":
                hide(u, str(body, "room"), c);
                return reply("chat-ack", id, now(), new JsonObject());
            case "receipt":
                receipt(u, str(m, "re"), date(body, "reTs"), str(body, "type"), str(body, "room"), c);
                return reply("chat-receipt-ack", id, now(), new JsonObject());
            case "user-report":
                abuseReports.add(obj("reporter", u.id, "users", arr(strs(body, "users")),
                        "reason", str(body, "reason"), "ts", iso(now())));
                return reply("user-report-ack", id, now(), new JsonObject());
            case "service-request":
                return reply("service-response", id, now(), new JsonObject());
            case "typing":
                typing(u, str(body, "room"));
                return null;
            case "status":
                setStatus(u.id, c.key, body.has("connectivity") ? body.get("connectivity").getAsInt() : 0,
                        body.has("availability") ? body.get("availability").getAsInt() : 0);
                return null;
            case "watch": {
                List<String> watched = strs(body, "users");
                c.watching.addAll(watched);
                JsonObject statuses = new JsonObject();
                for (String w : watched) {
                    statuses.add(w, presenceJson(w));
                }
                send(c, envelope("status-notify", null, now(), statuses));
                return null;
            }
            default:
                throw new ChatError("invalid_request", 400, "Unknown request type " + type);
        }
    }

    // ---------------------------------------------------------------- socket reads

    /** roster-request: the orgs of the user and their users whose sort date is in [since, before). */
    JsonObject roster(User u, JsonObject body) {
        Long since = date(body, "since");
        Long before = date(body, "before");
        Integer limit = integer(body, "limit");
        boolean byVerified = "verified".equals(str(body, "sortBy"));
        List<String> orgFilter = strs(body, "orgs");
        Org own = orgs.get(u.orgId);
        JsonObject orgsJson = obj(own.id, orgJson(own));
        List<User> page = new ArrayList<>();
        for (User other : users.values()) {
            if (own.id.equals(other.orgId) && (orgFilter.isEmpty() || orgFilter.contains(other.orgId))) {
                long key = rosterKey(other, byVerified);
                if ((since == null || key >= since) && (before == null || key < before)) {
                    page.add(other);
                }
            }
        }
        page.sort(Comparator.comparingLong((User x) -> rosterKey(x, byVerified)).reversed());
        if (limit != null && limit > 0 && page.size() > limit) {
            page = page.subList(0, limit);
        }
        JsonObject usersJson = new JsonObject();
        for (User other : page) {
            usersJson.add(other.id, userJson(other));
        }
        boolean empty = page.isEmpty();
        return obj("orgs", orgsJson, "users", usersJson,
                "min", empty ? null : iso(rosterKey(page.get(page.size() - 1), byVerified)),
                "max", empty ? null : iso(rosterKey(page.get(0), byVerified)));
    }

    private static long rosterKey(User u, boolean byVerified) {
        return byVerified ? (u.verifiedAt > 0 ? u.verifiedAt : u.published) : u.updated;
    }

    /**
     * rooms-request: the user's rooms updated in [since, before), newest first. min and max are set
     * only while older rooms remain beyond the limit; the app takes a page with both null as the last.
     */
    JsonObject roomsPage(User u, JsonObject body) {
        Long since = date(body, "since");
        Long before = date(body, "before");
        Integer limit = integer(body, "limit");
        List<Room> page = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.participants.contains(u.id) && (since == null || r.updated >= since)
                    && (before == null || r.updated < before)) {
                page.add(r);
            }
        }
        page.sort(Comparator.comparingLong((Room r) -> r.updated).reversed());
        boolean more = limit != null && limit > 0 && page.size() > limit;
        if (more) {
            page = page.subList(0, limit);
        }
        JsonObject map = new JsonObject();
        for (Room r : page) {
            map.add(r.id, roomJson(r));
        }
        return obj("rooms", map, "min", more ? iso(page.get(page.size() - 1).updated) : null,
                "max", more ? iso(page.get(0).updated) : null);
    }

    /**
     * room-request: the room's interactions in [since, before), newest first, at most limit (50
     * when none is given: the app takes fewer than 50 from a full fetch as the whole history).
     */
    JsonObject roomContents(User u, JsonObject body) {
        String roomId = str(body, "room");
        Room r = roomFor(u, roomId, false);
        if (r == null) {
            throw notFound("Room " + roomId);
        }
        if (!r.participants.contains(u.id) && !(r.isPublic && (r.org == null || r.org.equals(u.orgId)))) {
            throw new ChatError("forbidden", 403, "Not a member of room " + roomId);
        }
        Long since = date(body, "since");
        Long before = date(body, "before");
        Integer limit = integer(body, "limit");
        if (limit == null || limit <= 0) {
            limit = 50;
        }
        JsonArray interactions = new JsonArray();
        for (int k = r.interactions.size() - 1; k >= 0; k--) {
            Interaction i = r.interactions.get(k);
            if ((since == null || i.ts >= since) && (before == null || i.ts < before)) {
                if (interactions.size() >= limit) {
                    break;
                }
                interactions.add(interactionJson(i));
            }
        }
        Interaction recent = recent(r);
        return obj("id", r.id, "type", r.group ? "group" : "individual", "origin", r.origin,
                "published", iso(r.published), "updated", iso(r.updated),
                "recent", recent == null ? null : interactionJson(recent), "interactions", interactions,
                "participants", arr(r.participants), "owners", arr(inRoom(r, r.owners)),
                "receipts", receiptsJson(r, null));
    }

    List<String> searchUsers(User u, String query) {
        List<String> ids = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (User other : users.values()) {
            if (!other.orgId.equals(u.orgId)) {
                continue;
            }
            String text = String.join(" ", nonNull(other.formatted), nonNull(other.givenName),
                    nonNull(other.familyName), other.email, nonNull(other.title), nonNull(other.department))
                    .toLowerCase(Locale.ROOT);
            if (text.contains(q)) {
                ids.add(other.id);
            }
        }
        return ids;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** user-request: each key is a user id or an e-mail address; an unknown address gets an invited user. */
    JsonObject usersByKey(List<String> keys) {
        JsonObject map = new JsonObject();
        for (String key : keys) {
            User found = user(key);
            if (found == null && key.matches(StubServer.EMAIL_PATTERN)) {
                found = userByEmail(key);
                if (found == null) {
                    found = createUser(key, null, null, true);
                }
            }
            if (found != null) {
                map.add(key, userJson(found));
            }
        }
        return map;
    }

    /** user-update: the body replaces the profile fields it names (the app sends all of them). */
    JsonObject updateUser(User u, JsonObject body) {
        u.avatar = str(body, "avatar");
        u.phoneNumber = str(body, "phoneNumber");
        u.workPhoneNumber = str(body, "workPhoneNumber");
        u.title = str(body, "title");
        u.department = str(body, "department");
        if (body.has("name") && body.get("name").isJsonObject()) {
            JsonObject name = body.getAsJsonObject("name");
            u.familyName = str(name, "familyName");
            u.givenName = str(name, "givenName");
            u.formatted = str(name, "formatted");
        }
        u.edited = true;
        u.updated = now();
        return userJson(u);
    }

    /** Sent to the app as client_config.group_max_participants at registration and enforced on invite and join. */
    int groupMaxParticipants = GROUP_MAX_PARTICIPANTS;

    /** user id -> the chat REST calls of the user ("POST chat/chat/{id} Version 2"), in order */
    final Map<String, List<String>> restRequests = new HashMap<>();

    /** How far the server's clock runs ahead of the machine's (time passed at the server alone). */
    long clockAhead;
}
