/*
 * Previews a reconcile of one workspace. main requires five arguments; doReconcile connects
 * through ConnectFactory with the given user, password and client, builds a file spec list from
 * the single pattern, and asks the current client which files would be added, edited or deleted,
 * printing each result. The fields only hold the parsed arguments and the connected server.
 */
package test;

import com.perforce.p4java.core.file.FileSpecBuilder;
import com.perforce.p4java.core.file.IFileSpec;
import com.perforce.p4java.option.client.ReconcileFilesOptions;
import com.perforce.p4java.server.IOptionsServer;

import java.util.List;

public class Reconcile {

    // Fields with the same name as options are the values the user enters.
    String uri;
    String clientName;
    String userName;
    String passWord;
    String fileSpec;
    IOptionsServer server;

    /**
     * Main.
     */
    public static void main(String[] args) {

        boolean goodSyntax = true;
        // Arguments past the fifth are ignored; only one file pattern is used.
        if (args.length < 5) {
            goodSyntax = false;
        }
        if (!goodSyntax) {
            printSyntax();
            System.exit(1);
        }

        Reconcile obj = new Reconcile();
        try {
            obj.doReconcile(args);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }
    
    public static void printSyntax() {
        System.out.println("test.Reconcile <p4java uri> <user> <password> <client> <filespec>");
        System.out.println("The user must already be logged in if password is zero-length string.");
    }

    private void doReconcile(String[] args) throws Exception {
        uri = args[0];
        userName = args[1];
        passWord = args[2];
        clientName = args[3];
        fileSpec = args[4];

        // clientName is never null here, so getServer either sets the current client or throws
        // when it is not found, which keeps getCurrentClient below from returning null.
        server = ConnectFactory.getServer(uri, userName, passWord, clientName);
        List<IFileSpec> fileSpecs = FileSpecBuilder.makeFileSpecList(
                        new String[]{fileSpec});

        ReconcileFilesOptions statusOpts = new ReconcileFilesOptions();
        statusOpts.setUseWildcards(true);
        statusOpts.setOutsideAdd(true);
        statusOpts.setOutsideEdit(true);
        statusOpts.setRemoved(true);
        // With no-update set, the server only reports what it finds and opens nothing for add,
        // edit or delete.
        statusOpts.setNoUpdate(true);
        
        System.out.println("Client: " + server.getCurrentClient().getName());
        System.out.println("  Root: " + server.getCurrentClient().getRoot());

        List<IFileSpec> specs = server.getCurrentClient().reconcileFiles(fileSpecs, statusOpts);
        
        ConnectFactory.dumpSpecs("Reconcile results", specs);
    }

}
