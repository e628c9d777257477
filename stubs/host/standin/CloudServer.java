// Stand-in for the cloud file server (not to be had): a small HTTP server on the loopback address
// doing the real work of the three calls Cloud makes, over one folder: list its files, send one
// by id, and store an uploaded one. Starting it points the app at it (system property cloud.url)
// and lets Retrofit deliver its callbacks on the main thread, as it does on a device.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {
    private static final String PREFIX = "/icloud-war/icloud/test/";
    public final File folder;
    private final HttpServer server;

    public CloudServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
        System.setProperty("cloud.url", "http://127.0.0.1:" + server.getAddress().getPort());
        // Retrofit picks its Android platform, which calls back on the main thread, by this name
        System.setProperty("java.vm.name", "Dalvik");
    }

    public void stop() {
        server.stop(0);
    }

    /** The files on offer, by name; a file's id is its place in this list, from 1. */
    private File[] files() {
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        try {
            switch (path) {
                case "invoke": {
                    JSONArray source = new JSONArray();
                    File[] files = files();
                    for (int i = 0; i < files.length; i++) {
                        source.put(new JSONObject().put("fileName", files[i].getName()).put("sourceId", i + 1));
                    }
                    reply(exchange, "application/json", result(true, "ok").put("data", new JSONObject().put("source", source)).toString().getBytes(StandardCharsets.UTF_8));
                    break;
                }
                case "download": {
                    int id = new JSONObject(new String(body, StandardCharsets.UTF_8)).getInt("sourceId");
                    File[] files = files();
                    if (id < 1 || id > files.length) {
                        reply(exchange, "application/json", result(false, "no file " + id).toString().getBytes(StandardCharsets.UTF_8));
                    } else {
                        reply(exchange, "application/octet-stream", Files.readAllBytes(files[id - 1].toPath()));
                    }
                    break;
                }
                case "upload": {
                    Matcher boundary = Pattern.compile("boundary=(.+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
                    boolean stored = boundary.find() && storeParts(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
                    reply(exchange, "application/json", result(stored, stored ? "ok" : "no file").toString().getBytes(StandardCharsets.UTF_8));
                    break;
                }
                default:
                    exchange.sendResponseHeaders(404, -1);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    /** Stores each multipart part that carries a file name; true if one did. */
    private boolean storeParts(byte[] body, byte[] boundary) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String separator = new String(boundary, StandardCharsets.ISO_8859_1);
        boolean stored = false;
        for (String part : text.split(Pattern.quote(separator))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.length() - 2);
            Files.write(new File(folder, new File(name.group(1)).getName()).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            stored = true;
        }
        return stored;
    }

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("code", success ? "0" : "1").put("message", message).put("success", success).put("uniId", "");
    }

    private static void reply(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
