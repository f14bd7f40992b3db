// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.client;

import com.perforce.p4java.core.file.IFileSpec;
import com.perforce.p4java.exception.P4JavaException;
import com.perforce.p4java.option.client.ParallelSyncOptions;
import com.perforce.p4java.option.client.ReconcileFilesOptions;
import com.perforce.p4java.option.client.SyncOptions;
import com.perforce.p4java.server.IOptionsServer;
import com.perforce.p4java.server.callback.IStreamingCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A client workspace on the server; a class here, as nothing in the project implements it.
 * The server writes and reads the files under its root.
 */
public class IClient {
    private final IOptionsServer server;
    private final String name;
    private final String root;

    public IClient(IOptionsServer server, String name, String root) {
        this.server = server;
        this.name = name;
        this.root = root;
    }

    public String getName() {
        return name;
    }

    public String getRoot() {
        return root;
    }

    public List<IFileSpec> sync(List<IFileSpec> specs, SyncOptions options)
            throws P4JavaException {
        return toSpecs(server.exec("sync", syncRequest(specs, options), null, 0));
    }

    public void sync(List<IFileSpec> specs, SyncOptions options, IStreamingCallback callback,
            int key) throws P4JavaException {
        server.exec("sync", syncRequest(specs, options), callback, key);
    }

    /** Like sync, with the files transferred by several threads when the sync is big enough. */
    public void syncParallel(List<IFileSpec> specs, SyncOptions options,
            IStreamingCallback callback, int key, ParallelSyncOptions parallelOptions)
            throws P4JavaException {
        Map<String, String> request = syncRequest(specs, options);
        request.put("threads", String.valueOf(parallelOptions.getNumberOfThreads()));
        request.put("minimum", String.valueOf(parallelOptions.getMinimum()));
        request.put("minimumSize", String.valueOf(parallelOptions.getMinumumSize()));
        server.exec("sync", request, callback, key);
    }

    public List<IFileSpec> reconcileFiles(List<IFileSpec> specs, ReconcileFilesOptions options)
            throws P4JavaException {
        Map<String, String> request = request(specs);
        request.put("wildcards", String.valueOf(options.isUseWildcards()));
        request.put("add", String.valueOf(options.isOutsideAdd()));
        request.put("edit", String.valueOf(options.isOutsideEdit()));
        request.put("delete", String.valueOf(options.isRemoved()));
        return toSpecs(server.exec("reconcile", request, null, 0));
    }

    private Map<String, String> syncRequest(List<IFileSpec> specs, SyncOptions options) {
        Map<String, String> request = request(specs);
        request.put("bypass", String.valueOf(options.isServerBypass()));
        return request;
    }

    private Map<String, String> request(List<IFileSpec> specs) {
        Map<String, String> request = new HashMap<>();
        request.put("client", name);
        request.put("specs", specs.stream().map(IFileSpec::getOriginalPathString)
                .collect(Collectors.joining("\n")));
        return request;
    }

    private static List<IFileSpec> toSpecs(List<Map<String, Object>> results) {
        return results.stream().map(IFileSpec::new).collect(Collectors.toList());
    }
}
