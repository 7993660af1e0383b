import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's content server (not served here): a plain HTTP server on loopback that
 * answers from the files under a content folder (default stubs/content). A request path names a
 * file under that folder: the four form POSTs of app.dialog.TattooApiService
 * (/StylishFontsTattooDesigner/*.php, which must carry the form field "tag") get the JSON list
 * kept in the file of that name, and a GET gets the file itself (images, data.qc, ...). In the
 * lists, "{base}" stands for this server's own address, so the URLs they name lead back here.
 *
 * Run: java stubs/server/ContentServer.java [port] [content folder]   (port 0: any free port)
 * Then point the app at it with the system property content.server=http://127.0.0.1:PORT.
 * In-process (tests): ContentServer.start(0, new File("stubs/content")).
 */
public class ContentServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        HttpServer server = start(port, root);
        System.out.println("content server: " + address(server) + " serving " + root.getAbsolutePath());
    }

    /** The address to give as content.server, such as http://127.0.0.1:8080. */
    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, root, address(server)));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File root, String base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path).getCanonicalFile();
        byte[] body;
        int status = 200;
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            status = 404;
            body = ("no file for " + path).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".php")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!exchange.getRequestMethod().equals("POST") || !hasField(form, "tag")) {
                status = 400;
                body = "expected a form POST with the field tag".getBytes(StandardCharsets.UTF_8);
            } else {
                String list = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                body = list.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } else {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean hasField(String form, String name) {
        for (String pair : form.split("&")) {
            if (URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8).equals(name)) {
                return true;
            }
        }
        return false;
    }
}
