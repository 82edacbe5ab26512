// Stand-in for the web services the app fetches over HTTPS (product database app.example, Open Food Facts category pages, Franprix m-commerce API, Google Places autocomplete): one local HTTPS server answering from products.json and stores.json beside it. Written for this project.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves JSON over local HTTPS for several remote services at once. start() loads products.json,
 * stores.json and the server.p12 key store once. Every request then goes through handle(), which
 * strips the port from the Host header and passes host, method, path, decoded query and body to
 * answer(). answer() routes by host to the barcode lookup, category listing, address prediction or
 * store and order endpoints. A null result becomes a 404, and an IllegalArgumentException or
 * JSONException becomes a 400 with the message under "error". The data fields are set only in
 * start(), so requests rely on start() having finished, and order ids come from one atomic counter
 * shared by all handler threads.
 */
public final class StubServer {

    public static final int PORT = 443;
    /** Password of server.p12 and truststore.p12. */
    public static final String PASSWORD = "stubserver";

    private static final Pattern WORLD_CATEGORY = Pattern.compile("/category/([^/]+)/nutrition-grade/([^/]+)\\.json");
    private static final Pattern FR_CATEGORY = Pattern.compile("/categorie/([^/]+)/note-nutritionnelle/([^/]+)\\.json");
    private static final String FRANPRIX = "/api/franprix/v1/";

    private static HttpsServer server;
    private static JSONObject products;
    private static JSONObject stores;
    private static final AtomicInteger orders = new AtomicInteger();

    private StubServer() {
    }

    /**
     * Starts the server on port 443 of the address the hosts file gives app.example (127.0.0.1), with
     * daemon threads. Data and key store are read from the
     * folder named by -Dstubserver.dir (default stubs/stubserver). Returns at once when this copy
     * already runs, or when the port is taken (a copy loaded by another class loader or JVM).
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            File dir = new File(System.getProperty("stubserver.dir", "stubs/stubserver"));
            products = read(new File(dir, "products.json")).getJSONObject("products");
            stores = read(new File(dir, "stores.json"));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
                keys.load(in, PASSWORD.toCharArray());
            }
            // The JDK's own TLS, whatever providers a sandbox installs first.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);

            final HttpsServer s;
            try {
                s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("app.example"), PORT), 0);
            } catch (BindException e) {
                return;
            }
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", StubServer::handle);
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            answer = answer(host, ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
            if (answer == null) {
                code = 404;
                answer = new JSONObject().put("error", "Not Found");
            }
        } catch (IllegalArgumentException | JSONException e) {
            code = 400;
            answer = new JSONObject();
            try {
                answer.put("error", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** The JSON answer, or null for 404; IllegalArgumentException and JSONException give 400. */
    private static JSONObject answer(String host, String method, String path, Map<String, String> q, String body) throws JSONException {
        Matcher m;
        switch (host) {
            case "app.example":
                if (!path.startsWith("/barcode/")) return null;
                JSONObject product = products.optJSONObject(path.substring("/barcode/".length()));
                return product == null
                        ? new JSONObject().put("status", 0).put("message", "PRODUCT_NOT_FOUND")
                        : new JSONObject().put("status", 1).put("product", product);
            case "world.openfoodfacts.org":
                m = WORLD_CATEGORY.matcher(path);
                return m.matches() ? productsOfCategory("en:", m.group(1), m.group(2)) : null;
            case "fr.openfoodfacts.org":
                m = FR_CATEGORY.matcher(path);
                return m.matches() ? productsOfCategory("fr:", m.group(1), m.group(2)) : null;
            case "maps.googleapis.com":
                return path.equals("/maps/api/place/autocomplete/json") ? predictions(q.getOrDefault("input", "")) : null;
            case "prod.mcommerce.franprix.fr":
                return path.startsWith(FRANPRIX) ? franprix(method, path.substring(FRANPRIX.length()), q, body) : null;
            default:
                return null;
        }
    }

    /** Products with that grade ("unknown" for none) having the tag, with or without prefix, among their categories. */
    private static JSONObject productsOfCategory(String prefix, String tag, String grade) throws JSONException {
        JSONArray list = new JSONArray();
        for (Iterator<String> it = products.keys(); it.hasNext(); ) {
            String ean = it.next();
            JSONObject product = products.getJSONObject(ean);
            JSONArray categories = product.has("categoriesForAlternatives")
                    ? product.getJSONArray("categoriesForAlternatives") : product.optJSONArray("categories");
            if (categories == null || !product.optString("nutritionGrade", "unknown").equalsIgnoreCase(grade)) continue;
            for (int i = 0; i < categories.length(); i++) {
                String category = categories.getString(i);
                if (category.equals(tag) || category.equals(prefix + tag)) {
                    list.put(new JSONObject().put("id", ean));
                    break;
                }
            }
        }
        return new JSONObject().put("products", list);
    }

    /**
     * Picks each address in stores.json that contains the typed text, ignoring case, and returns
     * only a description for it. Unlike the Google Places autocomplete service, it returns no
     * status field and no place ids, and it ignores any API key in the query.
     */
    private static JSONObject predictions(String input) throws JSONException {
        JSONArray addresses = stores.getJSONArray("addresses");
        JSONArray predictions = new JSONArray();
        String typed = input.toLowerCase(Locale.ROOT);
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getString(i).toLowerCase(Locale.ROOT).contains(typed)) {
                predictions.put(new JSONObject().put("description", addresses.getString(i)));
            }
        }
        return new JSONObject().put("predictions", predictions);
    }

    private static JSONObject franprix(String method, String endpoint, Map<String, String> q, String body) throws JSONException {
        if (endpoint.equals("create/order")) {
            return method.equals("POST") ? order(new JSONObject(body)) : null;
        }
        if (endpoint.equals("storelocator")) {
            String address = q.getOrDefault("input", "").trim();
            String id = "";
            JSONArray all = stores.getJSONArray("stores");
            for (int i = 0; i < all.length() && id.isEmpty(); i++) {
                JSONArray delivers = all.getJSONObject(i).getJSONArray("delivers");
                for (int j = 0; j < delivers.length(); j++) {
                    if (delivers.getString(j).equalsIgnoreCase(address)) id = all.getJSONObject(i).getString("id");
                }
            }
            return new JSONObject().put("delivery", new JSONObject().put("id", id));
        }
        JSONObject store = store(q.get("store_id"));
        if (store == null) return null;
        JSONArray categories = store.getJSONArray("categories");
        if (endpoint.equals("categories")) {
            JSONArray ids = new JSONArray();
            for (int i = 0; i < categories.length(); i++) ids.put(categories.getJSONObject(i).getString("id"));
            return new JSONObject().put("franprixStoreIds", ids);
        }
        if (endpoint.startsWith("products/")) {
            for (int i = 0; i < categories.length(); i++) {
                if (categories.getJSONObject(i).getString("id").equals(endpoint.substring("products/".length()))) {
                    return new JSONObject().put("products", new JSONObject().put("list", categories.getJSONObject(i).getJSONArray("products")));
                }
            }
        }
        return null;
    }

    /** A cart of products the store sells, each with a quantity of 1 or more, gets a new order id. */
    private static JSONObject order(JSONObject order) throws JSONException {
        JSONObject store = store(order.optString("store_id"));
        if (store == null) throw new IllegalArgumentException("unknown store_id");
        JSONArray cart = order.getJSONArray("cart");
        if (cart.length() == 0) throw new IllegalArgumentException("empty cart");
        for (int i = 0; i < cart.length(); i++) {
            JSONObject item = cart.getJSONObject(i);
            String id = item.getJSONObject("product").getString("id");
            if (!"product".equals(item.optString("type")) || item.getInt("q") < 1 || !sells(store, id)) {
                throw new IllegalArgumentException("product " + id + " not available");
            }
        }
        return new JSONObject().put("id", store.getString("id") + "-" + orders.incrementAndGet());
    }

    private static JSONObject store(String id) throws JSONException {
        JSONArray all = stores.getJSONArray("stores");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    private static boolean sells(JSONObject store, String productId) throws JSONException {
        JSONArray categories = store.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray list = categories.getJSONObject(i).getJSONArray("products");
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getString("id").equals(productId)) return true;
            }
        }
        return false;
    }
}
