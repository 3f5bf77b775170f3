// The replacement server: stands in for the app's remote services (config, section fronts, articles,
// search, e-newspaper data) by serving the files of one folder on 127.0.0.1. It holds no data itself.
package replacement.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves GET/HEAD of /a/b.json from folder/a/b.json (the query is ignored), with a content type
 * from the file extension; a POST (the e-newspaper's latest-editions query) gets the file too, its
 * body unread; anything else is 404. Usage: {@code FileServer <folder> [port]} (port 0 or
 * none = any free port); it prints the bound port.
 */
public final class FileServer {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("json", "application/json; charset=utf-8");
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("xml", "application/xml; charset=utf-8");
        TYPES.put("txt", "text/plain; charset=utf-8");
        TYPES.put("js", "application/javascript; charset=utf-8");
        TYPES.put("css", "text/css; charset=utf-8");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("webp", "image/webp");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("zip", "application/zip");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("mp4", "video/mp4");
    }

    private HttpServer server;
    private Path root;

    /** Starts serving folder on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(File folder, int port) throws IOException {
        root = folder.getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
            if (!(method.equals("GET") || method.equals("HEAD") || method.equals("POST")) || !file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getFileName().toString();
            String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            byte[] body = Files.readAllBytes(file);
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: FileServer <folder> [port]");
            System.exit(2);
        }
        int port = new FileServer().start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(port);
    }
}
