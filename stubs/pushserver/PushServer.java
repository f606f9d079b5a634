// Stand-in for the FCM legacy push server (POST fcm/send), which can't be had here.
// Start: java stubs/pushserver/PushServer.java <port>; replies success 1 to a message with a token.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Any Authorization header of the form key= followed by something is accepted. Success depends
 * only on a non-empty "to" field, so a message addressed by registration_ids counts as a failure.
 * The reply has none of the multicast_id or results that FCM's legacy API returns.
 */
public class PushServer {
    /** Every message body taken, in order of arrival. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static final Pattern TO = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("push server on port " + server.getAddress().getPort());
    }

    /** Starts on the port (0 picks a free one); stop it with server.stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fcm/send", PushServer::send);
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
        } else if (key == null || !key.startsWith("key=") || key.length() == 4) {
            reply(exchange, 401, "");
        } else {
            String body = read(exchange.getRequestBody());
            received.add(body);
            System.out.println("push: " + body);
            Matcher to = TO.matcher(body);
            int success = to.find() && !to.group(1).isEmpty() ? 1 : 0;
            reply(exchange, 200, "{\"success\":" + success + ",\"failure\":" + (1 - success)
                    + ",\"canonical_ids\":0}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
