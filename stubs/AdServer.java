import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ad network's server, which can't be had here: serves "Today's Offer" on localhost.
 * Run it from the project's folder as: java stubs/AdServer.java [port], port 8090 by default, as the
 * JAD's GAME-NAME names it.
 * An ad request (...&lastad=N) answers the ad after ad N in ads.txt beside this file, wrapping round,
 * as lastAd~name~iconUrl~description~storeLink~updateFlag~; /icon.png is the ads' icon.
 */

public final class AdServer implements HttpHandler
{

    private final File folder;
    private final int port;

    private AdServer(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new AdServer(new File("stubs"), port));
        server.start();
        System.out.println("AdServer: listening on http://localhost:" + port);
    }

    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/icon.png")) {
                body = Files.readAllBytes(new File(folder, "icon.png").toPath());
            } else {
                body = nextAd(exchange.getRequestURI().getQuery()).getBytes("UTF-8");
            }
            System.out.println("AdServer: " + exchange.getRequestURI() + " -> " + (path.equals("/icon.png") ? "icon" : new String(body, "UTF-8")));
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            System.out.println("AdServer: " + e);
            exchange.close();
        }
    }

    // the ad after the one whose id is the request's lastad, the first when there is none
    private String nextAd(String query) throws Exception {
        String lastAd = "";
        String[] params = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < params.length; i++) {
            if (params[i].startsWith("lastad=")) {
                lastAd = params[i].substring("lastad=".length());
            }
        }
        List<String> ads = Files.readAllLines(new File(folder, "ads.txt").toPath());
        int next = 0;
        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).startsWith(lastAd + "~")) {
                next = (i + 1) % ads.size();
            }
        }
        String[] fields = ads.get(next).split("~");
        fields[2] = "http://localhost:" + port + fields[2];
        return String.join("~", fields) + "~";
    }
}
