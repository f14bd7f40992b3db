/*
 * Syncs file patterns into a workspace while a streaming callback prints results as they arrive,
 * then reports the affected-file count and elapsed time. doSync connects through ConnectFactory,
 * applies the have, charset and threads system properties, starts the timer, and issues a parallel
 * or a plain streaming sync. It then waits on the callback's monitor until the callback reports
 * done, turns a reported failure into an exception, and disconnects.
 */
package test;

import com.perforce.p4java.client.IClient;
import com.perforce.p4java.core.file.FileSpecBuilder;
import com.perforce.p4java.core.file.IFileSpec;
import com.perforce.p4java.exception.P4JavaException;
import com.perforce.p4java.option.client.ParallelSyncOptions;
import com.perforce.p4java.option.client.SyncOptions;
import com.perforce.p4java.server.IOptionsServer;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * Test syncs using the streaming callback interface so we can see output
 * as the sync progresses.
 * 
 */

public class StreamingSync {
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
        // Every argument from the fifth on is taken as a file pattern, so at least one is needed.
        if (args.length < 5) 
        {
            System.out.println("Only " + args.length + " provided.");
            goodSyntax = false;
        }

        if (!goodSyntax) {
            printSyntax();
            System.exit(1);
        }

        StreamingSync obj = new StreamingSync();
        try {
            obj.doSync(args);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }
    
    public static void printSyntax() {
        System.out.println("test.StreamingSync <p4java uri> <user> <password> <client> <filespec ...>");
        System.out.println("The user must already be logged in if password is zero-length string.");
        System.out.println("   optional: -Dhave=false don't populate have table");
        System.out.println("   optional: -Dthreads=N number of parallel threads");
        System.out.println("   optional: -Dcharset=<charset> before test.StreamingSync");

    }

    private void doSync(String[] args) throws Exception {
        uri = args[0];
        userName = args[1];
        passWord = args[2];
        clientName = args[3];
        fileSpec = Arrays.copyOfRange(args, 4, args.length);

        System.out.println("Java version: " + System.getProperty("java.version"));
        server = ConnectFactory.getServer(uri, userName,
                passWord, clientName);
        System.out.println("Default JVM Charset: " + server.getCharsetName());
        IClient iclient = server.getCurrentClient();

        System.out.println("Charset: " + server.getCharsetName());

        // Make and configure the callback instance.
        SyncStreamingCallback callback = new SyncStreamingCallback(server);
        PrintStream out = System.out;
        callback.setOutput(out);
        
        // Get params.
        SyncOptions syncOpts = new SyncOptions();
        Boolean populateHave = Boolean.valueOf(System.getProperty("have", "true"));
        System.out.println("Populate have list: " + populateHave);
        // have=false sets server bypass, so the have list is not updated; any value other than
        // "true", ignoring case, does the same.
        syncOpts.setServerBypass(!populateHave);
        
        String charset = System.getProperty("charset");
        if (charset != null) {
            System.out.println("Setting charset to " + charset);
            server.setCharsetName(charset);
            System.out.println("server.getCharsetName() is now: " + server.getCharsetName());
        }

        String threadString = System.getProperty("threads", "-1");
        int threads = -1;
        try {
            // For example -Dthreads=4 gives 4, while -Dthreads=abc prints a message and falls back
            // to -1; any negative value selects the plain sync below.
            threads = Integer.parseInt(threadString);
        } catch (NumberFormatException e) {
            System.out.println("threads not integer: " + threadString);
            threads = -1;
        }

        if (threads >= 0) {
            System.out.println("Using threads: " + threads);
        } else {
            System.out.println("Using threads:  server determines.");
        }
        
        TimeCommand timer = new TimeCommand();
        // The timer is never stopped explicitly; printing it at the end calls getMilliseconds,
        // which stops it, so the time includes the wait and the disconnect.
        timer.start();
        
        // callback.wait() may only be called while holding the callback's monitor, so the sync
        // call and the wait loop share this block; wait releases the monitor while it sleeps.
        synchronized (callback) {
            List<IFileSpec> files = FileSpecBuilder.makeFileSpecList(fileSpec);
            ParallelSyncOptions parallelOpts = new ParallelSyncOptions();
            
            if (threads >= 0) {
                // A thread count of 0 is passed on unchanged.
                parallelOpts.setMinumumSize(1024);
                parallelOpts.setMinimum(1);
                parallelOpts.setNumberOfThreads(threads);
                
                System.out.println("ParallelOpts= " + parallelOpts.toString());
                iclient.syncParallel(files, syncOpts, callback, 0, parallelOpts);
            } else {
                iclient.sync(files, syncOpts, callback, 0);
            }
            
            // Wait for the callback to signal completion.
            while (!callback.isDone()) {
                callback.wait();
            }

            if (callback.isFail()) {
                // Rethrowing here sends the failure to main's stack trace print and skips the
                // count and the disconnect.
                throw new P4JavaException(callback.getException());
            }
            
            out.println("Files affected: " + callback.getResultCount());
            out.flush();
            server.disconnect();
        }

        out.println("Sync finished: " + timer);
        out.flush();
        
    }

}
