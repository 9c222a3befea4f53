/*
 * Stand-in for the app's web message server, which can't be had here: a small HTTP server for
 * runs and tests on this machine. On 127.0.0.1 and the given port it answers a GET for
 * /decim8/messageAndroid.php (the path in MessageCenter's address) with the text of the given
 * file, read anew for each request and sent as UTF-8. Any other path gets 404.
 *
 * Start: java stubs/MessageServer.java PORT MESSAGE_FILE
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MessageServer {
    static final String PATH = "/decim8/messageAndroid.php";

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path messageFile = Paths.get(args[1]);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(messageFile);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + messageFile + " at http://127.0.0.1:" + port + PATH);
    }
}
