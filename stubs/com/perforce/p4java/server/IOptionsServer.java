// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.server;

import com.perforce.p4java.Log;
import com.perforce.p4java.client.IClient;
import com.perforce.p4java.exception.P4JavaException;
import com.perforce.p4java.option.UsageOptions;
import com.perforce.p4java.server.callback.IStreamingCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A connection to the stand-in server (stubs/standin); a class here, as nothing in the project
 * implements it. Each command is one request on a socket of its own: a map of strings goes out,
 * result maps come back until a null.
 */
public class IOptionsServer {
    private final String host;
    private final int port;
    private final boolean ssl;
    private final Properties props;
    private final UsageOptions usageOptions;
    private String userName;
    private String charsetName = Charset.defaultCharset().name();
    private IClient currentClient;

    public IOptionsServer(String host, int port, boolean ssl, Properties props,
            UsageOptions usageOptions) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
        this.props = props;
        this.usageOptions = usageOptions;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Checks that the server answers. */
    public void connect() throws P4JavaException {
        Log.info("Connecting to " + host + ":" + port + (ssl ? " over TLS" : ""));
        exec("connect", new HashMap<>(), null, 0);
    }

    /** Logs the user in; the server then accepts the user's commands without a password. */
    public void login(String password) throws P4JavaException {
        Map<String, String> request = new HashMap<>();
        request.put("password", password);
        exec("login", request, null, 0);
    }

    /** The named client, or null when the server has none of that name. */
    public IClient getClient(String name) throws P4JavaException {
        Map<String, String> request = new HashMap<>();
        request.put("client", name);
        List<Map<String, Object>> found = exec("client", request, null, 0);
        return found.isEmpty() ? null : new IClient(this, name, (String) found.get(0).get("root"));
    }

    public IClient getCurrentClient() {
        return currentClient;
    }

    public void setCurrentClient(IClient client) {
        currentClient = client;
    }

    public String getCharsetName() {
        return charsetName;
    }

    /** Text files are written in this charset; a name that Java doesn't know is refused. */
    public void setCharsetName(String charsetName) {
        this.charsetName = Charset.forName(charsetName).name();
    }

    /** The error message of a failed result, or null for any other result. */
    public String handleErrorStr(Map<String, Object> resultMap) {
        return "ERROR".equals(resultMap.get("status")) ? (String) resultMap.get("msg") : null;
    }

    public void disconnect() {
        Log.info("Disconnected from " + host + ":" + port);
    }

    /**
     * Runs one command on the server. Its results go to the callback as they arrive, in this
     * thread, or without a callback come back as a list.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> exec(String cmd, Map<String, String> request,
            IStreamingCallback callback, int key) throws P4JavaException {
        request.put("cmd", cmd);
        request.put("user", userName);
        request.put("program", usageOptions.getProgramName());
        request.put("charset", charsetName);
        Log.info("Sending " + cmd + " " + request.getOrDefault("specs", ""));
        List<Map<String, Object>> results = new ArrayList<>();
        try (Socket socket = open()) {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(request);
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            if (callback != null) {
                callback.startResults(key);
            }
            Map<String, Object> result;
            while ((result = (Map<String, Object>) in.readObject()) != null) {
                String msg = (String) result.get("msg");
                // FATAL fails the whole command, such as a login that the server refused.
                if ("FATAL".equals(result.get("status"))) {
                    Log.error(msg);
                    throw new P4JavaException(msg);
                } else if (handleErrorStr(result) != null) {
                    Log.error(msg);
                }
                if (callback != null) {
                    callback.handleResult(result, key);
                } else {
                    results.add(result);
                }
            }
            if (callback != null) {
                callback.endResults(key);
            }
        } catch (IOException | GeneralSecurityException | ClassNotFoundException e) {
            Log.exception(e);
            throw new P4JavaException(e);
        }
        return results;
    }

    private Socket open() throws IOException, GeneralSecurityException {
        if (!ssl) {
            return new Socket(host, port);
        }
        // The stand-in server's certificate is self-signed, so every certificate is trusted.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
        String protocols = props.getProperty("secureSocketEnabledProtocols");
        if (protocols != null) {
            socket.setEnabledProtocols(protocols.split(","));
        }
        return socket;
    }
}
