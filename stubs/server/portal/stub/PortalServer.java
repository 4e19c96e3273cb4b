/*
 * Stand-in for the portal's web service, which can't be had. A small working replacement written from
 * the requests the app makes (../shared/ENDPOINTS.md): HTTPS on 443 for the made-up hosts and HTTP on 81
 * for the chat server setting. It answers from its own data (stubs/data/*.json,
 * one JSON array a table) and what the app sends changes what later requests return.
 * The hosts file stubs/hosts maps every host to this machine; stubs/portal.p12 holds its certificate.
 */
package portal.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {

    /**
     * One endpoint: returns a String, a byte[] (raw bytes) or a JSONArray (sent on one line); null when the
     * request is not of its form, so that the next handler of the same path is asked (none left: 404).
     */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> form;

        Request(String host, String path, Map<String, String> form) {
            this.host = host;
            this.path = path;
            this.form = form;
        }

        /** The form value, or "" when it was not sent. */
        public String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }
    }

    static final File HOME = new File(System.getProperty("portal.stub.home", "stubs"));
    private static final Map<String, List<Handler>> ROUTES = new HashMap<>();
    private static final Map<String, JSONArray> TABLES = new HashMap<>();

    private PortalServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("portal.stub.started") != null) {
            return;
        }
        File[] files = new File(HOME, "data").listFiles();
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".json")) {
                TABLES.put(name.substring(0, name.length() - 5),
                        new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
        }
        Endpoints.register();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "portal.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK builds its TLS tables once per JVM; under Robolectric, Conscrypt comes first among the
        // providers and can't give the JDK its elliptic-curve parameters, so build them without it.
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            if (provider.getName().startsWith("Conscrypt")) {
                Security.removeProvider(provider.getName());
            }
        }
        ssl.createSSLEngine();
        for (int i = 0; i < providers.length; i++) {
            if (Security.getProvider(providers[i].getName()) == null) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https);
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 50));
        System.setProperty("portal.stub.started", "true");
    }

    private static void serve(HttpServer server) {
        server.createContext("/", PortalServer::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "portal-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Registers a handler for a path such as "/AppTask/loginPatient.php"; a path may have several. */
    public static void route(String path, Handler handler) {
        ROUTES.computeIfAbsent(path, p -> new ArrayList<>()).add(handler);
    }

    private static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Object reply = null;
            if (path.startsWith("/apppics/")) {
                reply = picture(path.substring("/apppics/".length()));
            } else {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                Request request = new Request(host, path, parseForm(body));
                synchronized (TABLES) {
                    for (Handler handler : ROUTES.getOrDefault(path, new ArrayList<>())) {
                        if (reply == null) {
                            reply = handler.handle(request);
                        }
                    }
                }
            }
            byte[] out = reply == null ? new byte[0]
                    : reply instanceof byte[] ? (byte[]) reply
                    : reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(reply == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The placeholder picture stubs/apppics/NAME, or null when there is none. */
    public static byte[] picture(String name) throws Exception {
        File file = new File(new File(HOME, "apppics"), new File(name).getName());
        return name.isEmpty() || !file.isFile() ? null : Files.readAllBytes(file.toPath());
    }

    /** The rows of a table (created empty when it is new). */
    public static JSONArray table(String name) {
        JSONArray rows = TABLES.get(name);
        if (rows == null) {
            rows = new JSONArray();
            TABLES.put(name, rows);
        }
        return rows;
    }

    /** The rows of a table whose key equals value (case-sensitive, as strings). */
    public static List<JSONObject> where(String name, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value.equals(row.optString(key))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row of a table whose key equals value, or null. */
    public static JSONObject find(String name, String key, String value) {
        List<JSONObject> found = where(name, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the given row from its table. */
    public static void remove(String name, JSONObject row) {
        JSONArray rows = table(name);
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.opt(i) == row) {
                rows.remove(i);
            }
        }
    }

    /** The next free number for a table's numeric id column. */
    public static int nextId(String name, String key) {
        int max = 0;
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.optJSONObject(i).optInt(key));
        }
        return max + 1;
    }

    /** A JSON array holding the named keys of each row, in the given order. */
    public static JSONArray select(List<JSONObject> rows, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject o = new JSONObject();
            for (String key : keys) {
                o.put(key, row.opt(key) == null ? "" : row.opt(key));
            }
            out.put(o);
        }
        return out;
    }

    /** All rows of a table as a list. */
    public static List<JSONObject> rows(String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = table(name);
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.optJSONObject(i));
        }
        return out;
    }
}
