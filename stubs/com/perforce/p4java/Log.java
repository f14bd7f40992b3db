// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java;

import com.perforce.p4java.server.callback.ILogCallback;

/** Hands the library's events to the callback that the program registered, if any. */
public class Log {
    private static ILogCallback callback;

    public static void setLogCallback(ILogCallback logCallback) {
        callback = logCallback;
    }

    public static void info(String msg) {
        if (callback != null) {
            callback.internalInfo(msg);
        }
    }

    public static void error(String msg) {
        if (callback != null) {
            callback.internalError(msg);
        }
    }

    public static void exception(Throwable thr) {
        if (callback != null) {
            callback.internalException(thr);
        }
    }
}
