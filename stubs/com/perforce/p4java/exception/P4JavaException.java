// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.exception;

public class P4JavaException extends Exception {

    public P4JavaException(String message) {
        super(message);
    }

    public P4JavaException(Throwable cause) {
        super(cause);
    }
}
