// Stand-in for Firebase Crashlytics (not served by any registry here): log() records each line in
// a static list a test can read and also writes it to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    public static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;
    private static final List<String> logLines = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** Records msg as given (null included) and logs it at debug level. */
    public void log(String msg) {
        synchronized (logLines) {
            logLines.add(msg);
        }
        Log.d(TAG, String.valueOf(msg));
    }

    /** Lines passed to log() since the last clear, oldest first. */
    public static List<String> getLogLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    public static void clearLogLines() {
        synchronized (logLines) {
            logLines.clear();
        }
    }
}
