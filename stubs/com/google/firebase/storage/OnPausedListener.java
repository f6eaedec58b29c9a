// Stand-in for Firebase Storage's OnPausedListener (a local copy never pauses).
package com.google.firebase.storage;

public interface OnPausedListener<T> {
    void onPaused(T snapshot);
}
