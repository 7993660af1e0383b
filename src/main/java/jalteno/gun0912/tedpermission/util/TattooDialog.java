/*
 * Writes log lines at verbose, debug, info, warning and error level under one fixed tag, each
 * message prefixed with the caller's file name (without .java) and method name read from the
 * current thread's stack trace.
 */
package jalteno.gun0912.tedpermission.util;

import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class TattooDialog {
    @Keep public static final String TAG = "janedoe";

    // Prefixes the message with the file and method name of the logging caller.
    @Keep
    public static String buildLogMsg(String message) {
        // Index 4 relies on the fixed call depth through buildLogMsg and one level method such as
        // d, so it lands on whoever called that method; calling buildLogMsg by another path reads
        // a different frame.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        // No separator follows the method name, so any spacing must come from the message itself.
        sb.append(message);
        return sb.toString();
    }

    @Keep
    public static void v(String message) {
        Log.v(TAG, buildLogMsg(message));
    }

    @Keep
    public static void d(String message) {
        Log.d(TAG, buildLogMsg(message));
    }

    @Keep
    public static void i(String message) {
        Log.i(TAG, buildLogMsg(message));
    }

    @Keep
    public static void w(String message) {
        Log.w(TAG, buildLogMsg(message));
    }

    @Keep
    public static void e(String message) {
        Log.e(TAG, buildLogMsg(message));
    }


}
