// Stand-in for firebase-jobdispatcher's JobParameters (not served here).
package com.firebase.jobdispatcher;

public interface JobParameters {
}
