// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.option;

import java.util.Properties;

public class UsageOptions {
    private String programName;

    public UsageOptions(Properties props) {
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }
}
