/*
 * Starts one server thread for the whole class over a temporary folder holding the users, the
 * client roots and the depot, then runs each command's main with System.out captured by out and
 * checks the printed text. Every test talks to that one server, so its in-memory logins, revisions
 * and have lists carry over from test to test. The sync, stream and reconcile clients each have
 * their own root, so syncing one does not change what another finds. Properties that change a
 * command are set just around its call and cleared in finally, so later tests see the defaults.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Runs each command through its main against a stand-in server in this JVM, on the port that
 * TestDebug names; the pom's hosts file resolves TestDebug's host to this machine.
 */
public class JobsTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static final String URI = "p4java://localhost:28162";
    /**
     * Every byte is 0xFF, which is never valid UTF-8, so the server's render copies this file
     * unchanged whatever charset is requested; the check at 191 depends on that.
     */
    static final byte[] BINARY = new byte[1500];
    static Path root;

    @BeforeClass
    public static void startServer() throws Exception {
        root = tmp.getRoot().toPath();
        // Lines of user=password that the server reads from this file on each login request.
        write("users.properties", "alice=secret\nbob=pw\ntestuser=<password>\n");
        String clients = "";
        // Each client name is mapped to its own folder under the temporary root, which the server
        // treats as that client's root.
        for (String client : new String[] {"sync", "stream", "reconcile", "j28162-unicode"}) {
            clients += client + "=" + root.resolve(client) + "\n";
        }
        write("clients.properties", clients);
        // The é makes this text whose UTF-16 bytes differ from its UTF-8 bytes, so the check at
        // 189 can tell whether it was rewritten in the requested charset.
        write("depot/proj/a.txt", "h\u00e9llo\n");
        Arrays.fill(BINARY, (byte) -1);
        Files.write(root.resolve("depot/proj/b.bin"), BINARY);
        // This file lies outside proj, so specs of //depot/proj/... match only a.txt and b.bin,
        // which gives the counts of 2 expected below.
        write("depot/cases/sync-EA-unicode/c.txt", "c\n");
        Thread server = new Thread(() -> {
            try {
                StandInServer.main(new String[] {"28162", root.toString()});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Daemon, so the server's endless accept loop does not keep the JVM running after the
        // tests.
        server.setDaemon(true);
        server.start();
        // Polls for up to 50 × 100 ms, about five seconds, and returns on the first connection the
        // port accepts. The probe sends no request, so the server fails reading it, prints an
        // error and goes back to accepting. If the port never opens, the loop just ends and the
        // tests fail when they connect.
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket("localhost", 28162)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void helpPrintsEveryCommand() {
        String out = out(() -> Help.main(new String[0]));
        for (String command : new String[] {"Reconcile <", "Sync <", "StreamingSync <", "Link src"}) {
            assertTrue(command, out.contains("test." + command));
        }
    }

    @Test
    public void linkMakesParentsAndReportsAnExistingLink() throws Exception {
        Path link = root.resolve("new/dir/link");
        String[] args = {root.resolve("depot/proj/a.txt").toString(), link.toString()};
        out(() -> Link.main(args));
        assertEquals("h\u00e9llo\n", Files.readString(link));
        // The second run must report the existing link in its output, because the first run
        // already created it.
        assertTrue(out(() -> Link.main(args)).contains("FileAlreadyExistsException"));
    }

    @Test
    public void connectChecksPasswordClientAndTicket() throws Exception {
        // Each call creates a fresh connection, so these three cases check the unknown-client,
        // wrong-password and empty-password paths independently.
        assertEquals("Client nope not found.", message("alice", "secret", "nope"));
        assertTrue(message("alice", "wrong", "sync").contains("Password invalid"));
        assertTrue(message("bob", "", "sync").contains("invalid or unset"));
        System.setProperty("log", "true");
        try {
            // An empty password works for alice here only because the server still holds her in
            // its login set from an earlier login with her password in this JVM.
            assertTrue(out(() -> message("alice", "", "sync")).contains("info->Sending client"));
        } finally {
            System.clearProperty("log");
        }
    }

    @Test
    public void syncWritesFilesAndKeepsHaveListWithBypass() throws Exception {
        String[] args = {URI, "alice", "secret", "sync", "//depot/proj/..."};
        // The first sync transfers both proj files. The second finds both at their current
        // revisions in the client's have list, so the server answers up-to-date.
        assertTrue(out(() -> Sync.main(args)).contains("(size=2)"));
        assertArrayEquals(BINARY, Files.readAllBytes(root.resolve("sync/proj/b.bin")));
        assertTrue(out(() -> Sync.main(args)).contains("//depot/proj/... - file(s) up-to-date."));
        // With the have list bypassed, the server starts from an empty list, so both files are
        // sent again. a.txt is rewritten as UTF-16, and b.bin stays byte for byte the same.
        System.setProperty("have", "false");
        System.setProperty("charset", "UTF-16");
        try {
            assertTrue(out(() -> Sync.main(args)).contains("(size=2)"));
        } finally {
            System.clearProperty("have");
            System.clearProperty("charset");
        }
        assertArrayEquals("h\u00e9llo\n".getBytes(StandardCharsets.UTF_16),
                Files.readAllBytes(root.resolve("sync/proj/a.txt")));
        assertArrayEquals(BINARY, Files.readAllBytes(root.resolve("sync/proj/b.bin")));
        // The bypass sync left the client's own have list untouched, so a normal sync still finds
        // everything up-to-date.
        assertTrue(out(() -> Sync.main(args)).contains("file(s) up-to-date."));
    }

    @Test
    public void streamingSyncCountsFilesAndRaisesErrors() {
        System.setProperty("threads", "2");
        try {
            assertTrue(out(() -> StreamingSync.main(new String[] {URI, "alice", "secret", "stream",
                "//depot/proj/..."})).contains("Files affected: 2"));
        } finally {
            System.clearProperty("threads");
        }
        // No depot file matches this path, so the server returns an ERROR result. The command must
        // print it as a P4JavaException rather than count it as a file.
        assertTrue(out(() -> StreamingSync.main(new String[] {URI, "alice", "secret", "stream",
            "//depot/nope/..."})).contains("P4JavaException: //depot/nope/... - no such file(s)."));
    }

    @Test
    public void reconcileFindsAddEditAndDelete() throws Exception {
        String[] args = {URI, "alice", "secret", "reconcile", "//depot/proj/..."};
        // Syncing first makes the reconcile client's have list and files match the depot, so the
        // first reconcile finds nothing.
        out(() -> Sync.main(args));
        assertTrue(out(() -> Reconcile.main(args)).contains("- no file(s) to reconcile."));
        write("reconcile/proj/a.txt", "changed\n");
        Files.delete(root.resolve("reconcile/proj/b.bin"));
        // The @ in this name is expected back encoded as c%401.txt. The server lists such a file
        // as an add only when the request allows wildcards.
        write("reconcile/proj/c@1.txt", "new\n");
        String out = out(() -> Reconcile.main(args));
        assertTrue(out.contains("(size=3)"));
        for (String found : new String[] {"c%401.txt", "add", "a.txt", "edit", "b.bin", "delete"}) {
            assertTrue(found, out.contains(found));
        }
    }

    @Test
    public void testDebugSyncsItsPath() {
        assertTrue(out(() -> TestDebug.main(new String[0])).contains("Files affected: 1"));
    }

    /**
     * Returns an empty string when the connection succeeds, otherwise the message of whatever
     * exception was thrown.
     */
    private static String message(String user, String password, String client) {
        try {
            ConnectFactory.getServer(URI, user, password, client);
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private static void write(String name, String text) throws IOException {
        Files.createDirectories(root.resolve(name).getParent());
        Files.writeString(root.resolve(name), text);
    }

    /**
     * Swaps System.out for an auto-flushing buffer while the job runs and restores the old stream
     * in finally, so a job that throws does not leave later output captured. The bytes are decoded
     * with the platform's default charset.
     */
    private static String out(Runnable job) {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }
}
