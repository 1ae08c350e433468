/*
 * Stand-in for the server that takes the app's background uploads (com.ut.module.data.Yolanda,
 * which posts the events recorded by unnamed.EventRecorder.record). It is not part of the app: run
 * it with
 *     java stubs/collector/UploadCollector.java <port> [file]
 * It listens on 127.0.0.1:<port>, appends every request body it receives to <file>
 * (default collected-uploads.txt) and answers "success", or "failure" for an empty body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class UploadCollector {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path file = Paths.get(args.length > 1 ? args[1] : "collected-uploads.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> collect(exchange, file));
        server.start();
        System.out.println("collecting on 127.0.0.1:" + port + " into " + file.toAbsolutePath());
    }

    private static synchronized void collect(HttpExchange exchange, Path file) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer = "failure";
        if (body.length > 0) {
            Files.write(file, body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer = "success";
        }
        System.out.println("received " + body.length + " bytes: " + answer);
        byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
