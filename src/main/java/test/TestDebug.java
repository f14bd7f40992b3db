/*
 * Runs StreamingSync.main with a fixed URI, user, password, client and depot pattern, as an entry
 * point that needs no command-line arguments.
 */
package test;

public class TestDebug {
    
    public static void main(String[] args) {

        String[] doargs = new String[] {"p4javassl://p4-dev.example:29191", "testuser", "<password>", "testuser_TESTUSER_7114", "//jstream/main/src/..."};

        doargs = new String[] {"p4java://p4host.example:28162", "testuser", "<password>", "j28162-unicode", "//depot/cases/sync-EA-unicode/..."};
        StreamingSync.main(doargs);
    }
}
