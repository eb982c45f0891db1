// Stands in for the bootstraps' update server, which can't be had: serves the folder given first on the port
// given second to SUpdate, a folder as the list of its files.
package stubs;

import com.sun.net.httpserver.HttpServer;
import fr.theshark34.supdate.SUpdate;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.stream.Stream;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            Path path = Path.of(args[0], uri.getPath() + Objects.toString(uri.getQuery(), ""));
            try {
                byte[] body;
                if (Files.isDirectory(path)) {
                    String list = "";
                    try (Stream<Path> files = Files.walk(path)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            list += SUpdate.checksum(Files.readAllBytes(file)) + " " + path.relativize(file) + "\n";
                        }
                    }
                    body = list.getBytes();
                } else {
                    body = Files.readAllBytes(path);
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
