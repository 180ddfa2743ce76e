/*
 * Stand-in for the gas utility's three backend servers (meter reading ChaoBiaoService.asmx / ServiceBusiness.asmx,
 * security check ServiceBusiness.asmx and netuser/..., repair api/...), which can't be had. One small HTTP server on
 * 127.0.0.1 serves every endpoint the app calls, doing the work on its own state (seed files beside it, in seed/).
 * Start it by hand: see README.md; tests start it in-process with StubServer.start(0).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One endpoint: reads the request, returns the body sent back. */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        new RepairApi(new Seed("repair.json")).register(this);
        new NetUserApi(new Seed("netuser.json")).register(this);
        new ChaoBiaoService(new Seed("cb.json")).register(this);
        Seed sc = new Seed("sc.json");
        new ServiceBusiness(sc).register(this);
        new ScCheckApi(sc, new Seed("sc-check.json")).register(this);
    }

    /** Starts a server with fresh state from the seed files; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** path is the part after the host, e.g. "/api/Public/UserLogin" or "/ServiceBusiness.asmx/GetSafeState". */
    void on(String path, Endpoint endpoint) {
        endpoints.put(path.toLowerCase(), endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Endpoint endpoint = endpoints.get(request.path.toLowerCase());
        int status = 200;
        String body;
        try {
            if (endpoint == null) {
                status = 404;
                body = "no such endpoint: " + request.path;
            } else {
                body = endpoint.handle(request);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println("stub server on http://127.0.0.1:" + server.port() + "/ (Ctrl-C stops it)");
    }
}
