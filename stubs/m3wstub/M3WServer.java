package m3wstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the M3W servers, which can't be had here; on 127.0.0.1 only.
 * <ul>
 * <li>The web server on port 443 (HTTPS, its certificate for auth.example and launcher.example in
 * stubs/m3w-stub.p12, signed by the stand-in CA whose certificate the launcher ships): a POST to
 * /api/auth/user/login signs in (a plain sign-in stand-in: any body) and answers 200 with a new
 * session cookie; a GET serves the file under ROOT/www at its path, only to a request that carries
 * a cookie the sign-in issued (403 otherwise).</li>
 * <li>The SFTP server on port 22 (Apache MINA SSHD): its host key in stubs/m3w-stub-hostkey, which
 * the launcher's known_hosts names for sftp.example; password login with the launcher's user and
 * password; its root is ROOT/sftp, which holds gamelogs/ and fwlogs/.</li>
 * </ul>
 * Run: java -Djdk.net.hosts.file=stubs/hosts m3wstub.M3WServer ROOT
 */
public class M3WServer {

    public static final String SFTP_USER = "SFTP_USER";
    public static final String SFTP_PASSWORD = "SFTP_PASSWORD";
    private static final char[] KEYSTORE_PASSWORD = "m3wstub".toCharArray();

    private final Path www;
    private final Path sftp;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpsServer https;
    private SshServer sshd;

    public M3WServer(Path root) throws IOException {
        www = root.resolve("www");
        sftp = root.resolve("sftp");
        Files.createDirectories(www);
        Files.createDirectories(sftp.resolve("gamelogs"));
        Files.createDirectories(sftp.resolve("fwlogs"));
    }

    public void start(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(22);
        sshd.setKeyPairProvider(new FileKeyPairProvider(keystore.resolveSibling("m3w-stub-hostkey")));
        sshd.setPasswordAuthenticator((user, password, session) -> SFTP_USER.equals(user) && SFTP_PASSWORD.equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftp));
        sshd.start();
    }

    public void stop() throws IOException {
        https.stop(0);
        sshd.stop(true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 404;
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/auth/user/login")) {
            exchange.getRequestBody().readAllBytes();
            String session = "M3WSESSION=" + UUID.randomUUID();
            sessions.add(session);
            exchange.getResponseHeaders().add("Set-Cookie", session + "; Path=/; Secure");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            body = "{\"status\":\"ok\"}".getBytes("UTF-8");
            status = 200;
        } else if (exchange.getRequestMethod().equals("GET")) {
            Path file = www.resolve(path.substring(1)).normalize();
            if (!signedIn(exchange.getRequestHeaders().getFirst("Cookie"))) {
                status = 403;
            } else if (file.startsWith(www) && Files.isRegularFile(file)) {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                body = Files.readAllBytes(file);
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private boolean signedIn(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                if (sessions.contains(cookie.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void main(String[] args) throws Exception {
        M3WServer server = new M3WServer(Paths.get(args[0]));
        server.start(Paths.get(args.length > 1 ? args[1] : "stubs/m3w-stub.p12"));
        System.out.println("M3W stand-in: HTTPS on 127.0.0.1:443, SFTP on 127.0.0.1:22, serving " + args[0]);
    }
}
