// Stand-in for Firebase Authentication (not served here): e-mail and password accounts kept in memory.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser current;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** For tests: forgets every account and listener, signed out. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.passwords.clear();
            INSTANCE.users.clear();
            INSTANCE.listeners.clear();
            INSTANCE.current = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (!key.matches("[^@\\s]+@[^@\\s]+")) return Tasks.forException(new Exception("The email address is badly formatted."));
        if (users.containsKey(key)) return Tasks.forException(new Exception("The email address is already in use by another account."));
        if (password == null || password.length() < 6) return Tasks.forException(new Exception("Password should be at least 6 characters"));
        StringBuilder uid = new StringBuilder();
        while (uid.length() < 28) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        users.put(key, new FirebaseUser(uid.toString(), key));
        passwords.put(key, password);
        return signIn(users.get(key));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (!users.containsKey(key)) return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        if (!passwords.get(key).equals(password)) return Tasks.forException(new Exception("The password is invalid."));
        return signIn(users.get(key));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(key(email))) return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        if (current != null) {
            current = null;
            notifyListeners(new ArrayList<>(listeners));
        }
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyListeners(Collections.singletonList(listener));
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        users.remove(user.getEmail());
        passwords.remove(user.getEmail());
        if (current == user) signOut();
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        boolean changed = current != user;
        current = user;
        if (changed) notifyListeners(new ArrayList<>(listeners));
        return Tasks.forResult(() -> user);
    }

    private void notifyListeners(List<AuthStateListener> targets) {
        for (AuthStateListener l : targets) new Handler(Looper.getMainLooper()).post(() -> l.onAuthStateChanged(this));
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
}
