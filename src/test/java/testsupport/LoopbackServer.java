package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A loopback HTTP server standing in for the game's own servers in tests: it records every request
 * and answers each path with what the test says (404 for a path the test did not set).
 */
public final class LoopbackServer implements AutoCloseable {

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, java.util.List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, java.util.List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Reply {
        final int status;
        final byte[] body;

        public Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Builds the reply to one request. */
    public interface Responder {
        Reply reply(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Responder> responders = new ConcurrentHashMap<>();
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();

    public LoopbackServer() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);
            // The request is recorded before the responder runs, so take() sees it even when the
            // responder throws.
            requests.add(request);
            Reply reply;
            // The path must match exactly; the query is not part of the key.
            Responder responder = responders.get(request.path);
            try {
                reply = responder == null ? new Reply(404, "") : responder.reply(request);
            } catch (Exception e) {
                // A failing responder becomes a 500 carrying the exception text, so the client
                // still gets an answer.
                reply = new Reply(500, String.valueOf(e));
            }
            // For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        });
        server.start();
    }

    /** The full URL of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void handle(String path, Responder responder) {
        responders.put(path, responder);
    }

    public void answer(String path, int status, String body) {
        handle(path, request -> new Reply(status, body));
    }

    /** The next request the server received, waiting up to five seconds; null if none came. */
    public Request take() throws InterruptedException {
        // Returns null after five seconds, so callers must check the result.
        return requests.poll(5, TimeUnit.SECONDS);
    }

    /** The next request if one has already arrived, else null. */
    public Request poll() {
        return requests.poll();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * AES/ECB/PKCS5 keyed with the MD5 of the key string, as the game's servers and XLNConnection use it
     * (mode: Cipher.ENCRYPT_MODE or DECRYPT_MODE).
     */
    public static byte[] aes(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The 16-byte MD5 of the key string makes this AES-128.
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read gives -1 at end of stream; 0 cannot occur with a non-empty buffer.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
