/*
 * Stand-in for the game's server (not rebuilt here): an HTTP server on 127.0.0.1 port 80, and the
 * same over TLS on port 443 with the self-signed certificate in stubs/gameserver.p12, which the
 * test JVM is given as its key and trust store (javax.net.ssl.* in pom.xml).
 * It answers GET and POST with what its caller has put for the request's path and query, or for
 * its path alone, and 404 otherwise; it knows nothing of the app's endpoints. It keeps each
 * request it got for its caller to read. stubs/hosts points the hosts that the app names here.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class GameServerStub {

    public static class Request {
        public final String method;
        /** The path, with "?" and the query where there is one. */
        public final String target;
        /** The form body as sent, URL-encoded. */
        public final String body;
        /** Whether it came over TLS. */
        public final boolean secure;

        Request(String method, String target, String body, boolean secure) {
            this.method = method;
            this.target = target;
            this.body = body;
            this.secure = secure;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final HttpsServer tlsServer;

    public GameServerStub() throws IOException, GeneralSecurityException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
    }

    /** Answers requests for target (a path, or a path with its query) with body. */
    public void answer(String target, byte[] body) {
        answers.put(target, body);
    }

    public void answer(String target, String body) {
        answer(target, body.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String target = query == null ? path : path + "?" + query;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        requests.add(new Request(exchange.getRequestMethod(), target, body.toString(StandardCharsets.UTF_8),
                exchange instanceof HttpsExchange));

        byte[] answer = answers.containsKey(target) ? answers.get(target) : answers.get(path);
        int status = answer == null ? 404 : 200;
        if (answer == null) {
            answer = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
