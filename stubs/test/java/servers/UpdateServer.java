/*
 * Stands in for the app's update server, which is not part of the project: DBUpdateTLE downloads
 * http://updates.example/SkyViewUpdateFiles/.../tle.txt from it. A run maps updates.example to this machine
 * (the JVM setting jdk.net.hosts.file, see pom.xml) and starts this small HTTP server on port 80; it serves
 * the files under updates/ on the test class path by their path (GET and HEAD), and answers 404 for others.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class UpdateServer {

    public static final int PORT = 80;

    private static HttpServer server;

    private UpdateServer() {}

    /** Starts the server, unless it runs already. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", UpdateServer::serve);
        server.start();
    }

    /** Stops the server: the update host then refuses connections. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = UpdateServer.class.getClassLoader()
                .getResourceAsStream("updates" + exchange.getRequestURI().getPath())) {
            reply(exchange, in == null ? null : in.readAllBytes());
        }
    }

    /** Answers with the body (headers only to HEAD), or 404 when there is none. */
    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
