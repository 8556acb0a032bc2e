// Stand-in for the shows feed server (https://shows-feed.example), which can't be had here.
// Serves the files under DIR by request path over TLS, with a fresh self-signed certificate for
// shows-feed.example. The app reaches it through https.proxyHost/https.proxyPort: PORT answers the proxy's
// CONNECT and tunnels the TLS stream to the server, so the app's URLs stay as written. A missing file is a 404.
// Start: java stubs/feed-server/FeedServer.java DIR PORT
// It prints "Serving DIR on port PORT, certificate in KEYSTORE" (PKCS12, password "changeit"), for a client to trust.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        File keystore = Files.createTempDirectory("feed-server").resolve("feed.p12").toFile();
        keystore.getParentFile().deleteOnExit();
        keystore.deleteOnExit();
        char[] password = "changeit".toCharArray();
        if (new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "feed",
                "-keyalg", "RSA", "-dname", "CN=shows-feed.example", "-ext", "SAN=dns:shows-feed.example",
                "-validity", "30", "-keystore", keystore.getPath(), "-storepass", "changeit")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0)
            throw new IOException("keytool failed");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keystore, password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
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

        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Serving " + dir + " on port " + proxy.getLocalPort() + ", certificate in " + keystore);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress())).start();
        }
    }

    /** Answers the CONNECT request on client, then copies bytes both ways between client and the server. */
    static void tunnel(Socket client, InetSocketAddress server) {
        try (client; Socket upstream = new Socket(server.getAddress(), server.getPort())) {
            InputStream in = client.getInputStream();
            for (int ends = 0; ends < 4; ) { // the request's head ends with a blank line
                int b = in.read();
                if (b < 0) return;
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            Thread back = new Thread(() -> {
                try {
                    upstream.getInputStream().transferTo(client.getOutputStream());
                    client.shutdownOutput();
                } catch (IOException e) {
                    // the client has gone
                }
            });
            back.start();
            in.transferTo(upstream.getOutputStream());
            upstream.shutdownOutput();
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client or the server has gone
        }
    }
}
