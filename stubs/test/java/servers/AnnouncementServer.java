/*
 * Stands in for the app's announcement server, which is not part of the project: AnnouncementManifestDownloader
 * fetches the manifest from the URL in R.string.debug_announcement_manifest (this machine) and the images the
 * manifest names. This small HTTP server serves what is published to it, each file signed as the app verifies
 * it: a 128-byte SHA1withRSA signature made with the test key announcements/test-key.der (its certificate ships
 * as the app's raw resource announcement_certificate), then the content. GET and HEAD; 404 for other paths.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AnnouncementServer {

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static URI manifest;

    private AnnouncementServer() {}

    /** Serves on the host and port of the app's manifest URL, with nothing published yet. */
    public static synchronized void start(String manifestUrl) throws IOException {
        stop();
        manifest = URI.create(manifestUrl);
        server = HttpServer.create(new InetSocketAddress(manifest.getHost(), manifest.getPort()), 0);
        server.createContext("/", AnnouncementServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        files.clear();
    }

    /** The server's address, under which the manifest names its images. */
    public static String base() {
        return manifest.getScheme() + "://" + manifest.getAuthority();
    }

    /** Publishes the content at the path, signed now. */
    public static void publish(String path, byte[] content) throws GeneralSecurityException, IOException {
        byte[] signed = new byte[128 + content.length];
        System.arraycopy(sign(content), 0, signed, 0, 128);
        System.arraycopy(content, 0, signed, 128, content.length);
        files.put(path, signed);
    }

    /** Publishes a manifest at the app's manifest path; {server} in it stands for base(). */
    public static void publishManifest(String json) throws GeneralSecurityException, IOException {
        publish(manifest.getPath(), json.replace("{server}", base()).getBytes(StandardCharsets.UTF_8));
    }

    /** Publishes the sample manifest and its image from announcements/ on the class path. */
    public static void publishSample() throws GeneralSecurityException, IOException {
        publishManifest(new String(resource("announcements/manifest.json"), StandardCharsets.UTF_8));
        publish("/announcements/welcome.png", resource("announcements/welcome.png"));
    }

    /** Changes a published file's last byte and keeps its signature, as a tampered file would be. */
    public static void tamper(String path) {
        byte[] signed = files.get(path);
        signed[signed.length - 1] ^= 1;
    }

    public static String manifestPath() {
        return manifest.getPath();
    }

    private static byte[] sign(byte[] content) throws GeneralSecurityException, IOException {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(resource("announcements/test-key.der")));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(content);
        return signature.sign();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AnnouncementServer.class.getClassLoader().getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        UpdateServer.reply(exchange, files.get(exchange.getRequestURI().getPath()));
    }
}
