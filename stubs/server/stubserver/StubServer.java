// Stand-in for the servers the app talks to, which can't be had: one small HTTP proxy on 127.0.0.1
// that answers as every origin itself (plain http and https through CONNECT), routing by host and path.
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Tests call {@link #start()} (in a @Before of each test class): the first call in a class loader binds a
 * free port on 127.0.0.1 and installs the routes; every call points the JVM's proxy properties at
 * this server and makes the JVM trust its certificate. Hosts stay as the app writes them.
 */
public final class StubServer {

    /** Names in the server certificate: the https hosts of the code. */
    static final String[] TLS_HOSTS = {"login.example", "login-pre.example", "captcha.example", "sso.example",
            "common.example", "sms.example", "kd.example", "kd-test.example", "law.example", "loc.example",
            "gateway.example", "msggate.example"};
    private static final String STORE_PASSWORD = "stubserver";
    private static StubServer sInstance;

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final ServerSocket mSocket;
    private final SSLSocketFactory mTls;
    private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();
    private volatile Request mLastRequest;
    private final Passport mPassport;
    private final Sso mSso;
    private final Gateway mGateway;
    private final PushGate mPush;

    private StubServer() throws Exception {
        mTls = serverTls(keyStore());
        mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Data data = Data.load();
        mPassport = new Passport(this, data);
        mSso = new Sso(this, data);
        mGateway = new Gateway(this, data, mPassport, mSso);
        mPush = new PushGate(this, mGateway);
        Thread accept = new Thread(this::accept, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized StubServer start() {
        try {
            if (sInstance == null) {
                sInstance = new StubServer();
                System.out.println("[stub-server] listening on 127.0.0.1:" + sInstance.port());
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        String port = String.valueOf(sInstance.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        return sInstance;
    }

    public int port() {
        return mSocket.getLocalPort();
    }

    public Passport passport() {
        return mPassport;
    }

    public Sso sso() {
        return mSso;
    }

    /** Also the debug login, the city lookup, the APK and the avatars. */
    public Gateway gateway() {
        return mGateway;
    }

    public PushGate push() {
        return mPush;
    }

    /** The last request that arrived, for a test to look at. */
    public Request lastRequest() {
        return mLastRequest;
    }

    /** Routes requests for host ("name" or "name:port" for a port that is not the scheme's default) and path. */
    public void route(String host, String path, Handler handler) {
        mRoutes.put(host + path, handler);
    }

    // -- certificate ---------------------------------------------------------------------------

    /**
     * The server's key, made once per JVM with the JDK's keytool in target/stubserver/; a trust
     * store holding its certificate becomes the JVM's javax.net.ssl.trustStore (read when the
     * first TLS context is made, so this has to come before any TLS use).
     */
    private static KeyStore keyStore() throws Exception {
        String existing = System.getProperty("stubserver.keystore");
        File keys = existing != null ? new File(existing) : null;
        if (keys == null || !keys.isFile()) {
            File dir = new File("target", "stubserver").getAbsoluteFile();
            dir.mkdirs();
            keys = new File(dir, "server-" + ProcessHandle.current().pid() + ".p12");
            keys.delete();
            StringBuilder san = new StringBuilder("SAN=dns:*.example");
            for (String host : TLS_HOSTS) {
                san.append(",dns:").append(host);
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub-server.example", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            keys.deleteOnExit();
            System.setProperty("stubserver.keystore", keys.getPath());
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        File trust = new File(keys.getParentFile(), keys.getName().replace("server-", "trust-"));
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", store.getCertificate("stub"));
        try (OutputStream out = new FileOutputStream(trust)) {
            trusted.store(out, STORE_PASSWORD.toCharArray());
        }
        trust.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return store;
    }

    private static SSLSocketFactory serverTls(KeyStore keys) throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, STORE_PASSWORD.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, next to which the JDK's
        // own TLS fails (its EC set-up meets Conscrypt's EC parameters).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    // -- HTTP ----------------------------------------------------------------------------------

    private void accept() {
        while (true) {
            try {
                final Socket socket = mSocket.accept();
                Thread worker = new Thread(() -> {
                    try (Socket s = socket) {
                        s.setSoTimeout(30000);
                        serve(s, null);
                    } catch (Exception e) {
                        System.out.println("[stub-server] " + e);
                    }
                }, "stub-server-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection ("Connection: close"); tunnelHost is set inside a CONNECT tunnel. */
    private void serve(Socket socket, String tunnelHost) throws Exception {
        InputStream in = socket.getInputStream();
        String[] line = readLine(in).split(" ");
        if (line.length < 3) {
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
        }
        if ("CONNECT".equals(line[0])) {
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            socket.getOutputStream().flush();
            String host = hostKey("//" + line[1], 443);
            SSLSocket tls = (SSLSocket) mTls.createSocket(socket, host, socket.getPort(), true);
            tls.setUseClientMode(false);
            try (SSLSocket s = tls) {
                serve(s, host);
            }
            return;
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        Response response;
        try {
            URI uri = new URI(line[1]);
            String host = uri.getHost() != null ? hostKey(line[1], "https".equals(uri.getScheme()) ? 443 : 80)
                    : tunnelHost != null ? tunnelHost : headers.get("host");
            Request request = new Request(host, uri.getRawPath(), uri.getRawQuery(), headers, body, tunnelHost != null);
            mLastRequest = request;
            Handler handler = mRoutes.get(host + request.path);
            response = handler == null ? Response.text(404, "no route for " + host + request.path) : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.text(500, String.valueOf(e));
        }
        OutputStream out = socket.getOutputStream();
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status)
                .append(response.status < 300 ? " OK" : response.status == 404 ? " Not Found" : " Error").append("\r\n");
        // A handler may announce more than it sends (a download cut short).
        response.headers.putIfAbsent("Content-Length", String.valueOf(response.body.length));
        response.headers.put("Connection", "close");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }

    /** "name" for the scheme's default port, else "name:port". */
    private static String hostKey(String uri, int defaultPort) {
        URI parsed = URI.create(uri);
        int port = parsed.getPort();
        return parsed.getHost() + (port == -1 || port == defaultPort ? "" : ":" + port);
    }

    /** Reads one header line byte by byte, so nothing past the header is consumed. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** A request as the origin sees it. */
    public static final class Request {
        public final String host;
        public final String path;
        public final String rawQuery;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        /** Whether it came over TLS (https). */
        public final boolean tls;

        Request(String host, String path, String query, Map<String, String> headers, byte[] body, boolean tls) {
            this.host = host;
            this.path = path;
            this.rawQuery = query;
            this.query = decode(query);
            this.headers = headers;
            this.body = body;
            this.tls = tls;
        }

        /** The body's fields when it is a form (application/x-www-form-urlencoded). */
        public Map<String, String> form() {
            return decode(new String(body, StandardCharsets.UTF_8));
        }

        private static Map<String, String> decode(String text) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (text != null && !text.isEmpty()) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            return fields;
        }
    }

    /** A reply; Content-Length and Connection are added when it is written. */
    public static final class Response {
        private static final Gson GSON = new Gson();
        public final int status;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body;
            headers.put("Content-Type", contentType);
        }

        public static Response json(Object value) {
            return new Response(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
