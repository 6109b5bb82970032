/*
 * Static wrapper over android.util.Log that writes only while the public isDebug flag is true. The
 * overloads without a tag use the fixed tag "XLNLogger".
 */
package oceania.solomon.makira;

import android.util.Log;

public class XLNLogger {
    /**
     * A global switch read on every call; it is off by default, so all output is dropped until a
     * caller sets it.
     */
    public static boolean isDebug = false;

    private static final String TAG = "XLNLogger";

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private XLNLogger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }
}
