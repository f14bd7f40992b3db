package test;

import com.perforce.p4java.exception.P4JavaException;
import com.perforce.p4java.server.IOptionsServer;
import com.perforce.p4java.server.callback.IStreamingCallback;

import java.io.PrintStream;
import java.util.Map;

/**
 * Prints each sync result as it arrives and wakes the thread that waits on this object when the
 * sync ends.
 */
public class SyncStreamingCallback implements IStreamingCallback {

    private final IOptionsServer server;
    private PrintStream out = System.out;
    private int resultCount = 0;
    private boolean done = false;
    private boolean fail = false;
    private P4JavaException exception;

    public SyncStreamingCallback(IOptionsServer server) {
        this.server = server;
    }

    public void setOutput(PrintStream out) {
        this.out = out;
    }

    @Override
    public boolean startResults(int key) {
        return true;
    }

    @Override
    public synchronized boolean handleResult(Map<String, Object> resultMap, int key) {
        String error = server.handleErrorStr(resultMap);
        if (error != null) {
            // The exception is raised by the waiting thread once the sync has ended.
            fail = true;
            exception = new P4JavaException(error);
            out.println("error: " + error);
        } else if (resultMap.get("depotFile") == null) {
            // A message, such as up-to-date, is shown but is no file.
            out.println(resultMap.get("msg"));
        } else {
            resultCount++;
            out.println(resultMap.get("depotFile") + "#" + resultMap.get("rev") + " - "
                    + resultMap.get("action") + " as " + resultMap.get("clientFile"));
        }
        out.flush();
        return true;
    }

    @Override
    public synchronized boolean endResults(int key) {
        done = true;
        notifyAll();
        return true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized boolean isFail() {
        return fail;
    }

    public synchronized P4JavaException getException() {
        return exception;
    }

    public synchronized int getResultCount() {
        return resultCount;
    }
}
