/*
 * Stand-in for the remote update site that the version check reads. It serves the files of a folder on
 * this machine over HTTP on the loopback address. Java reaches it as its HTTP proxy (the http.proxyHost
 * and http.proxyPort settings), so http://updates.example/bukkit/adaptivecamo.txt is answered from
 * FOLDER/bukkit/adaptivecamo.txt, whatever that file holds at the time.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class UpdateSite {

    /** Usage: UpdateSite PORT FOLDER */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /** Starts serving FOLDER on a free port, and points this JVM's HTTP proxy settings at it. */
    public static HttpServer startAsProxy(File folder) throws IOException {
        HttpServer http = start(0, folder);
        // Every plain-HTTP request this JVM makes now reaches this folder whatever its host,
        // unlike a real remote site.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(http.getAddress().getPort()));
        return http;
    }

    /** Starts serving FOLDER on PORT (0: any free port). */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        http.start();
        return http;
    }
}
