// Stand-in for the bazaar history server: the samples of a JSON file over HTTP on loopback.
package historyserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.regex.*;

public final class HistoryServer {
    private final JsonObject products;
    private final HttpServer server;

    /** Serves the file's object of sample arrays by product id, on the port (0 for any). */
    public HistoryServer(Path data, int port) throws IOException {
        products = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/bazaar/", this::answer);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Port " + new HistoryServer(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080).port());
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private static Instant time(JsonElement sample) { return Instant.parse(sample.getAsJsonObject().get("time").getAsString()); }

    private static Instant parameter(String query, String name) {
        Matcher value = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(String.valueOf(query));
        return Instant.parse(value.find() ? value.group(1) : "");
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher path = Pattern.compile("/api/bazaar/([^/]+)/history").matcher(exchange.getRequestURI().getPath());
        JsonElement samples = path.matches() ? products.get(path.group(1)) : null;
        JsonArray answer = new JsonArray();
        int status = 404;
        if (samples != null) {
            try {
                Instant start = parameter(exchange.getRequestURI().getQuery(), "start");
                Instant end = parameter(exchange.getRequestURI().getQuery(), "end");
                samples.getAsJsonArray().asList().stream().filter(sample -> !time(sample).isBefore(start) && !time(sample).isAfter(end))
                        .sorted(Comparator.comparing(HistoryServer::time)).forEach(answer::add);
                status = 200;
            } catch (DateTimeParseException e) { status = 400; }
        }
        byte[] body = answer.toString().getBytes();
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
