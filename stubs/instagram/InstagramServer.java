/*
 * Stand-in for Instagram's web server, which can't be reached here. It answers the app's requests
 * from a folder of media files: GET /p/<code>/?__a=1 describes the post <code> as JSON, and
 * GET /media/<file> serves the file itself. <code>.jpg is a photo post, <code>.mp4 a video post
 * and a folder <code>/ a sidecar post whose children are its files in name order; any other code
 * answers 404. It listens with HTTPS on 127.0.0.1:443 with the self-signed key for
 * www.instagram.com that the build makes (target/server.jks).
 */
package instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InstagramServer {
    private static final String HOST = "https://www.instagram.com";

    private final File mediaFolder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer server;

    public InstagramServer(File mediaFolder) {
        this.mediaFolder = mediaFolder;
    }

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("instagram.keystore", "target/server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths (with their query) of every request answered so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            if (path.startsWith("/media/")) {
                File file = new File(mediaFolder, path.substring("/media/".length()));
                if (!file.exists()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg",
                            Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String[] parts = path.split("/");
            JSONObject media = parts.length == 3 && parts[1].equals("p") ? describe(parts[2]) : null;
            if (media == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject body = new JSONObject().put("graphql", new JSONObject().put("shortcode_media", media));
                send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The post's shortcode_media, or null when the folder holds no such post. */
    private JSONObject describe(String code) throws IOException, JSONException {
        File sidecar = new File(mediaFolder, code);
        if (sidecar.isDirectory()) {
            String[] names = sidecar.list();
            Arrays.sort(names);
            JSONArray edges = new JSONArray();
            for (String name : names) {
                edges.put(new JSONObject().put("node", node(code + "/" + name)));
            }
            return new JSONObject().put("__typename", "GraphSidecar")
                    .put("edge_sidecar_to_children", new JSONObject().put("edges", edges));
        }
        for (String name : new String[]{code + ".jpg", code + ".mp4"}) {
            File file = new File(mediaFolder, name);
            if (file.exists()) {
                // Reading the file first makes a file that can't be read a server error.
                Files.readAllBytes(file.toPath());
                return node(name);
            }
        }
        return null;
    }

    private static JSONObject node(String name) throws JSONException {
        boolean video = name.endsWith(".mp4");
        return new JSONObject().put("__typename", video ? "GraphVideo" : "GraphImage")
                .put("is_video", video)
                .put(video ? "video_url" : "display_url", HOST + "/media/" + name);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
