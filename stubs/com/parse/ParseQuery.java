// Stand-in for the Parse SDK, written for this project from the calls the app makes.
package com.parse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A query on one class: equality constraints (an array matches when it holds the value), orders,
 * include. It reads the back end (what the current user may see) or, with fromPin /
 * fromLocalDatastore, the pinned instances as they are in memory.
 */
public class ParseQuery<T extends ParseObject> {
    private final String className;
    private final Map<String, Object> where = new LinkedHashMap<>();
    private final List<String> order = new ArrayList<>();
    private final Set<String> include = new LinkedHashSet<>();
    private boolean local;
    private String pin;

    public ParseQuery(String className) {
        this.className = className;
    }

    public ParseQuery(ParseQuery<T> query) {
        className = query.className;
        where.putAll(query.where);
        order.addAll(query.order);
        include.addAll(query.include);
        local = query.local;
        pin = query.pin;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public ParseQuery<T> addAscendingOrder(String key) {
        order.add(key);
        return this;
    }

    public ParseQuery<T> addDescendingOrder(String key) {
        order.add("-" + key);
        return this;
    }

    public ParseQuery<T> include(String key) {
        include.add(key);
        return this;
    }

    public ParseQuery<T> fromPin(String name) {
        local = true;
        pin = name;
        return this;
    }

    /** Pinned objects are all readable here. */
    public ParseQuery<T> ignoreACLs() {
        return this;
    }

    /** Each row: the object or its record, then its values in stored form with objectId, createdAt, updatedAt. */
    private List<Object[]> rows() throws ParseException {
        List<Object[]> rows = new ArrayList<>();
        if (local) {
            for (ParseObject o : ParseObject.pinned(pin)) {
                if (!o.className.equals(className)) continue;
                Map<String, Object> values = new HashMap<>();
                for (Map.Entry<String, Object> e : o.data.entrySet()) values.put(e.getKey(), ParseObject.encode(e.getValue()));
                rows.add(row(o, values, o.objectId, o.createdAt, o.updatedAt));
            }
        } else {
            ParseBackEnd.checkSession();
            String userId = ParseBackEnd.currentUserId();
            for (ParseBackEnd.Rec r : ParseBackEnd.records.values()) {
                if (r.cls.equals(className) && ParseBackEnd.visible(r, userId)) {
                    rows.add(row(r, new HashMap<>(r.data), r.id, r.createdAt, r.updatedAt));
                }
            }
        }
        rows.removeIf(row -> !matches(values(row)));
        rows.sort((a, b) -> {
            for (String key : order) {
                boolean descending = key.startsWith("-");
                String k = descending ? key.substring(1) : key;
                int c = compare(values(a).get(k), values(b).get(k));
                if (c != 0) return descending ? -c : c;
            }
            return 0;
        });
        return rows;
    }

    private static Object[] row(Object source, Map<String, Object> values, String id, Date createdAt, Date updatedAt) {
        values.put("objectId", id);
        values.put("createdAt", createdAt);
        values.put("updatedAt", updatedAt);
        return new Object[]{source, values};
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> values(Object[] row) {
        return (Map<String, Object>) row[1];
    }

    private boolean matches(Map<String, Object> values) {
        for (Map.Entry<String, Object> w : where.entrySet()) {
            Object have = values.get(w.getKey()), want = ParseObject.encode(w.getValue());
            boolean ok = same(have, want);
            if (!ok && have instanceof List && !(want instanceof List)) {
                for (Object x : (List<?>) have) ok |= same(x, want);
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return 0;
    }

    @SuppressWarnings("unchecked")
    private T object(Object[] row) {
        return (T) (local ? row[0] : ParseObject.fromBackEnd((ParseBackEnd.Rec) row[0], include));
    }

    public List<T> find() throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            List<T> found = new ArrayList<>();
            // Every matching object is returned, unlike the Parse SDK, whose find returns at most
            // 100 results by default unless a limit is set.
            for (Object[] row : rows()) found.add(object(row));
            return found;
        }
    }

    public void findInBackground(FindCallback<T> callback) {
        ParseObject.inBackground(this::find, callback == null ? null : callback::done);
    }

    public T getFirst() throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            List<Object[]> rows = rows();
            if (rows.isEmpty()) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
            return object(rows.get(0));
        }
    }

    public void getFirstInBackground(GetCallback<T> callback) {
        ParseObject.inBackground(this::getFirst, callback == null ? null : callback::done);
    }

    public int count() throws ParseException {
        synchronized (ParseBackEnd.LOCK) {
            return rows().size();
        }
    }

    public void countInBackground(CountCallback callback) {
        ParseObject.inBackground(this::count, callback == null ? null : callback::done);
    }
}
