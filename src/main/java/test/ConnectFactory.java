package test;

import com.perforce.p4java.Log;
import com.perforce.p4java.client.IClient;
import com.perforce.p4java.core.file.IFileSpec;
import com.perforce.p4java.exception.P4JavaException;
import com.perforce.p4java.option.UsageOptions;
import com.perforce.p4java.server.IOptionsServer;
import com.perforce.p4java.server.ServerFactory;

import java.util.List;
import java.util.Properties;

public class ConnectFactory {

    // Fields with the same name as options are the values the user enters.
    String uri;
    String clientName;
    String userName;
    String fileSpec;

    // public interface for logging.
    public static boolean LOGGING;

    /**
     * Root method from which all other action calls are made.
     * 
     * @param uri p4java address.
     * @param userName Name of the user in whose context you want the connection
     * made.
     * @param password The user's password if you want to log them in.
     * @param clientName The name of the client for which you want to set the
     * context.
     * @return A connected and possibly logged in server object.
     * @throws Exception if the client can't be set, or the login/connect fails.
     */
    public static IOptionsServer getServer(String uri, String userName,
            String password, String clientName) throws Exception {

// Server setup
        // Create options and specify your identity.
        UsageOptions uOpts = new UsageOptions(null);
        uOpts.setProgramName("SyncTest");
        
        // Use System properties to use to set up the server.
        Properties props = new Properties();
        // All JVM system properties are copied so -D settings given on the command line, such as
        // secureSocketEnabledProtocols, reach ServerFactory along with the "log" switch.
        props.putAll(System.getProperties());
        
        // Set up logging based on the system property.
        if (Boolean.parseBoolean(props.getProperty("log", "false"))) {
            // The callback is registered before the server object is created, so connection
            // messages are logged too.
            Log.setLogCallback(new LogCallBack());
            LOGGING = true;
        } else {
            // LOGGING is static and reset on every call, so the most recent getServer call decides
            // its value.
            LOGGING = false;
        }
        
        // Get the server object...
        System.out.println("Connecting to " + uri);
        IOptionsServer server = ServerFactory.getOptionsServer(uri, props, uOpts);
        
        // Set username and connect.
        server.setUserName(userName);
        // Connecting comes before login and client lookup, which both talk to the server.
        server.connect();

        // Login the user if password is supplied.
        if (password != null && password.length() > 0) {
     
            // A null or empty password skips login, so the user must already hold a valid ticket.
            server.login(password);
            System.out.println("Login successful for user '"
                    + server.getUserName() + "'.");
        }

        // If a client is supplied by name, get it and check that it's valid,
        // and set it in the server.
        if (clientName != null) {
            IClient client = server.getClient(clientName);

            // Is this an invalid client name? If so quit.
            if (client == null) {
                // A null result means no such client; failing here stops callers from getting a
                // server with no current client.
                throw new P4JavaException("Client " + clientName
                        + " not found.");
            }
            server.setCurrentClient(client);
        }
        // With a null clientName no current client is set, so callers that use getCurrentClient()
        // must pass a name.
        return server;
    }

    /**
     * Dump list of file specs.
     *
     * @param msg heading printed before the specs
     * @param specs file specs to print
     */
    public static void dumpSpecs(String msg, List<IFileSpec> specs)  {
        // specs must not be null; an empty list prints only the heading with size=0.
        System.out.println("\n"+ msg + " - (size=" + specs.size() + ")");
        for (IFileSpec spec : specs) {
            System.out.println("   depot:    " + spec.getDepotPath());
            System.out.println("   client:   " + spec.getClientPathString());
            System.out.println("   status:   " + spec.getStatusMessage());
            System.out.println("   opstatus: " + spec.getOpStatus());
            System.out.println("   action:   " + spec.getAction());
            System.out.println("   change  : " + spec.getChangelistId());
            System.out.println("   workRev  : " + spec.getWorkRev());
            System.out.println("");
        }
    }
}
