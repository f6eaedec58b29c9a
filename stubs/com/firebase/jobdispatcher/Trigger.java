// Stand-in for firebase-jobdispatcher's Trigger (not served here): the dispatcher starts a job at once, inside any window.
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger();
    }
}
