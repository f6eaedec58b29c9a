// Stand-in for Firebase Realtime Database (not served here): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /** Firebase key order: 32-bit integer keys numerically first, then the other keys as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPush;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** For tests: empties the tree and drops every listener. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            for (Registration r : INSTANCE.registrations) r.active = false;
            INSTANCE.registrations.clear();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        int s = url.indexOf("://");
        if (s < 0) throw new IllegalArgumentException("Invalid Firebase Database url specified: " + url);
        String rest = url.substring(s + 3).split("[?#]")[0];
        int slash = rest.indexOf('/');
        return new DatabaseReference(this, slash < 0 ? "" : rest.substring(slash));
    }

    private static Long intKey(String k) {
        if (!k.matches("-?(0|[1-9]\\d{0,9})")) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String p : path.split("/")) if (!p.isEmpty()) out.add(p);
        return out.toArray(new String[0]);
    }

    synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        char[] c = new char[12];
        long v = lastPush;
        for (int i = 11; i >= 0; i--, v >>>= 6) c[i] = PUSH_CHARS.charAt((int) (v & 63));
        return new String(c);
    }

    synchronized Object get(String path) {
        Object n = root;
        for (String s : segments(path)) n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
        return n;
    }

    /** Applies path -> value (already normalised, null removes) and tells every listener. */
    synchronized void write(Map<String, Object> updates) {
        for (Map.Entry<String, Object> e : updates.entrySet()) root = put(root, segments(e.getKey()), 0, e.getValue());
        for (Registration r : new ArrayList<>(registrations)) deliver(r);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object child = put(m.get(segs[i]), segs, i + 1, value);
        if (child == null) m.remove(segs[i]);
        else m.put(segs[i], child);
        return m.isEmpty() ? null : Collections.unmodifiableMap(m);
    }

    synchronized void register(Registration r) {
        if (!r.once) registrations.add(r);
        deliver(r);
    }

    synchronized void unregister(Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.value == listener || r.child == listener) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Registration r) {
        Query q = r.query;
        Object now = q.view(get(q.path));
        if (r.value != null) {
            if (r.delivered && Objects.equals(now, r.last)) return;
            DataSnapshot s = new DataSnapshot(q.ref(), now);
            post(r, () -> r.value.onDataChange(s));
        } else {
            Map<String, Object> old = r.last instanceof Map ? (Map<String, Object>) r.last : Collections.emptyMap();
            Map<String, Object> nw = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
            List<String> oldKeys = new ArrayList<>(old.keySet()), newKeys = new ArrayList<>(nw.keySet());
            for (String k : oldKeys) {
                if (!nw.containsKey(k)) {
                    DataSnapshot s = new DataSnapshot(q.ref().child(k), old.get(k));
                    post(r, () -> r.child.onChildRemoved(s));
                }
            }
            for (int i = 0; i < newKeys.size(); i++) {
                String k = newKeys.get(i), prev = i == 0 ? null : newKeys.get(i - 1);
                DataSnapshot s = new DataSnapshot(q.ref().child(k), nw.get(k));
                int o = oldKeys.indexOf(k);
                if (o < 0) {
                    post(r, () -> r.child.onChildAdded(s, prev));
                } else if (!nw.get(k).equals(old.get(k))) {
                    if (q.orderBy > Query.BY_KEY && !Objects.equals(o == 0 ? null : oldKeys.get(o - 1), prev)) {
                        post(r, () -> r.child.onChildMoved(s, prev));
                    }
                    post(r, () -> r.child.onChildChanged(s, prev));
                }
            }
        }
        r.last = now;
        r.delivered = true;
    }

    private static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) event.run();
        });
    }

    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean once;
        volatile boolean active = true;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.once = once;
        }
    }
}
