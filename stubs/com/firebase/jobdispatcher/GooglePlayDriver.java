// Stand-in for firebase-jobdispatcher's GooglePlayDriver (not served here): runs jobs in this process.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
