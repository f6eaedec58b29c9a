// Stand-in for Firebase Realtime Database's Query: ordering, equalTo and limits over the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    static final int BY_KEY = 1, BY_CHILD = 2, BY_VALUE = 3;

    final FirebaseDatabase db;
    final String path;
    int orderBy;
    String orderChild;
    Object equal;
    int limit;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = String.join("/", FirebaseDatabase.segments(path));
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.equal = equal;
        q.limit = limit;
        return q;
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderChild = child;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = BY_VALUE;
        return q;
    }

    public Query equalTo(double value) {
        Query q = copy();
        q.equal = BeanMapper.toTree(value);
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equal = value;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener, null, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, listener, null, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new FirebaseDatabase.Registration(this, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(listener);
    }

    /** What a listener on this query sees of the node at its path. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (orderBy == 0 && equal == null && limit == 0) return node;
        List<Map.Entry<String, Object>> es = node instanceof Map
                ? new ArrayList<>(((Map<String, Object>) node).entrySet()) : Collections.emptyList();
        if (orderBy > BY_KEY) {
            es.sort((a, b) -> {
                int c = compare(sortValue(a), sortValue(b));
                return c != 0 ? c : FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        if (equal != null) es.removeIf(e -> compare(sortValue(e), equal) != 0);
        if (limit > 0 && es.size() > limit) es = es.subList(es.size() - limit, es.size());
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : es) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        if (orderBy == BY_CHILD) {
            Object v = e.getValue();
            for (String s : FirebaseDatabase.segments(orderChild)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
            return v;
        }
        return orderBy == BY_VALUE ? e.getValue() : e.getKey();
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }
}
