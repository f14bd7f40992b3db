// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.core.file;

import java.util.Map;

/**
 * One file, or one message, of a command's results; a class here, as nothing in the project
 * implements it. The fields are those of the stand-in server's result map.
 */
public class IFileSpec {
    private final Map<String, Object> map;

    public IFileSpec(Map<String, Object> map) {
        this.map = map;
    }

    public String getOriginalPathString() {
        return (String) map.get("original");
    }

    public Object getDepotPath() {
        return map.get("depotFile");
    }

    public Object getClientPathString() {
        return map.get("clientFile");
    }

    public Object getStatusMessage() {
        return map.get("msg");
    }

    /** VALID for a file, INFO or ERROR for a message. */
    public Object getOpStatus() {
        return map.get("status");
    }

    public Object getAction() {
        return map.get("action");
    }

    public Object getChangelistId() {
        return map.get("change");
    }

    public Object getWorkRev() {
        return map.get("rev");
    }
}
