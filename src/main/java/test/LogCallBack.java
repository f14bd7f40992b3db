/*
 * Receives P4Java's internal log messages once logging is switched on and prints errors,
 * exceptions, warnings and info lines to standard output, each prefixed with its kind; stats and
 * trace messages are dropped.
 */
package test;

import com.perforce.p4java.server.callback.ILogCallback;

public class LogCallBack implements ILogCallback {

    @Override
    public void internalError(String errorString) {
        System.out.println("error->" + errorString);
    }

    @Override
    public void internalException(Throwable thr) {
        System.out.println("exception->" + thr.getMessage());
        thr.printStackTrace();
    }

    @Override
    public void internalWarn(String warnString) {
        System.out.println("warning->" + warnString);
    }

    @Override
    public void internalInfo(String infoString) {
        System.out.println("info->" + infoString);
        System.out.flush();
    }

    @Override
    public void internalStats(String statsString) {
    }

    @Override
    public void internalTrace(LogTraceLevel traceLevel, String traceMessage) {
    }
    
    @Override
    public ILogCallback.LogTraceLevel getTraceLevel() {
        // Reports the finest trace level, yet internalTrace discards every message it gets.
        return ILogCallback.LogTraceLevel.SUPERFINE;
    }
}
