/*
 * Syncs file patterns into a workspace in one blocking call and prints every returned file spec.
 * doSync connects through ConnectFactory, applies the optional charset and have system properties,
 * lists the patterns, runs the sync on the current client and dumps the results; unlike
 * StreamingSync it neither times the run nor disconnects.
 */
package test;

import com.perforce.p4java.core.file.FileSpecBuilder;
import com.perforce.p4java.core.file.IFileSpec;
import com.perforce.p4java.option.client.SyncOptions;
import com.perforce.p4java.server.IOptionsServer;

import java.util.Arrays;
import java.util.List;

/**
 * Test syncs without a callback.
 * 
 */
public class Sync {
    // Fields with the same name as options are the values the user enters.
    String uri;
    String clientName;
    String userName;
    String passWord;
    String[] fileSpec;
    IOptionsServer server;
    
    /**
     * Main.
     */
    public static void main(String[] args) {

        boolean goodSyntax = true;
        // Every argument from the fifth on becomes a file pattern, so at least one is required.
        if (args.length < 5) 
        {
            goodSyntax = false;
        }

        if (!goodSyntax) {
            printSyntax();
            System.exit(1);
        }

        Sync obj = new Sync();
        try {
            obj.doSync(args);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    
    public static void printSyntax() {
        System.out.println("test.Sync <p4java uri> <user> <password> <client> <filespec ...>");
        System.out.println("The user must already be logged in if password is zero-length string.");
        System.out.println("   optional: -Dhave=false before test.StreamingSync");
        System.out.println("   optional: -Dcharset=<charset> before test.StreamingSync");
        }

        private void doSync(String[] args) throws Exception {
        uri = args[0];
        userName = args[1];
        passWord = args[2];
        clientName = args[3];
        // For example, six arguments give a two-element fileSpec holding args[4] and args[5].
        fileSpec = Arrays.copyOfRange(args, 4, args.length);

        System.out.println("Java version: " + System.getProperty("java.version"));
        server = ConnectFactory.getServer(uri, userName,
                passWord, clientName);
        System.out.println("Default JVM Charset: " + server.getCharsetName());

        String charset = System.getProperty("charset");
        // Without -Dcharset the server keeps the charset printed just above.
        if (charset != null) {
            System.out.println("Setting charset to " + charset);
            server.setCharsetName(charset);
            System.out.println("server.getCharsetName() is now: " + server.getCharsetName());
        }

        List<IFileSpec> fileSpecs = FileSpecBuilder.makeFileSpecList(fileSpec);
        System.out.println("Syncing " );
        for (IFileSpec f : fileSpecs) {
            System.out.println("   " + f.getOriginalPathString());
        }
        SyncOptions syncOpts = new SyncOptions();
        Boolean populateHave = Boolean.valueOf(System.getProperty("have", "true"));
        System.out.println("Populate have list: " + populateHave);

        // have=false sets server bypass so the have list is not updated; any value other than
        // "true", ignoring case, does the same.
        syncOpts.setServerBypass(!populateHave);

        // The whole sync finishes before any result is printed, so nothing shows while it runs.
        List<IFileSpec> specs = server.getCurrentClient().sync(fileSpecs,
                syncOpts);

        ConnectFactory.dumpSpecs("Sync results", specs);
        
    }

}
