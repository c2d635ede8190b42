// Stand-in for the SSO, a sign-in service that is not rebuilt here. It answers GET /users?email=E
// with {"firstName","lastName","contactNumber"} read from users.csv beside it, and 404 for an
// unknown email. Run from the project's root: java stubs/sso/SsoServer.java [port]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SsoServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Map<String, String> users = new HashMap<>();
        List<String> lines = Files.readAllLines(Path.of("stubs/sso/users.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split(",", -1);
            users.put(fields[0], String.format("{\"firstName\":\"%s\",\"lastName\":\"%s\",\"contactNumber\":\"%s\"}",
                    fields[1], fields[2], fields[3]));
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String email = query != null && query.startsWith("email=")
                    ? URLDecoder.decode(query.substring("email=".length()), StandardCharsets.UTF_8) : null;
            String user = users.get(email);
            if (user == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = user.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }
}
