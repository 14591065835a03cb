// Stand-in for the game's public skin profile service and for image hosts, used by the tests.
package dev.teltanix.plushies.skin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The game's skin profile service, and image hosts, for tests: HTTPS on 127.0.0.1 with a key pair
 * made by keytool at test time, trusted by this JVM. Start it before the server whose downloads use it.
 */
public final class ProfileService {
    private static ProfileService instance;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String base;

    public static synchronized ProfileService start() throws Exception {
        if (instance == null) instance = new ProfileService();
        return instance;
    }

    private ProfileService() throws Exception {
        Path keys = Files.createTempDirectory("plush-tls").resolve("local.p12");
        var keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "local", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "plushies")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        char[] password = "plushies".toCharArray();
        KeyStore store = KeyStore.getInstance(keys.toFile(), password);
        var keyManagers = KeyManagerFactory.getInstance("PKIX");
        keyManagers.init(store, password);
        var trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        var server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SkinDownloader.SERVICE_PROPERTY, base);
        // One download first, so the slow first TLS handshake of this JVM does not eat into a test's 2 s rate limit.
        try (var downloader = new SkinDownloader()) {
            downloader.importSkin(file("/warm.png", skin(0)));
        }
    }

    /** Serves the bytes at the path; returns their URL. */
    public String file(String path, byte[] body) {
        files.put(path, body);
        return base + path;
    }

    /** A Java profile of that name whose skin is the PNG, with the slim model or not. */
    public void player(String name, byte[] png, boolean slim) {
        String id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        file("/users/profiles/minecraft/" + name, utf8("{\"id\":\"" + id + "\"}"));
        String textures = "{\"textures\":{\"SKIN\":{\"url\":\"" + file("/skins/" + id + ".png", png) + "\""
                + (slim ? ",\"metadata\":{\"model\":\"slim\"}" : "") + "}}}";
        file("/session/minecraft/profile/" + id, utf8("{\"id\":\"" + id + "\",\"properties\":[{\"name\":\"textures\",\"value\":\""
                + Base64.getEncoder().encodeToString(utf8(textures)) + "\"}]}"));
    }

    /** A 64x64 skin PNG of one opaque colour (so its arms read as classic). */
    public static byte[] skin(int argb) throws IOException {
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, argb);
        return SkinImage.painted(pixels);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
