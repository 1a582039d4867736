/*
 * Stand-in for the game's server (not rebuilt here): a plain HTTP server on 127.0.0.1 port 80.
 * It answers GET and POST with what its caller has put for the request's path and query, or for
 * its path alone, and 404 otherwise; it knows nothing of the app's endpoints. It keeps each
 * request it got for its caller to read. stubs/hosts points the hosts that the app names here.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServerStub {

    public static class Request {
        public final String method;
        /** The path, with "?" and the query where there is one. */
        public final String target;
        /** The form body as sent, URL-encoded. */
        public final String body;

        Request(String method, String target, String body) {
            this.method = method;
            this.target = target;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GameServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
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
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String target = query == null ? path : path + "?" + query;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        requests.add(new Request(exchange.getRequestMethod(), target, body.toString(StandardCharsets.UTF_8)));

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
