/*
 * Times a code span in uptime milliseconds: startTimer must precede endTimer, which logs the name
 * and elapsed time; one instance holds one timing at a time.
 */
package com.veltatia.workout;

import android.os.SystemClock;
import android.util.Log;

public class CodeTimer {

    private long startTime;
    private long endTime;
    private String timerName;

    public void startTimer(String name) {
        timerName = name;
        startTime = SystemClock.uptimeMillis();
    }

    public void endTimer() {
        endTime = SystemClock.uptimeMillis();
        Log.w("Timer", timerName + ": " + (endTime - startTime) + "ms");
    }
}
