// Stand-in for the game's server, the SDK's backend (login types, auth, notices, binding,
// prices, pay notices, IP and version checks), which is not rebuilt here. A plain HTTP server
// on this machine: it listens where the settings file's URLs point, answers each path with the
// text that answers.properties beside it gives (${server} there stands for its own address),
// serves the files of files/ (an APK, an image) under /files/, keeps every request it got for a
// test to read, and takes other answers from a test.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final String DIR = "stubs/server/";
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static String address;

    /** One request as the server got it: query and form parameters together. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** Starts the server once, on the host and port of the settings' auth_url. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(load("src/main/assets/developer_config.properties").getProperty("auth_url"));
        address = "http://" + uri.getHost() + ":" + uri.getPort();
        Properties data = load(DIR + "answers.properties");
        for (String path : data.stringPropertyNames()) {
            answer(path, data.getProperty(path));
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Answers the path with this text from now on. */
    public static void answer(String path, String body) {
        answers.put(path, body.replace("${server}", address));
    }

    /** The requests the server got for the path, oldest first. */
    public static List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public static List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        requests.add(new Request(exchange.getRequestMethod(), path, params));

        Path file = Paths.get(DIR + path.substring(1));
        String answer = answers.get(path);
        byte[] body;
        int status = 200;
        if (path.startsWith("/files/") && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else if (answer != null) {
            body = answer.getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }
}
