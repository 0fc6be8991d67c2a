/*
 * Runs an HTTP till on port 9095 that answers every call under /items/ with one JSON object. The
 * calls fetch the catalogue, store an order, list a host's orders, cancel an order or mark orders
 * verified. All state sits in two in-memory collections behind one synchronized handler. An order
 * is open until it is paid or carries a cancel reason, and is then listed to verify until its id
 * comes back through verifyOrders.
 */
package tillserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Stand-in for the till server, on port 9095 with its state in memory. It serves the catalogue of
 * a JSON file, stores the orders that the tablets send, lists and cancels them, and lists the paid
 * or cancelled ones until the tablet has verified them.
 */
public class TillServer {

    private final JSONObject catalogue;
    /**
     * Keyed by id, so lists come out in ascending id order; entries are never removed.
     */
    private final Map<Integer, JSONObject> orders = new TreeMap<>();
    /**
     * Ids are only ever added, so a verified closed order never shows again among those to verify.
     */
    private final Set<Integer> verified = new HashSet<>();

    public TillServer(JSONObject catalogue) {
        this.catalogue = catalogue;
    }

    /**
     * Starts the server on port 9095 with the catalogue of that file.
     */
    public static HttpServer start(String cataloguePath) throws IOException {
        TillServer till = new TillServer(new JSONObject(Files.readString(Paths.get(cataloguePath))));
        HttpServer server = HttpServer.create(new InetSocketAddress(9095), 0);
        // A path such as /items/listOrders/host1 splits into "", items, listOrders, host1, so the
        // handler reads the action at index 2 and the host at index 3.
        server.createContext("/items/", till::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "stubs/catalogue.json");
        System.out.println("Till server on port 9095");
    }

    /**
     * Synchronized so that orders and verified are never read and changed by two requests at once.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Status is always 200; a failure is reported only by replacing OK in the error field.
        JSONObject answer = new JSONObject().put("error", "OK");
        switch (path[2]) {
            case "synchronize":
                // Copies each top-level table of the catalogue beside error, so a catalogue key
                // named error would replace it.
                for (String table : catalogue.keySet()) {
                    answer.put(table, catalogue.get(table));
                }
                break;
            case "sendOrder":
                answer.put("ref_synchro", store(new JSONObject(body)));
                break;
            case "listOrders":
                answer.put("orders", list(path[3], false));
                break;
            case "listOrdersToVerify":
                answer.put("orders", list(path[3], true));
                break;
            case "cancelOrder":
                JSONObject cancel = new JSONObject(body);
                JSONObject order = orders.get(cancel.getInt("id_order"));
                if (order == null) {
                    answer.put("error", "NOT_FOUND");
                } else {
                    order.put("reason_cancel", cancel.get("reason_cancel"));
                }
                break;
            case "verifyOrders":
                // Only the keys of the orders object count, each read as an integer id; their
                // values are ignored.
                for (String id : new JSONObject(body).getJSONObject("orders").keySet()) {
                    verified.add(Integer.valueOf(id));
                }
                break;
            default:
                answer.put("error", "UNKNOWN");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Stores the order under a new id and bar code, not paid nor cancelled.
     *
     * @return its bar code
     */
    private String store(JSONObject order) {
        // With no removals the ids run 1, 2, 3…, so the third order gets id 3 and bar code B3.
        int id = orders.size() + 1;
        String barCode = "B" + id;
        // Overwrites any id, bar code, paid flag or cancel reason the tablet sent.
        order.put("id", id).put("bar_code", barCode).put("paid", false).put("reason_cancel", JSONObject.NULL);
        if (!order.has("discount_type")) {
            order.put("discount_type", JSONObject.NULL);
        }
        orders.put(id, order);
        return barCode;
    }

    /**
     * The host's orders: the open ones, or the paid or cancelled ones not yet verified.
     */
    private JSONObject list(String host, boolean toVerify) {
        JSONObject list = new JSONObject();
        for (JSONObject order : orders.values()) {
            // Open means not paid and a null reason_cancel. listOrders wants closed false;
            // listOrdersToVerify wants closed true and an id not yet verified.
            boolean closed = order.getBoolean("paid") || !order.isNull("reason_cancel");
            if (host.equals(order.optString("host_name")) && closed == toVerify
                    && !(toVerify && verified.contains(order.getInt("id")))) {
                list.put(String.valueOf(order.getInt("id")), order);
            }
        }
        return list;
    }
}
