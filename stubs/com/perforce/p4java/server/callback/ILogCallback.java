// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.server.callback;

/** Receives the library's log events. */
public interface ILogCallback {

    enum LogTraceLevel { SUPERFINE }

    void internalError(String errorString);

    void internalException(Throwable thr);

    void internalWarn(String warnString);

    void internalInfo(String infoString);

    void internalStats(String statsString);

    void internalTrace(LogTraceLevel traceLevel, String traceMessage);

    LogTraceLevel getTraceLevel();
}
