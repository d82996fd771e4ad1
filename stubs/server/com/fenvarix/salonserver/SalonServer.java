/*
 * Stand-in for the salon's shop server, which can't be had here. It answers every address that
 * the app's Globals names (route=api/...) from salon-data.json and the request's values, keeps
 * posted orders per client in memory, and serves placeholder.png for any path under /store/image/.
 * It binds 127.0.0.1 only.
 * By hand: mvn -q test-compile exec:java -Dexec.mainClass=com.fenvarix.salonserver.SalonServer
 *          -Dexec.classpathScope=test -Dsalon.port=8080
 */
package com.fenvarix.salonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonServer {
    static final Path DIR = Paths.get("stubs", "server");

    final JSONObject data;
    final HttpServer http;
    int nextOrderId = 2001;

    public SalonServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("salon-data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/store/index.php", this::api);
        http.createContext("/store/image/", exchange -> send(exchange, "image/png", Files.readAllBytes(DIR.resolve("placeholder.png"))));
        http.start();
    }

    /** The address that Globals' "salon.server" setting takes. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/store/";
    }

    public static void main(String[] args) throws IOException, JSONException {
        SalonServer server = new SalonServer(Integer.getInteger("salon.port", 8080));
        System.out.println("Salon server stand-in: -Dsalon.server=" + server.base());
    }

    void api(HttpExchange exchange) throws IOException {
        Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
        in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String answer;
        try {
            synchronized (this) {
                answer = answer(in.getOrDefault("route", "").replace("api/", ""), in, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/store/");
            }
        } catch (JSONException e) {
            answer = "{\"status\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        send(exchange, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    String answer(String route, Map<String, String> in, String base) throws JSONException {
        switch (route) {
            case "categories": {
                JSONArray list = new JSONArray();
                for (JSONObject c : each(data.getJSONArray("categories"))) {
                    list.put(new JSONObject().put("name", c.getString("name")).put("category_id", c.getString("category_id")));
                }
                return new JSONObject().put("category", list).toString();
            }
            case "subcategories": {
                JSONArray list = new JSONArray();
                for (JSONObject c : each(data.getJSONArray("categories"))) {
                    if (c.getString("category_id").equals(in.get("path"))) {
                        for (JSONObject s : each(c.getJSONArray("subcategories"))) {
                            list.put(new JSONObject().put("name", s.getString("name")).put("subcategory_id", s.getString("subcategory_id"))
                                    .put("href", base + "index.php?route=product/category&amp;path=" + c.getString("category_id") + "_" + s.getString("subcategory_id")));
                        }
                    }
                }
                return list.toString();
            }
            case "products": {
                JSONArray list = new JSONArray();
                for (JSONObject p : each(data.getJSONArray("products"))) {
                    if (p.getString("subcategory_id").equals(in.get("path"))) {
                        list.put(new JSONObject().put("thumb", p.getString("image")).put("product_id", p.getString("product_id"))
                                .put("name", p.getString("name")).put("description", p.getString("description"))
                                .put("href", base + "index.php?route=product/product&amp;product_id=" + p.getString("product_id"))
                                .put("weight", p.getString("weight")).put("price", "$" + p.getString("price")));
                    }
                }
                return list.toString();
            }
            case "product": {
                JSONObject p = product(in.get("product_id"));
                JSONArray options = new JSONArray();
                if (p.has("sizes")) {
                    options.put(new JSONObject().put("product_option_value", p.getJSONArray("sizes")));
                }
                return new JSONObject().put("price", "$" + p.getString("price")).put("description", p.getString("description"))
                        .put("thumb", base + "image/" + p.getString("image")).put("weight", p.getString("weight"))
                        .put("options", options).toString();
            }
            case "states": {
                JSONArray list = new JSONArray();
                for (JSONObject s : each(data.getJSONArray("states"))) {
                    list.put(new JSONObject().put("name", s.getString("name")).put("zone_id", s.getString("zone_id")));
                }
                return list.toString();
            }
            case "shipping":
                return shipping(in.get("zone_id"), in.getOrDefault("postcode", ""));
            case "paymentinfo":
                return data.getJSONObject("payment").toString();
            case "coupon":
                for (JSONObject c : each(data.getJSONArray("coupons"))) {
                    if (c.getString("code").equalsIgnoreCase(in.getOrDefault("coupon", "").trim())) {
                        return new JSONObject().put("status", 1).put("coupon_info", c).toString();
                    }
                }
                return new JSONObject().put("status", 0).put("error", "Warning: Coupon is either invalid, expired or reached its usage limit!").toString();
            case "login":
                for (JSONObject c : each(data.getJSONArray("clients"))) {
                    if (c.getString("email").equalsIgnoreCase(in.getOrDefault("email", "")) && c.getString("password").equals(in.get("password"))) {
                        return new JSONObject().put("status", true).put("slc_id", c.getString("slc_id"))
                                .put("client_id", c.getString("client_id")).put("customer_id", c.getString("customer_id")).toString();
                    }
                }
                return new JSONObject().put("status", false).put("message", "Invalid email or password.").toString();
            case "order":
                return order(in);
            case "orders": {
                JSONObject client = client(in.get("slc_id"), null);
                return new JSONObject().put("result", client == null ? new JSONArray() : client.getJSONArray("orders")).toString();
            }
            case "referrals":
                return clientList(in, "referral_details", "referrals", "You have not referred anyone yet.");
            case "rewards":
                return clientList(in, "reward_details", "rewards", "You have no referral rewards yet.");
            default:
                return new JSONObject().put("status", false).put("message", "Unknown route " + route).toString();
        }
    }

    /** Quotes for a postcode inside the zone's range; the zone's groups only. */
    String shipping(String zoneId, String postcode) throws JSONException {
        JSONObject methods = new JSONObject();
        for (JSONObject s : each(data.getJSONArray("states"))) {
            JSONArray range = s.getJSONArray("postcodes");
            if (s.getString("zone_id").equals(zoneId) && postcode.matches("[0-9]{5}")
                    && postcode.compareTo(range.getString(0)) >= 0 && postcode.compareTo(range.getString(1)) <= 0) {
                for (int i = 0; i < s.getJSONArray("shipping").length(); i++) {
                    String group = s.getJSONArray("shipping").getString(i);
                    JSONArray quotes = new JSONArray();
                    for (JSONObject q : each(data.getJSONObject("shipping").getJSONArray(group))) {
                        quotes.put(new JSONObject(q.toString()).put("text", "$" + q.getString("cost")));
                    }
                    methods.put(group, new JSONObject().put("quote", quotes));
                }
            }
        }
        return new JSONObject().put("shipping_method", methods).toString();
    }

    /** Keeps the order for its client, with each product's name, quantity and line total. */
    String order(Map<String, String> in) throws JSONException {
        JSONObject client = client(in.get("slc_id"), in.get("client_id"));
        if (client == null || in.getOrDefault("token", "").isEmpty()) {
            return new JSONObject().put("status", false).put("message", "Unknown client or payment").toString();
        }
        JSONArray lines = new JSONArray();
        for (JSONObject item : each(new JSONObject(in.get("products")).getJSONArray("products"))) {
            JSONObject p = product(item.get("product_id").toString());
            float price = Float.parseFloat(p.getString("price"));
            String name = p.getString("name");
            for (JSONObject size : p.has("sizes") ? each(p.getJSONArray("sizes")) : new JSONObject[0]) {
                if (size.getString("product_option_value_id").equals(item.get("size_option_id").toString())) {
                    float change = size.getString("price").isEmpty() ? 0 : Float.parseFloat(size.getString("price"));
                    price += size.getString("price_prefix").equals("-") ? -change : change;
                    name += " (" + size.getString("name") + ")";
                }
            }
            int quantity = item.getInt("quantity");
            lines.put(new JSONObject().put("name", name).put("quantity", "" + quantity).put("total", String.format("%.2f", price * quantity)));
        }
        String id = "" + nextOrderId++;
        client.getJSONArray("orders").put(new JSONObject().put("order", new JSONObject().put("order_id", id).put("order_status", "Pending"))
                .put("order_product", lines));
        return new JSONObject().put("status", true).put("order_id", id).toString();
    }

    String clientList(Map<String, String> in, String answerKey, String dataKey, String emptyMessage) throws JSONException {
        JSONObject client = client(in.get("slc_id"), in.get("client_id"));
        if (client == null) {
            return new JSONObject().put("status", false).put("message", "Please log in to see this page.").toString();
        }
        JSONArray list = client.getJSONArray(dataKey);
        return new JSONObject().put("status", true).put("message", list.length() == 0 ? emptyMessage : "")
                .put(answerKey, list).toString();
    }

    /** The client with this slc id (and client id, when given). */
    JSONObject client(String slcId, String clientId) throws JSONException {
        for (JSONObject c : each(data.getJSONArray("clients"))) {
            if (c.getString("slc_id").equals(slcId) && (clientId == null || c.getString("client_id").equals(clientId))) {
                return c;
            }
        }
        return null;
    }

    JSONObject product(String id) throws JSONException {
        for (JSONObject p : each(data.getJSONArray("products"))) {
            if (p.getString("product_id").equals(id)) {
                return p;
            }
        }
        throw new JSONException("No product " + id);
    }

    static JSONObject[] each(JSONArray array) throws JSONException {
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = array.getJSONObject(i);
        }
        return items;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
