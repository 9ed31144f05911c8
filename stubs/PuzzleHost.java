/*
 * Stand-in for the puzzle host (the maker's server, which can't be had here): it serves the files
 * of one folder over HTTP on this machine. 200 with the file, 404 for a file it lacks, 500 for a
 * name it can't read as a file. Point crossword_url at it (res/values/strings.xml).
 *
 * Start beside the app: java stubs/PuzzleHost.java [port] [folder]  (8765 and stubs/puzzles)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PuzzleHost {

    public static HttpServer start(int port, Path folder) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            try {
                if (!file.startsWith(root))
                    throw new NoSuchFileException(file.toString());
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (NoSuchFileException e) {
                exchange.sendResponseHeaders(404, -1);
            } catch (IOException e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/puzzles");
        start(port, folder);
        System.out.println("Serving " + folder.toAbsolutePath() + " at http://localhost:" + port + "/");
    }
}
