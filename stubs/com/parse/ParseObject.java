// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * An object of a back-end class. Values live in this instance; a save copies the changed ones to
 * ParseBackEnd (a ParseObject value is stored as a pointer). With the local datastore enabled there
 * is one instance per objectId, and network results update that instance. Pins name sets of
 * instances.
 */
public class ParseObject {
    static final Map<String, Class<? extends ParseObject>> subclasses = new HashMap<>();
    static final Map<String, ParseObject> instances = new HashMap<>();
    /**
     * Pins live only in this in-memory map, so they are gone when the process ends, unlike the
     * Parse SDK, whose local datastore keeps pinned objects on the device.
     */
    static final Map<String, Set<ParseObject>> pins = new HashMap<>();

    final String className;
    String objectId;
    Date createdAt, updatedAt;
    final Map<String, Object> data = new LinkedHashMap<>();
    /** The values as last read from or written to the back end, in the back end's form. */
    final Map<String, Object> saved = new LinkedHashMap<>();

    protected ParseObject() {
        ParseClassName name = getClass().getAnnotation(ParseClassName.class);
        className = name != null ? name.value() : getClass().getSimpleName();
    }

    public ParseObject(String className) {
        this.className = className;
    }

    public static void registerSubclass(Class<? extends ParseObject> subclass) {
        subclasses.put(subclass.getAnnotation(ParseClassName.class).value(), subclass);
    }

    static ParseObject create(String className) {
        if (className.equals("_User")) return new ParseUser();
        if (className.equals("_Installation")) return new ParseInstallation();
        Class<? extends ParseObject> c = subclasses.get(className);
        if (c == null) return new ParseObject(className);
        try {
            return c.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    // Values

    public void put(String key, Object value) {
        if (value == null) throw new IllegalArgumentException("value may not be null: " + key);
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = data.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public Date getDate(String key) {
        Object v = data.get(key);
        return v instanceof Date ? (Date) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object v = data.get(key);
        return v instanceof List ? (List<T>) v : null;
    }

    public ParseUser getParseUser(String key) {
        Object v = data.get(key);
        return v instanceof ParseUser ? (ParseUser) v : null;
    }

    /** Appends to the array under key (a new list, as the stored one may be shared). */
    public void add(String key, Object value) {
        List<Object> list = new ArrayList<>();
        if (data.get(key) instanceof List) list.addAll((List<?>) data.get(key));
        list.add(value);
        data.put(key, list);
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        Object v = data.get(key);
        Number old = v instanceof Number ? (Number) v : 0;
        boolean whole = !(old instanceof Double || old instanceof Float || amount instanceof Double || amount instanceof Float);
        // The sum is worked out here and stored as a plain value, unlike the Parse SDK, which
        // sends an increment operation that the server applies to its own current value, so
        // increments saved by other clients are not combined in this stub.
        data.put(key, whole ? (Number) (int) (old.longValue() + amount.longValue()) : (Number) (old.doubleValue() + amount.doubleValue()));
    }

    // Saving and fetching

    public void save() throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            ParseBackEnd.checkSession();
            saveNow(false, new HashSet<>());
        }
    }

    public void saveInBackground(SaveCallback callback) {
        inBackground(() -> {
            save();
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    /** Saves at once, as if the network were always there. */
    public void saveEventually() {
        saveInBackground(null);
    }

    public void saveEventually(SaveCallback callback) {
        saveInBackground(callback);
    }

    /** Saves unsaved or changed objects this one points to first, then writes the changed keys. */
    void saveNow(boolean asBackEnd, Set<ParseObject> seen) throws ParseException {
        if (!seen.add(this)) return;
        for (ParseObject child : children(data.values(), new ArrayList<>())) {
            child.saveNow(asBackEnd, seen);
        }
        Map<String, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = encode(e.getValue());
            if (objectId == null || !Objects.equals(v, saved.get(e.getKey()))) changes.put(e.getKey(), v);
        }
        List<String> removed = new ArrayList<>();
        for (String k : saved.keySet()) if (!data.containsKey(k)) removed.add(k);
        if (objectId != null && changes.isEmpty() && removed.isEmpty() && !hasUnsavedSecret()) return;

        ParseBackEnd.Rec r = ParseBackEnd.write(this, changes, removed, asBackEnd);
        objectId = r.id;
        createdAt = r.createdAt;
        updatedAt = r.updatedAt;
        for (String k : changes.keySet()) saved.put(k, r.data.get(k));
        for (String k : removed) saved.remove(k);
        // Values the back end set itself (owner, defaults) come back into this instance.
        for (Map.Entry<String, Object> e : r.data.entrySet()) {
            if (!data.containsKey(e.getKey()) && !removed.contains(e.getKey())) {
                data.put(e.getKey(), decode(e.getValue(), Collections.emptySet(), ""));
                saved.put(e.getKey(), e.getValue());
            }
        }
        if (!asBackEnd && Parse.localDatastore()) instances.put(objectId, this);
    }

    boolean hasUnsavedSecret() {
        return false;
    }

    private static List<ParseObject> children(Iterable<?> values, List<ParseObject> out) {
        for (Object v : values) {
            if (v instanceof ParseObject) out.add((ParseObject) v);
            else if (v instanceof List) children((List<?>) v, out);
            else if (v instanceof Map) children(((Map<?, ?>) v).values(), out);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T extends ParseObject> T fetch() throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            ParseBackEnd.checkSession();
            ParseBackEnd.Rec r = objectId == null ? null : ParseBackEnd.records.get(objectId);
            if (r == null) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Object not found.");
            apply(r, Collections.emptySet(), "");
            return (T) this;
        }
    }

    public <T extends ParseObject> void fetchInBackground(GetCallback<T> callback) {
        inBackground(this::<T>fetch, callback == null ? null : callback::done);
    }

    /** Takes the back end's values, keeping the keys changed here and not saved yet. */
    void apply(ParseBackEnd.Rec r, Set<String> include, String path) {
        Map<String, Object> fresh = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.data.entrySet()) {
            fresh.put(e.getKey(), decode(e.getValue(), include, path + e.getKey()));
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (!Objects.equals(encode(e.getValue()), saved.get(e.getKey()))) fresh.put(e.getKey(), e.getValue());
        }
        for (String k : saved.keySet()) if (!data.containsKey(k)) fresh.remove(k);
        data.clear();
        data.putAll(fresh);
        saved.clear();
        saved.putAll(r.data);
        objectId = r.id;
        createdAt = r.createdAt;
        updatedAt = r.updatedAt;
    }

    /** The app's instance for a stored object (one per objectId with the local datastore). */
    static ParseObject instance(String className, String id) {
        ParseObject o = Parse.localDatastore() ? instances.get(id) : null;
        if (o == null) {
            o = create(className);
            o.objectId = id;
            if (Parse.localDatastore()) instances.put(id, o);
        }
        return o;
    }

    /** A stored object as the app sees it, with the pointers under the include paths filled in. */
    static ParseObject fromBackEnd(ParseBackEnd.Rec r, Set<String> include) {
        ParseObject o = instance(r.cls, r.id);
        o.apply(r, include, "");
        return o;
    }

    static Object encode(Object v) {
        if (v instanceof ParseObject) return new ParseBackEnd.Ptr(((ParseObject) v).className, ((ParseObject) v).objectId);
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(encode(x));
            return l;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), encode(e.getValue()));
            return m;
        }
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    static Object decode(Object v, Set<String> include, String path) {
        if (v instanceof ParseBackEnd.Ptr) {
            ParseBackEnd.Ptr p = (ParseBackEnd.Ptr) v;
            ParseObject o = instance(p.cls, p.id);
            ParseBackEnd.Rec r = ParseBackEnd.records.get(p.id);
            if (r != null && include.contains(path)) o.apply(r, include, path + ".");
            return o;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(decode(x, include, path));
            return l;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), decode(e.getValue(), include, path));
            return m;
        }
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    // Local datastore

    static Set<ParseObject> pinned(String name) {
        Set<ParseObject> all = new LinkedHashSet<>();
        if (name != null) {
            if (pins.containsKey(name)) all.addAll(pins.get(name));
        } else {
            for (Set<ParseObject> s : pins.values()) all.addAll(s);
        }
        return all;
    }

    public void pinInBackground(String name) {
        pinInBackground(name, null);
    }

    public void pinInBackground(String name, SaveCallback callback) {
        pinAllInBackground(name, Collections.singletonList(this), callback);
    }

    public void unpinInBackground(String name) {
        unpinAllInBackground(name, Collections.singletonList(this));
    }

    public static <T extends ParseObject> void pinAllInBackground(String name, List<T> objects, SaveCallback callback) {
        inBackground(() -> {
            synchronized (ParseBackEnd.LOCK) {
                // Only the listed objects are pinned, unlike the Parse SDK, where pinning also
                // pins every object they point to, recursively.
                pins.computeIfAbsent(name, k -> new LinkedHashSet<>()).addAll(objects);
            }
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    public static <T extends ParseObject> void unpinAllInBackground(String name, List<T> objects) {
        // Runs at once in the caller's thread and takes no callback, unlike the Parse SDK version,
        // which works in the background and returns a task.
        synchronized (ParseBackEnd.LOCK) {
            if (pins.containsKey(name)) pins.get(name).removeAll(objects);
        }
    }

    public static void unpinAllInBackground(String name, DeleteCallback callback) {
        inBackground(() -> {
            synchronized (ParseBackEnd.LOCK) {
                pins.remove(name);
            }
            return null;
        }, callback == null ? null : (r, e) -> callback.done(e));
    }

    // Background work: done here, in the caller's thread; the callback reaches the main thread a
    // moment later, as an answer over the network would.

    interface Work<T> {
        T run() throws ParseException;
    }

    static <T> void inBackground(Work<T> work, BiConsumer<T, ParseException> callback) {
        T result = null;
        ParseException error = null;
        try {
            result = work.run();
        } catch (ParseException e) {
            error = e;
        }
        if (callback == null) return;
        final T r = result;
        final ParseException e = error;
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.accept(r, e), 50);
    }
}
