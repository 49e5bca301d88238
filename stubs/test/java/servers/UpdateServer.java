/*
 * Stands in for the app's update server, which is not part of the project: DBUpdateTLE downloads
 * https://updates.example/SkyViewUpdateFiles/.../tle.txt from it. A run maps updates.example to this machine
 * (the JVM setting jdk.net.hosts.file, see pom.xml) and starts this small HTTPS server on port 443, whose
 * certificate for updates.example is in updates.p12 (the test JVM's trust store, see pom.xml); it serves
 * the files under updates/ on the test class path by their path (GET and HEAD), and answers 404 for others;
 * it can also drop the connection halfway through a file.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {

    public static final int PORT = 443;

    private static HttpServer server;

    /** When set, a GET is answered with the first half of the file, then the connection drops. */
    public static volatile boolean dropMidway;

    private UpdateServer() {}

    /** Starts the server, unless it runs already. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "updates".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = UpdateServer.class.getClassLoader().getResourceAsStream("updates.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // a thread for each exchange: the app's HEAD connection stays open without a request
        https.setExecutor(Executors.newCachedThreadPool());
        server = https;
        server.createContext("/", UpdateServer::serve);
        server.start();
    }

    /** Stops the server: the update host then refuses connections. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        dropMidway = false;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try (InputStream in = UpdateServer.class.getClassLoader()
                .getResourceAsStream("updates" + exchange.getRequestURI().getPath())) {
            byte[] body = in == null ? null : in.readAllBytes();
            if (dropMidway && body != null && "GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                // the server closes the connection without ending the chunked body
                throw new IOException("connection dropped");
            }
            reply(exchange, body);
        }
    }

    /** Answers with the body (headers only to HEAD), or 404 when there is none. */
    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
        } else {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
