/*
 * Stand-in for the beacon server that central mode talks to; it is not the real server. It serves
 * only the two calls the library makes, from files in one folder, on localhost:
 *   GET  /PaceProcessor/getConfig?ClientName=..&ProjectName=..&Scenario=..
 *        answers <folder>/<ClientName>-<ProjectName>-<Scenario>.json, or 404 when there is none
 *   POST /PaceProcessor/insertStats
 *        stores the body as a new file under <folder>/stats/ and answers "Success"
 * Run from the project root: java stubs/BeaconServer.java [port] [folder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BeaconServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/beacon");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);

        server.createContext("/PaceProcessor/getConfig", exchange -> {
            Map<String, String> query = new HashMap<String, String>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            Path file = folder.resolve(query.get("ClientName") + "-" + query.get("ProjectName") + "-"
                    + query.get("Scenario") + ".json");
            if (Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readString(file));
            } else {
                answer(exchange, 404, "No configuration " + file.getFileName());
            }
        });

        server.createContext("/PaceProcessor/insertStats", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length == 0) {
                answer(exchange, 400, "No data");
                return;
            }
            Path stats = Files.createDirectories(folder.resolve("stats"));
            Files.write(Files.createTempFile(stats, "stats-", ".json"), body);
            answer(exchange, 200, "Success");
        });

        server.start();
        System.out.println("BeaconServer listening on http://localhost:" + port + " with folder " + folder);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
