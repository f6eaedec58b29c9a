// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (not served here): starts the job on the main thread.
package com.firebase.jobdispatcher;

import android.os.Handler;
import android.os.Looper;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Class<?> c = driver.context.getClassLoader().loadClass(job.service.getName());
                ((JobService) c.getDeclaredConstructor().newInstance()).run(driver.context, job);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not start " + job.service.getName(), e);
            }
        });
    }
}
