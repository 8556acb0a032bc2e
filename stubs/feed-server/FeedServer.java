// Stand-in for the shows feed server (http://shows-feed.example), which can't be had here.
// Serves the files under DIR by request path: a proxied GET carries the absolute URI and is answered by
// its path, so the app reaches it through http.proxyHost/http.proxyPort. A missing file is a 404.
// Start: java stubs/feed-server/FeedServer.java DIR PORT
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + dir + " on port " + server.getAddress().getPort());
    }
}
