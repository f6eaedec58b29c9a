// Stand-in for firebase-jobdispatcher's JobService (not served here).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** What the scheduler does when the job's time comes: create the service, then start the job. */
    void run(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        onStartJob(job);
    }
}
