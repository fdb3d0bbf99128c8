// Stand-in for the shop backend the app calls over HTTP, written for this project: the HTTP server on 127.0.0.1.
// The real backend can't be had; this one keeps what the app sends and answers from it.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's Retrofit calls with the envelope {"status":"SUCCESS"|"ERROR","code":…,"message":…,"data":…}.
 * Start it with {@link #start(int)} (port 0 picks a free one) and stop it with {@link #stop()}; {@link #store()}
 * shows what the app sent and {@link #reset()} goes back to the first data. Set -Dbackend.log=true to print each
 * request.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Routes routes = new Routes();
    private final boolean log = Boolean.getBoolean("backend.log");

    private BackendServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        Auth auth = new Auth(store);
        Views views = new Views(store);
        new AccountApi(store, auth, views).register(routes);
        new CatalogApi(store, auth, views).register(routes);
        new OutletApi(store, auth, views).register(routes);
        new OrderApi(store, auth, views).register(routes);
        new CashierLogApi(store, auth).register(routes);
        new TableApi(store, auth, views).register(routes);
        new OwnerHomeApi(store, auth, views).register(routes, http);
        new HistoryApi(store, auth).register(routes);
        new RegisterApi(store, auth, views).register(routes);
        new LocationApi(store, auth).register(routes);
        new StoreAdminApi(store, auth, views).register(routes);
        new ProductApi(store, auth, views).register(routes);
        new OrderCreateApi(store, auth, views).register(routes);
        new EmployeeApi(store, auth, views).register(routes);
        new CustomerApi(store, auth).register(routes);
        new FaqApi(store, auth).register(routes);
        new ProfileApi(store, auth, views).register(routes);
        new StockApi(store, auth).register(routes);
        new KitchenApi(store, auth, views).register(routes);
        new WithdrawalApi(store, auth).register(routes);
        new UpgradeApi(store, auth).register(routes);
        new PaymentApi(store, auth).register(routes);
        new InvoiceApi(store, auth).register(routes, http);
        new EasyInvoiceApi(store, auth).register(routes);
        new OrderDeliveryApi(store, auth, views).register(routes);
        http.createContext("/", this::handle);
        http.createContext("/api/qr/point", new TableApi.QrImage(store));
        http.createContext("/api/account/avatar", new ProfileApi.AvatarImage(store));
    }

    /** Starts on 127.0.0.1 with the first data (see {@link Store#load()}). */
    public static BackendServer start(int port) throws IOException {
        return start(port, Store.load());
    }

    public static BackendServer start(int port, Store store) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        BackendServer server = new BackendServer(http, executor, store);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app is built against, e.g. http://127.0.0.1:8765/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    /** Reloads the first data and forgets every session. */
    public void reset() {
        store.reset();
    }

    public Routes routes() {
        return routes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject envelope;
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            Call call = Call.read(exchange);
            Routes.Handler handler = routes.find(call.method(), call.path());
            if (handler == null) {
                throw ApiError.notFound("No endpoint " + call.method() + " " + call.path());
            }
            JsonElement data;
            synchronized (store) {
                data = handler.handle(call);
            }
            status = 200;
            envelope = envelope("SUCCESS", "00", "Success", data);
        } catch (ApiError e) {
            status = e.httpStatus();
            envelope = envelope("ERROR", e.code(), e.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            envelope = envelope("ERROR", ApiError.SERVER_ERROR, "Server error: " + e, JsonNull.INSTANCE);
        }
        if (log) {
            System.out.println(request + " -> " + status + " " + envelope.get("code").getAsString());
        }
        byte[] body = Json.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject envelope(String status, String code, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        return envelope;
    }

    /** Runs the stand-in by itself: port from the first argument, else -Dbackend.port, else 8765. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.baseUrl() + " (Ctrl-C stops it)");
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }
}
