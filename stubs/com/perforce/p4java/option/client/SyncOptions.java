// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.option.client;

public class SyncOptions {
    private boolean serverBypass;

    public boolean isServerBypass() {
        return serverBypass;
    }

    /** True syncs the files without updating the client's have list. */
    public void setServerBypass(boolean serverBypass) {
        this.serverBypass = serverBypass;
    }
}
