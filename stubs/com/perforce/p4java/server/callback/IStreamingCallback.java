// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.server.callback;

import com.perforce.p4java.exception.P4JavaException;

import java.util.Map;

/** Receives a command's results one by one, in the thread that runs the command. */
public interface IStreamingCallback {

    boolean startResults(int key) throws P4JavaException;

    boolean handleResult(Map<String, Object> resultMap, int key) throws P4JavaException;

    boolean endResults(int key) throws P4JavaException;
}
