/*
 * STAND-IN for the game's community server, which cannot be had here. It is not the real server:
 * it serves a few plain pages so that the MIDlet's start screen, pages and login can be used.
 *
 * Run with the JDK alone: java stubs/PageServer.java [port]   (default port 8765, localhost only)
 *
 * Like the real one it is asked at one address; the page wanted comes in the request's Url
 * header, as "page?name=value&...". Pages: community, help and info (text, a link and a form of
 * hidden fields), echo (the answer to a form: the values it received) and login (status "1" with
 * a fresh session and token when name and password are both given, else "0"). Others: 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class PageServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PageServer::answer);
        server.start();
        System.out.println("stand-in page server on http://localhost:" + port + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestHeaders().getFirst("Url");
        if (url == null) url = "";
        int question = url.indexOf('?');
        String page = question < 0 ? url : url.substring(0, question);
        String query = question < 0 ? "" : url.substring(question + 1);
        String method = exchange.getRequestMethod();
        if (method.equals("POST")) {
            query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> values = parse(query);
        String game = values.getOrDefault("game", "");
        String body;
        switch (page) {
            case "community":
                body = page("Community", "News and scores of game " + game + ".", "help", "post", game);
                break;
            case "help":
                body = page("Help", "Questions and answers for game " + game + ".", "info", "get", game);
                break;
            case "info":
                body = page("Info", "About game " + game + ".", "community", "post", game);
                break;
            case "echo":
                StringBuilder received = new StringBuilder("Received by " + method + ":<br>");
                values.forEach((name, value) -> received.append(name).append(" = ").append(value).append("<br>"));
                body = received.toString();
                break;
            case "login":
                String name = values.getOrDefault("name", "");
                boolean accepted = !name.isEmpty() && !values.getOrDefault("password", "").isEmpty();
                exchange.getResponseHeaders().set("X-Hovr-Status", accepted ? "1" : "0");
                if (accepted) {
                    exchange.getResponseHeaders().set("X-Hovr-Session", Long.toHexString(RANDOM.nextLong()));
                    exchange.getResponseHeaders().set("X-Hovr-Token", Long.toHexString(RANDOM.nextLong()));
                }
                body = accepted ? "Logged in as " + name + "." : "Login refused: name and password are both needed.";
                break;
            default:
                send(exchange, 404, "No page " + page);
                return;
        }
        send(exchange, 200, body);
    }

    private static String page(String title, String text, String link, String method, String game) {
        return title + "<br>" + text + "<br>"
                + "<a href=\"" + link + "?game=" + game + "\" target=\"_self\">Go to " + link + "</a><br>"
                + "<form action=\"echo\" method=\"" + method + "\">"
                + "<input type=\"hidden\" name=\"from\" value=\"" + title + "\">"
                + "<input type=\"hidden\" name=\"game\" value=\"" + game + "\">"
                + "<input type=\"submit\" value=\"Send " + title + "\"></form>";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
