// Stand-in for the version-control server that the com.perforce.p4java stand-in talks to, which
// can't be had here. It serves <root>/depot, <root>/users.properties and <root>/clients.properties.
package standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Serves one request per connection, one connection at a time, and keeps in memory who has
 * logged in, each depot file's revisions and each client's have list.
 */
public class StandInServer {

    /** One revision of a depot file: the change that made it and its content. */
    record Rev(int change, byte[] data) {
    }

    private final Path root;
    private final Set<String> loggedIn = new HashSet<>();
    private final Map<String, List<Rev>> revisions = new HashMap<>();
    private final Map<String, Map<String, Integer>> haves = new HashMap<>();
    private int lastChange;

    public StandInServer(Path root) {
        this.root = root;
    }

    /** Arguments: port, root and, for TLS, "ssl". */
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        InetAddress localhost = InetAddress.getLoopbackAddress();
        // TLS takes its key store from the javax.net.ssl.keyStore and keyStorePassword properties.
        ServerSocket listener = args.length > 2
                ? SSLServerSocketFactory.getDefault().createServerSocket(port, 50, localhost)
                : new ServerSocket(port, 50, localhost);
        StandInServer server = new StandInServer(Paths.get(args[1]));
        System.out.println("Stand-in server on localhost:" + port + (args.length > 2 ? " (TLS)" : ""));
        while (true) {
            try (Socket socket = listener.accept()) {
                server.serve(socket);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void serve(Socket socket) throws Exception {
        Map<String, String> request = (Map<String, String>) new ObjectInputStream(
                socket.getInputStream()).readObject();
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        String user = request.get("user");
        String cmd = request.get("cmd");
        String client = request.get("client");
        System.out.println(request.get("program") + " " + user + "@" + client + " " + cmd);
        // Client roots are read from clients.properties on every request, so edits to that file
        // take effect at once; a real server keeps client specs in its own database.
        String clientRoot = load("clients.properties").getProperty(String.valueOf(client));
        if (cmd.equals("login")) {
            if (request.get("password").equals(load("users.properties").getProperty(user))) {
                loggedIn.add(user);
            } else {
                out.writeObject(result("FATAL", "Password invalid for user " + user + "."));
            }
        } else if (!cmd.equals("connect") && !loggedIn.contains(user)) {
            // Without a login in this server's lifetime a user has no valid ticket.
            out.writeObject(result("FATAL", "Password invalid or unset for user " + user + "."));
        } else if (cmd.equals("client") && clientRoot != null) {
            out.writeObject(Map.of("root", clientRoot));
        } else if (cmd.equals("sync")) {
            sync(request, clientRoot, out);
        } else if (cmd.equals("reconcile")) {
            reconcile(request, clientRoot, out);
        }
        out.writeObject(null);
        out.flush();
    }

    /**
     * Writes what the client lacks or has at an older revision and removes what the depot no
     * longer holds; the results are sent in order as their transfers end.
     */
    private void sync(Map<String, String> request, String clientRoot, ObjectOutputStream out)
            throws Exception {
        Map<String, byte[]> depot = depot();
        Charset charset = Charset.forName(request.get("charset"));
        // A bypass sync reads and fills a throwaway have list, so the client's stays as it was.
        Map<String, Integer> have = Boolean.parseBoolean(request.get("bypass")) ? new HashMap<>()
                : haves.computeIfAbsent(request.get("client"), k -> new HashMap<>());
        List<Callable<Map<String, Object>>> jobs = new ArrayList<>();
        int transfers = 0;
        long bytes = 0;
        for (String spec : request.get("specs").split("\n")) {
            Pattern pattern = pattern(spec);
            int before = jobs.size();
            boolean matched = false;
            for (String path : depot.keySet()) {
                if (pattern.matcher(path).matches()) {
                    matched = true;
                    int rev = revisions.get(path).size();
                    Integer had = have.put(path, rev);
                    if (had == null || had < rev) {
                        Path local = local(clientRoot, path);
                        byte[] data = render(depot.get(path), charset);
                        Map<String, Object> result = file(path, local, rev,
                                had == null ? "added" : "updated");
                        transfers++;
                        bytes += data.length;
                        jobs.add(() -> {
                            Files.createDirectories(local.getParent());
                            Files.write(local, data);
                            return result;
                        });
                    }
                }
            }
            for (String path : new ArrayList<>(have.keySet())) {
                if (pattern.matcher(path).matches() && !depot.containsKey(path)) {
                    matched = true;
                    Path local = local(clientRoot, path);
                    Map<String, Object> result = file(path, local, have.remove(path), "deleted");
                    jobs.add(() -> {
                        Files.deleteIfExists(local);
                        return result;
                    });
                }
            }
            if (!matched) {
                jobs.add(() -> result("ERROR", spec + " - no such file(s)."));
            } else if (jobs.size() == before) {
                jobs.add(() -> result("INFO", spec + " - file(s) up-to-date."));
            }
        }
        // Only a parallel sync that reaches both of its thresholds uses more than one thread.
        int threads = 1;
        if (request.containsKey("threads") && transfers >= Integer.parseInt(request.get("minimum"))
                && bytes >= Long.parseLong(request.get("minimumSize"))) {
            threads = Integer.parseInt(request.get("threads"));
            threads = threads > 0 ? threads : Runtime.getRuntime().availableProcessors();
        }
        System.out.println("  " + transfers + " transfer(s) on " + threads + " thread(s)");
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        try {
            List<Future<Map<String, Object>>> futures = new ArrayList<>();
            for (Callable<Map<String, Object>> job : jobs) {
                futures.add(pool.submit(job));
            }
            for (Future<Map<String, Object>> future : futures) {
                out.writeObject(future.get());
                out.flush();
            }
        } finally {
            pool.shutdown();
        }
    }

    /** Lists what reconcile would open, comparing the client's root with its have list. */
    private void reconcile(Map<String, String> request, String clientRoot, ObjectOutputStream out)
            throws IOException {
        Charset charset = Charset.forName(request.get("charset"));
        Map<String, Integer> have = haves.getOrDefault(request.get("client"), Map.of());
        boolean add = Boolean.parseBoolean(request.get("add"));
        boolean edit = Boolean.parseBoolean(request.get("edit"));
        boolean delete = Boolean.parseBoolean(request.get("delete"));
        boolean wildcards = Boolean.parseBoolean(request.get("wildcards"));
        Map<String, Path> locals = files(Paths.get(clientRoot));
        for (String spec : request.get("specs").split("\n")) {
            Pattern pattern = pattern(spec);
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map.Entry<String, Path> entry : locals.entrySet()) {
                String name = entry.getKey();
                Path local = entry.getValue();
                // The depot writes @ # % * in names as %40 %23 %25 %2A.
                String path = "//depot/" + name.replace("%", "%25").replace("@", "%40")
                        .replace("#", "%23").replace("*", "%2A");
                Integer had = have.get(path);
                if (!pattern.matcher(path).matches()) {
                    continue;
                } else if (had == null && add) {
                    results.add(path.equals("//depot/" + name)
                            || wildcards
                            ? file(path, local, null, "add")
                            : result("INFO", local + " - can't add file with wildcard characters."));
                } else if (had != null && edit && !Arrays.equals(
                        Files.readAllBytes(local), render(revisions.get(path).get(had - 1).data(), charset))) {
                    results.add(file(path, local, had, "edit"));
                }
            }
            for (Map.Entry<String, Integer> entry : have.entrySet()) {
                Path local = local(clientRoot, entry.getKey());
                if (delete && pattern.matcher(entry.getKey()).matches() && !Files.exists(local)) {
                    results.add(file(entry.getKey(), local, entry.getValue(), "delete"));
                }
            }
            if (results.isEmpty()) {
                results.add(result("INFO", spec + " - no file(s) to reconcile."));
            }
            for (Map<String, Object> result : results) {
                out.writeObject(result);
            }
        }
    }

    /** The depot's files by depot path; a new or changed file gets the next revision and change. */
    private Map<String, byte[]> depot() throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        for (Map.Entry<String, Path> file : files(root.resolve("depot")).entrySet()) {
            String path = "//depot/" + file.getKey();
            byte[] data = Files.readAllBytes(file.getValue());
            List<Rev> revs = revisions.computeIfAbsent(path, k -> new ArrayList<>());
            // Here a new revision appears whenever the file under depot differs from the last
            // content seen, and that is checked only when a sync runs; a real server creates
            // revisions only when changes are submitted.
            if (revs.isEmpty() || !Arrays.equals(data, revs.get(revs.size() - 1).data())) {
                revs.add(new Rev(++lastChange, data));
            }
            files.put(path, data);
        }
        return files;
    }

    /** The files under a folder by their path in it, with / between names, in order. */
    private static Map<String, Path> files(Path folder) throws IOException {
        Map<String, Path> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(folder)) {
            walk.filter(Files::isRegularFile).forEach(
                    file -> files.put(folder.relativize(file).toString().replace('\\', '/'), file));
        }
        return files;
    }

    /** A depot spec as a pattern: "..." spans folders, "*" stays within one. */
    private static Pattern pattern(String spec) {
        return Pattern.compile(Pattern.quote(spec).replace("*", "\\E[^/]*\\Q")
                .replace("...", "\\E.*\\Q"));
    }

    /** Text, content that is valid UTF-8, is written in the client's charset; other bytes as they are. */
    private static byte[] render(byte[] data, Charset charset) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString()
                    .getBytes(charset);
        } catch (CharacterCodingException e) {
            return data;
        }
    }

    private static Path local(String clientRoot, String path) {
        return Paths.get(clientRoot, path.substring("//depot/".length()));
    }

    private Map<String, Object> file(String path, Path local, Integer rev, String action) {
        Map<String, Object> result = result("VALID", null);
        result.put("depotFile", path);
        result.put("clientFile", local.toString());
        result.put("rev", rev);
        result.put("change", rev == null ? null : revisions.get(path).get(rev - 1).change());
        result.put("action", action);
        return result;
    }

    private static Map<String, Object> result(String status, String msg) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        result.put("msg", msg);
        return result;
    }

    private Properties load(String name) throws IOException {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(root.resolve(name))) {
            props.load(reader);
        }
        return props;
    }
}
