/*
 * Stand-in for the crash SDK's server, which cannot be had: a small HTTP server on 127.0.0.1 that
 * takes the SDK's multipart POSTs. /device/uuid issues a uuid made from the device's fields,
 * /app/init answers the feature bits the server was started with (103 for a switched-off app id),
 * /crash/report keeps each upload's files and fields in a folder of its own, /crash/trace counts
 * crashes by type.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInCrashServer {
    private final HttpServer server;
    private final int msw;
    private final File folder;
    private final Set<String> switchedOff = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> traces = new ConcurrentHashMap<>();
    private final List<File> reports = new ArrayList<>();

    private StandInCrashServer(int port, int msw, File folder) throws IOException {
        this.msw = msw;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 for any free one), answering init with the feature bits msw. */
    public static StandInCrashServer start(int port, int msw, File folder) throws IOException {
        return new StandInCrashServer(port, msw, folder);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on, init for this app id answers 103: the SDK is off for it. */
    public void switchOff(String appId) {
        switchedOff.add(appId);
    }

    /** The folders of the uploads taken so far, oldest first: each holds fields.properties and the files. */
    public synchronized List<File> reports() {
        return new ArrayList<>(reports);
    }

    public int traceCount(int crashType) {
        return traces.getOrDefault(String.valueOf(crashType), 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            parseMultipart(exchange, fields, files, fileNames);
            String answer;
            switch (exchange.getRequestURI().getPath()) {
                case "/device/uuid":
                    answer = ok("{\"uuid\":\"" + UUID.nameUUIDFromBytes((fields.get("packageName") + "/"
                            + fields.get("androidId")).getBytes(StandardCharsets.UTF_8)) + "\"}");
                    break;
                case "/app/init":
                    answer = switchedOff.contains(fields.get("appId"))
                            ? "{\"code\":103,\"msg\":\"switched off for " + fields.get("appId") + "\"}"
                            : ok("{\"msw\":" + msw + "}");
                    break;
                case "/crash/report":
                    answer = files.containsKey("dump")
                            ? ok("{\"id\":" + keep(fields, files, fileNames) + "}")
                            : "{\"code\":1,\"msg\":\"no dump\"}";
                    break;
                case "/crash/trace":
                    int count = traces.merge(String.valueOf(fields.get("crashType")), 1, Integer::sum);
                    answer = ok("{\"count\":" + count + "}");
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    return;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private synchronized int keep(Map<String, String> fields, Map<String, byte[]> files,
                                  Map<String, String> fileNames) throws IOException {
        File dir = new File(folder, String.valueOf(reports.size() + 1));
        if (!dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        Properties properties = new Properties();
        properties.putAll(fields);
        for (Map.Entry<String, String> name : fileNames.entrySet()) {
            properties.put(name.getKey() + ".file", name.getValue());
            Files.write(new File(dir, name.getValue()).toPath(), files.get(name.getKey()));
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "fields.properties"))) {
            properties.store(out, null);
        }
        reports.add(dir);
        return reports.size();
    }

    /** Splits a multipart/form-data body into its fields and files. */
    private static void parseMultipart(HttpExchange exchange, Map<String, String> fields,
                                       Map<String, byte[]> files, Map<String, String> fileNames)
            throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (at < 0) {
            return;
        }
        byte[] boundary = ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                files.put(name, content);
                fileNames.put(name, new File(fileName).getName());
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        return at < 0 ? null : headers.substring(at + marker.length(), headers.indexOf('"', at + marker.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
