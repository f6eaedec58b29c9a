// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of a node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    public DataSnapshot child(String path) {
        Object v = value;
        for (String s : FirebaseDatabase.segments(path)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return new DataSnapshot(ref.child(path), v);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    public Object getValue() {
        return BeanMapper.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) BeanMapper.fromTree(value, valueType);
    }
}
