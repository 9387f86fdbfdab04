// Stand-in for the template server (http://videostatus.example/, which can't be had): it serves
// the catalogue folder beside it on 127.0.0.1. The app reaches it through the JVM's proxy settings,
// so the URL in the code stays.
//   POST /getvideostatusfortest.php  package=<p>  ->  {"data":{"posts":[{"file_name":"http://<Host>/<p>/<name>.mp4"}, ...]}}
//        for the .mp4 files directly in <catalogue>/<p>/, sorted by name
//   GET  /<path>  ->  the catalogue's file, with its Content-Length; anything else is 404
package templateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class TemplateServer {
    public static final Path CATALOGUE = new File("stubs/server/catalogue").getAbsoluteFile().toPath();

    private final HttpServer server;
    private final Path catalogue;

    private TemplateServer(Path catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server and points the JVM's proxy settings at it.
     */
    public static TemplateServer start(Path catalogue) throws IOException {
        TemplateServer templateServer = new TemplateServer(catalogue);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(templateServer.server.getAddress().getPort()));
        return templateServer;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/getvideostatusfortest.php")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, posts(exchange.getRequestHeaders().getFirst("Host"), field(form, "package")));
            return;
        }
        Path file = catalogue.resolve(path.substring(1)).normalize();
        if (exchange.getRequestMethod().equals("GET") && file.startsWith(catalogue) && Files.isRegularFile(file)) {
            reply(exchange, 200, Files.readAllBytes(file));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private byte[] posts(String host, String packageName) {
        StringBuilder json = new StringBuilder("{\"data\":{\"posts\":[");
        File[] files = catalogue.resolve(packageName).toFile().listFiles();
        if (files != null) {
            Arrays.sort(files);
            String separator = "";
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    json.append(separator).append("{\"file_name\":\"http://").append(host).append('/')
                            .append(packageName).append('/').append(file.getName()).append("\"}");
                    separator = ",";
                }
            }
        }
        return json.append("]}}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
