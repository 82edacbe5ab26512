// Stand-in for the Parse SDK, written for this project: the Parse back end, kept in this process.
package com.parse;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * The stored objects, users and sessions. Objects of ProductListModel and ProductModel belong to
 * the user who first saved them ("owner") and are found by network queries only for that user and
 * the users who accepted an invitation to the list; every other class is public. The public
 * methods are for the start and the tests.
 */
public final class ParseBackEnd {
    static final Object LOCK = new Object();
    static final Map<String, Rec> records = new LinkedHashMap<>();
    /** Session token to user objectId. */
    static final Map<String, String> sessions = new HashMap<>();

    private ParseBackEnd() {
    }

    /** A stored object: its values in stored form (ParseObject values as Ptr). */
    static final class Rec {
        final String cls, id;
        final Date createdAt = new Date();
        Date updatedAt = createdAt;
        final Map<String, Object> data = new LinkedHashMap<>();
        /** Users given access by an accepted invitation. */
        final Set<String> readers = new HashSet<>();
        String password, facebookId;

        Rec(String cls) {
            this.cls = cls;
            this.id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        }
    }

    static final class Ptr {
        final String cls, id;

        Ptr(String cls, String id) {
            this.cls = cls;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ptr && cls.equals(((Ptr) o).cls) && Objects.equals(id, ((Ptr) o).id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(cls, id);
        }
    }

    /** Forgets everything: stored objects, sessions, the local datastore, the current user and installation. */
    public static void reset() {
        synchronized (LOCK) {
            records.clear();
            sessions.clear();
            ParseObject.instances.clear();
            ParseObject.pins.clear();
            ParseUser.current = null;
            ParseInstallation.current = null;
        }
    }

    /** Stores the object (and the unsaved objects it points to) as the back end's own data, with no owner. */
    public static void save(ParseObject object) throws ParseException {
        synchronized (LOCK) {
            object.saveNow(true, new HashSet<>());
        }
    }

    /** Ends every session of the user, so its next request fails with INVALID_SESSION_TOKEN. */
    public static void forgetSessions(ParseUser user) {
        synchronized (LOCK) {
            sessions.values().removeIf(id -> id.equals(user.getObjectId()));
        }
    }

    static String currentUserId() {
        return ParseUser.current == null ? null : ParseUser.current.objectId;
    }

    static void checkSession() throws ParseException {
        ParseUser u = ParseUser.current;
        if (u != null && !sessions.containsKey(u.sessionToken)) {
            throw new ParseException(ParseException.INVALID_SESSION_TOKEN, "Invalid session token");
        }
    }

    static String newSession(String userId) {
        String token = "r:" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    static boolean restricted(String cls) {
        return cls.equals("ProductListModel") || cls.equals("ProductModel");
    }

    static boolean visible(Rec r, String userId) {
        if (!restricted(r.cls)) return true;
        return userId != null && (new Ptr("_User", userId).equals(r.data.get("owner")) || r.readers.contains(userId));
    }

    static Rec write(ParseObject o, Map<String, Object> changes, List<String> removed, boolean asBackEnd) throws ParseException {
        Rec r = o.objectId == null ? null : records.get(o.objectId);
        if (o.objectId != null && r == null) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Object not found.");
        if (o instanceof ParseUser) {
            for (String key : new String[]{"username", "email"}) {
                Object value = changes.get(key);
                for (Rec other : records.values()) {
                    if (value != null && other != r && other.cls.equals("_User") && value.equals(other.data.get(key))) {
                        throw new ParseException(ParseException.USERNAME_TAKEN, "Account already exists for this " + key + ".");
                    }
                }
            }
        }
        if (r == null) {
            r = new Rec(o.className);
            records.put(r.id, r);
        }
        r.data.putAll(changes);
        for (String k : removed) r.data.remove(k);
        r.updatedAt = new Date();
        if (o instanceof ParseUser && ((ParseUser) o).password != null) {
            r.password = ((ParseUser) o).password;
            ((ParseUser) o).password = null;
        }
        String userId = asBackEnd ? null : currentUserId();
        if (restricted(r.cls) && userId != null && !r.data.containsKey("owner")) r.data.put("owner", new Ptr("_User", userId));
        // Lists are read with deleted == false, so a new list starts as not deleted.
        if (r.cls.equals("ProductListModel") && !r.data.containsKey("deleted")) r.data.put("deleted", false);
        return r;
    }

    static Rec user(String key, Object value) {
        for (Rec r : records.values()) {
            if (r.cls.equals("_User") && value != null && value.equals(key.equals("facebook") ? r.facebookId : r.data.get(key))) return r;
        }
        return null;
    }

    /**
     * Cloud function acceptInvitationToList: the list with this UUID and PIN (none matches a null
     * PIN) becomes readable, with its products, by the current user. sharedWithCount counts the
     * people who have the list, the owner included.
     */
    static Map<String, Object> acceptInvitationToList(Map<String, ?> params) throws ParseException {
        String userId = currentUserId();
        Object uuid = params.get("listUUID");
        for (Rec r : records.values()) {
            if (userId != null && uuid != null && r.cls.equals("ProductListModel") && uuid.equals(r.data.get("UUID"))
                    && Objects.equals(params.get("listPIN"), r.data.get("PIN")) && !Boolean.TRUE.equals(r.data.get("deleted"))) {
                if (!visible(r, userId) && r.readers.add(userId)) {
                    Object count = r.data.get("sharedWithCount");
                    r.data.put("sharedWithCount", (count instanceof Number ? ((Number) count).intValue() : 1) + 1);
                    r.updatedAt = new Date();
                }
                Object products = r.data.get("products");
                if (products instanceof List) {
                    for (Object p : (List<?>) products) {
                        Rec product = p instanceof Ptr ? records.get(((Ptr) p).id) : null;
                        if (product != null) product.readers.add(userId);
                    }
                }
                HashMap<String, Object> answer = new HashMap<>();
                answer.put("list", ParseObject.fromBackEnd(r, Collections.singleton("products")));
                return answer;
            }
        }
        throw new ParseException(ParseException.SCRIPT_ERROR,
                "{\"status\":404,\"message\":\"" + (userId == null ? "Not logged in" : "List not found") + "\"}");
    }
}
