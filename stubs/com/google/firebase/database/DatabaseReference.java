// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        String[] s = FirebaseDatabase.segments(path);
        return s.length == 0 ? null : s[s.length - 1];
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, BeanMapper.toTree(value)));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> paths = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) paths.put(path + "/" + e.getKey(), BeanMapper.toTree(e.getValue()));
        db.write(paths);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Runs the handler on the stored value and writes its result, all under the tree's lock. */
    public void runTransaction(final Transaction.Handler handler) {
        final Transaction.Result result;
        final Object now;
        synchronized (db) {
            MutableData data = new MutableData(db.get(path));
            result = handler.doTransaction(data);
            if (result.data != null) db.write(Collections.singletonMap(path, result.data.value));
            now = db.get(path);
        }
        final DataSnapshot snapshot = new DataSnapshot(this, now);
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, result.data != null, snapshot));
    }
}
