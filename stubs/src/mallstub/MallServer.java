/*
 * MallServer: a STAND-IN for the Telvonor mall backend (URL.BaseURL), for tests and local runs.
 * It is not the real server and knows nothing of it beyond what the app sends and parses:
 * a small in-memory mall seeded from stubs/mall-data.json (system property "mall.data"),
 * served over plain HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver and Gson.
 * Every path, its command number and its reply shape are listed in stubs/README.md.
 * Run: java -cp <gson.jar>:<classes> mallstub.MallServer [port]   (default 8080)
 */
package mallstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MallServer {

    // ---- seed/state model (field names are the keys of mall-data.json) ----
    static final class Data {
        String servicePhone, version; Download download; List<User> users; List<Agent> agents;
        List<Cate> categories; List<Goods> goods; List<Goods> series; List<PriceOff> priceoff;
        List<GiftAct> gift; List<JsonObject> adverts; List<Line> cart; List<Order> orders;
    }
    static final class Download { String path, text; }
    static final class User { String logid, password, name, contact, phone; int unread; Address address; }
    static final class Address { String linkman = "", linkphone = "", province = "", city = "", district = "", address = ""; }
    static final class Agent { int id; String name, remarks, deliveryMan, deliveryPhone; }
    static final class Cate { String code, name, pic; List<Cate> subs; }
    static final class Goods {
        int id, firstId, count; String name, cate, brand, manufactory, remarks, description, added;
        List<String> pics; List<Spec> specs;
    }
    static final class Spec {
        int id; String name, pic, barcode, packUnit; double price, retailPrice; List<Sell> agents;
        transient Goods goods;
    }
    static final class Sell { int agent, min; String remarks; }
    static final class PriceOff { int id, spec, agent, minNumber; double price; String timeEnd; }
    static final class GiftAct { int id, spec, agent, minNumber, remnant; String timeEnd; List<Gift> gifts; }
    static final class Gift { int id, goods, number; String name, unit; }
    /** A cart line, or an order item (then price is fixed at submit). */
    static final class Line { int id, spec, agent, number, activityType = 1, activity; String user; Double price; }
    static final class Order {
        int id, agent; String orderNo, user, state, created, wishtime = "", remarks = "", comments = "";
        Integer agentScore, manScore; Address address; List<Line> items;
    }

    /** One request: its decoded query parameters (repeatable) and, on keyed paths, the user. */
    static final class Req {
        final Map<String, List<String>> q; User user;
        Req(Map<String, List<String>> q) { this.q = q; }
        String p(String k) { List<String> v = q.get(k); return v == null || v.isEmpty() ? "" : v.get(0).trim(); }
        List<String> all(String k) { return q.getOrDefault(k, List.of()); }
        int i(String k, int def) { try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return def; } }
    }
    private interface Handler { JsonElement handle(Req r) throws Exception; }
    private record Route(boolean keyed, Handler h) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer http;          // on an internal port, behind the front door
    private final ServerSocket front;       // the port clients use (see relay)
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Data d;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> randCodes = new HashMap<>();      // did -> rand code
    private final Map<String, User> accessKeys = new HashMap<>();       // access key -> user
    private final Map<String, User> refreshCodes = new HashMap<>();     // current refresh code -> user
    private final Map<Integer, Goods> goods = new LinkedHashMap<>();
    private final Map<Integer, Spec> specs = new HashMap<>();
    private final Map<String, String> cateNames = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private volatile String version;
    private int nextId = 20000;

    private MallServer(int port, Data data) throws IOException {
        d = data;
        load();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.setExecutor(pool);
        front = new ServerSocket(port, 50, lo);
        http.createContext("/", this::serve);
        routes();
        http.start();
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    try { pool.execute(() -> relay(c)); } catch (RuntimeException stopped) { c.close(); }
                } catch (IOException e) { /* closed by stop() */ }
            }
        });
    }

    // ---------------------------------------------------------------- public API

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port), seeded from the data file. */
    public static MallServer start(int port) throws IOException {
        Path file = Path.of(System.getProperty("mall.data", "stubs/mall-data.json"));
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new MallServer(port, GSON.fromJson(r, Data.class));
        }
    }
    public int getPort() { return front.getLocalPort(); }
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }
    public void stop() {
        try { front.close(); } catch (IOException ignored) { }
        http.stop(0);
        pool.shutdownNow();
    }
    /** Test lever: the current version that /version/v_detail.do reports. */
    public void setVersion(String v) { version = v; }
    /** Test lever: forget every issued access key; the next keyed request answers code -100. */
    public void expireAccessKeys() { synchronized (this) { accessKeys.clear(); } }

    public static void main(String[] args) throws IOException {
        MallServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
    }

    // ---------------------------------------------------------------- seed

    private void load() {
        version = d.version;
        for (Goods t : d.series) {          // templates: %d in names/pics takes the goods or spec id
            for (int k = 0; k < t.count; k++) {
                Goods g = GSON.fromJson(GSON.toJson(t), Goods.class);
                g.id = t.firstId + k;
                g.name = String.format(t.name, k + 1);
                g.pics = t.pics.stream().map(p -> String.format(p, g.id)).collect(Collectors.toList());
                for (int j = 0; j < g.specs.size(); j++) {
                    Spec s = g.specs.get(j);
                    s.id = g.id * 10 + j + 1;
                    s.pic = String.format(s.pic, s.id);
                    s.barcode = ean13(String.format("690234%05d0", s.id));
                }
                d.goods.add(g);
            }
        }
        for (Goods g : d.goods) {
            goods.put(g.id, g);
            for (Spec s : g.specs) { s.goods = g; specs.put(s.id, s); }
        }
        for (Cate c : d.categories) {
            cateNames.put(c.code, c.name);
            for (Cate s : c.subs) cateNames.put(s.code, s.name);
        }
        for (User u : d.users) if (u.address == null) u.address = new Address();
        for (Order o : d.orders) {
            if (o.address == null) o.address = user(o.user).address;
            for (Line l : o.items) if (l.price == null) l.price = linePrice(l);
        }
    }

    static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return twelve + (10 - sum % 10) % 10;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            ex.getRequestBody().readAllBytes();             // POST bodies (JSON) are not used
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/pic/")) { send(ex, 200, "image/png", PNG); return; }
            if (path.startsWith("/download/")) {
                if (path.equals(String.format(d.download.path, version)))
                    send(ex, 200, "application/vnd.android.package-archive", apk(version));
                else send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            if (route == null) { send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8)); return; }
            Req r = new Req(parseQuery(ex.getRequestURI().getRawQuery()));
            JsonElement out;
            synchronized (this) {
                if (route.keyed && (r.user = accessKeys.get(r.p("accesskey"))) == null)
                    out = res("-100", "accesskey无效");
                else out = route.h.handle(r);
            }
            send(ex, 200, "application/json;charset=UTF-8", ascii(GSON.toJson(out)).getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /*
     * The front door. The app puts characters that URIs forbid into its query strings (submit sends
     * "remarks=<agentId>|", and HttpURLConnection sends the URL as given); the JDK HttpServer answers
     * those with 400. So each connection's request line is percent-encoded here, "Connection: close"
     * is set (one request per connection), and the bytes are piped to the HttpServer and back.
     */
    private void relay(Socket c) {
        try (c; Socket b = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int x, last = 0; last != 0x0d0a0d0a && (x = in.read()) >= 0; last = last << 8 | x) head.write(x);
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            int s1 = lines[0].indexOf(' '), s2 = lines[0].lastIndexOf(' ');
            if (s1 < 0 || s2 <= s1) return;
            StringBuilder out = new StringBuilder(lines[0].substring(0, s1 + 1));
            String uri = lines[0].substring(s1 + 1, s2);
            for (int i = 0; i < uri.length(); i++) {
                int v = uri.charAt(i) & 0xff;
                boolean ok = v > 32 && v < 127 && "\"<>\\^`{|} ".indexOf(v) < 0
                        && (v != '%' || uri.substring(i + 1).matches("(?s)[0-9A-Fa-f]{2}.*"));
                out.append(ok ? String.valueOf((char) v) : String.format("%%%02X", v));
            }
            out.append(lines[0].substring(s2)).append("\r\n");
            for (int i = 1; i < lines.length; i++) if (!lines[i].toLowerCase().startsWith("connection:")) out.append(lines[i]).append("\r\n");
            b.getOutputStream().write(out.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> { try { in.transferTo(b.getOutputStream()); } catch (IOException ignored) { } });
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) { }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** Escapes every non-ASCII char as \\uXXXX, so the reply reads the same whatever charset the client assumes. */
    static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) b.append(c); else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    /** Splits a raw query into repeatable parameters; %XX sequences and raw bytes are read as UTF-8, '+' as space. */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = dec(eq < 0 ? part : part.substring(0, eq)), v = eq < 0 ? "" : dec(part.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String dec(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int h1, h2;
            if (b[i] == '+') o.write(' ');
            else if (b[i] == '%' && i + 2 < b.length && (h1 = Character.digit(b[i + 1], 16)) >= 0
                    && (h2 = Character.digit(b[i + 2], 16)) >= 0) { o.write(h1 * 16 + h2); i += 2; }
            else o.write(b[i]);
        }
        return o.toString(StandardCharsets.UTF_8);
    }

    /** The update file: a tiny zip (an APK is a zip) holding one text entry made from the data. */
    private byte[] apk(String v) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            ZipEntry e = new ZipEntry("README.txt");
            e.setTime(0);
            z.putNextEntry(e);
            z.write(String.format(d.download.text, v).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bo.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    // ---------------------------------------------------------------- JSON helpers

    /** Builds an object from key/value pairs; values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i]; Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
    static JsonObject res(String code, String msg) { return obj("code", code, "msg", msg); }
    static <T> JsonArray arr(Collection<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }
    /** One page; pages count from 1 (as every caller in the app does). */
    static <T> List<T> page(List<T> all, Req r, int defSize) {
        int size = Math.max(1, r.i("pageSize", defSize)), index = Math.max(1, r.i("pageIndex", 1));
        int from = Math.min(all.size(), (index - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
    static double money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }
    static long millis(String day) { return LocalDate.parse(day).atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000; }
    static boolean active(String timeEnd) { return millis(timeEnd) > System.currentTimeMillis(); }

    private String pic(String p) { return p != null && p.startsWith("/") ? getBaseUrl() + p : p; }
    private User user(String logid) { return d.users.stream().filter(u -> u.logid.equals(logid)).findFirst().orElse(null); }
    private Agent agent(int id) { return d.agents.stream().filter(a -> a.id == id).findFirst().orElse(null); }
    private PriceOff priceoff(int id) { return d.priceoff.stream().filter(a -> a.id == id).findFirst().orElse(null); }
    private GiftAct giftAct(int id) { return d.gift.stream().filter(a -> a.id == id).findFirst().orElse(null); }
    private Sell sell(Spec s, int agentId) { return s.agents.stream().filter(x -> x.agent == agentId).findFirst().orElse(null); }

    private JsonObject goodsJson(Goods g) {           // the goods as the detail screens read it
        JsonObject fac = obj("name", g.manufactory);
        return obj("id", g.id, "name", g.name, "brand", g.brand, "remarks", g.remarks, "description", g.description,
                "pic", pic(g.pics.isEmpty() ? null : g.pics.get(0)),
                "pics", arr(g.pics, p -> GSON.toJsonTree(pic(p))),
                "cate", obj("code", g.cate, "name", cateNames.getOrDefault(g.cate, "")),
                "manuFactory", fac, "manufactory", fac.deepCopy());
    }
    private JsonObject goodsBrief(Goods g) {
        return obj("id", g.id, "name", g.name, "brand", g.brand, "description", g.description,
                "pic", pic(g.pics.isEmpty() ? null : g.pics.get(0)));
    }
    private JsonObject specJson(Spec s, boolean withGoods) {
        JsonObject o = obj("id", s.id, "name", s.name, "pic", pic(s.pic), "price", s.price, "retailPrice", s.retailPrice,
                "barcode", s.barcode, "packUnit", s.packUnit);
        if (withGoods) o.add("goods", obj("id", s.goods.id, "name", s.goods.name, "brand", s.goods.brand,
                "pic", pic(s.goods.pics.isEmpty() ? null : s.goods.pics.get(0)),
                "cate", obj("code", s.goods.cate, "name", cateNames.getOrDefault(s.goods.cate, ""))));
        return o;
    }
    private JsonObject agentJson(int id, String remarks) {
        Agent a = agent(id);
        return obj("id", id, "name", a == null ? "" : a.name, "remarks", remarks != null ? remarks : a == null ? "" : a.remarks);
    }
    private JsonObject giftJson(Gift g) { return obj("id", g.id, "goodsId", g.goods, "name", g.name, "number", g.number, "unit", g.unit); }
    private JsonObject priceoffJson(PriceOff p) {
        return obj("id", p.id, "flag", 2, "activityType", 2, "price", p.price, "minNumber", p.minNumber,
                "timeEnd", millis(p.timeEnd), "spec", specJson(specs.get(p.spec), true), "agent", agentJson(p.agent, null));
    }
    private JsonObject giftActJson(GiftAct a) {
        return obj("id", a.id, "flag", 3, "activityType", 3, "minNumber", a.minNumber, "remnant", a.remnant,
                "timeEnd", millis(a.timeEnd), "gifts", arr(a.gifts, this::giftJson),
                "gift", a.gifts.isEmpty() ? null : giftJson(a.gifts.get(0)),
                "spec", specJson(specs.get(a.spec), true), "agent", agentJson(a.agent, null));
    }

    // ---------------------------------------------------------------- cart / order rules

    /** Unit price of a line: the activity price (2), the price of one group of minNumber units (3), else the spec price. */
    private double linePrice(Line l) {
        Spec s = specs.get(l.spec);
        if (l.activityType == 2 && priceoff(l.activity) != null) return priceoff(l.activity).price;
        if (l.activityType == 3 && giftAct(l.activity) != null) return money(s.price * giftAct(l.activity).minNumber);
        return s.price;
    }
    private int lineMin(Line l) {
        if (l.activityType == 2 && priceoff(l.activity) != null) return priceoff(l.activity).minNumber;
        if (l.activityType == 3 && giftAct(l.activity) != null) return giftAct(l.activity).minNumber;
        Sell s = sell(specs.get(l.spec), l.agent);
        return s == null ? 1 : s.min;
    }
    private JsonElement lineActivity(Line l) {
        if (l.activityType == 2 && priceoff(l.activity) != null) {
            PriceOff p = priceoff(l.activity);
            return obj("id", p.id, "price", p.price, "minNumber", p.minNumber, "timeEnd", millis(p.timeEnd));
        }
        if (l.activityType == 3 && giftAct(l.activity) != null) {
            GiftAct a = giftAct(l.activity);
            return obj("id", a.id, "minNumber", a.minNumber, "remnant", a.remnant, "timeEnd", millis(a.timeEnd),
                    "gifts", arr(a.gifts, this::giftJson));
        }
        return JsonNull.INSTANCE;
    }
    private JsonObject lineJson(Line l) {
        return obj("id", l.id, "number", l.number, "price", l.price != null ? l.price : linePrice(l), "minNumber", lineMin(l),
                "activityType", l.activityType, "activity", lineActivity(l), "spec", specJson(specs.get(l.spec), true),
                "agent", agentJson(l.agent, null));
    }
    /** What is wrong with buying this line now, or null. */
    private String lineProblem(Line l) {
        Spec s = specs.get(l.spec);
        if (s == null) return "商品规格不存在";
        if (l.number < 1) return "购买数量无效";
        if (l.activityType == 2) {
            PriceOff p = priceoff(l.activity);
            if (p == null || p.spec != l.spec || p.agent != l.agent) return "特价活动不存在";
            if (!active(p.timeEnd)) return "特价活动已结束";
        } else if (l.activityType == 3) {
            GiftAct a = giftAct(l.activity);
            if (a == null || a.spec != l.spec || a.agent != l.agent) return "买赠活动不存在";
            if (!active(a.timeEnd)) return "买赠活动已结束";
            if (l.number > a.remnant) return "活动剩余数量不足，仅剩" + a.remnant + "组";
            return null;
        } else if (sell(s, l.agent) == null) return "该代理商不销售此商品";
        if (l.number < lineMin(l)) return "购买数量不能少于起订量" + lineMin(l) + s.packUnit;
        return null;
    }
    private List<Line> cartOf(User u) { return d.cart.stream().filter(l -> l.user.equals(u.logid)).collect(Collectors.toList()); }
    private List<Line> cartLines(User u, List<String> ids) {
        List<Line> out = new ArrayList<>();
        for (String id : ids) for (Line l : cartOf(u)) if (String.valueOf(l.id).equals(id.trim()) && !out.contains(l)) out.add(l);
        return out;
    }
    private List<Order> ordersOf(User u, Predicate<Order> f) {
        return d.orders.stream().filter(o -> o.user.equals(u.logid) && f.test(o))
                .sorted(Comparator.comparingInt((Order o) -> o.id).reversed()).collect(Collectors.toList());
    }
    private Order orderOf(User u, String id) {
        return ordersOf(u, o -> String.valueOf(o.id).equals(id) || o.orderNo.equals(id)).stream().findFirst().orElse(null);
    }
    private JsonObject orderJson(Order o) {
        double total = 0; int count = 0;
        for (Line l : o.items) { total += l.price * l.number; count += l.number; }
        return obj("id", o.id, "orderNo", o.orderNo, "state", o.state, "createTime", o.created,
                "agent", agentJson(o.agent, null), "items", arr(o.items, this::lineJson),
                "totalPrice", money(total), "totalCount", count);
    }
    static String stateText(String s) {
        return switch (s) {
            case "pay" -> "等待买家付款"; case "send" -> "等待卖家发货"; case "receive" -> "卖家已发货";
            case "comment" -> "交易成功"; case "done" -> "交易成功"; case "cancel" -> "交易关闭"; default -> s;
        };
    }
    private JsonObject addressJson(Address a) {
        return obj("linkman", a.linkman, "linkphone", a.linkphone, "province", a.province, "city", a.city,
                "district", a.district, "address", a.address);
    }

    // ---------------------------------------------------------------- routes

    private void route(String path, boolean keyed, Handler h) { routes.put(path, new Route(keyed, h)); }

    private void routes() {
        // 0: rand code per device id, random on every call
        route("/get_rand_code.do", false, r -> {
            if (r.p("did").isEmpty()) return res("-1", "设备号不能为空");
            String code = String.format("%06d", rnd.nextInt(1_000_000));
            randCodes.put(r.p("did"), code);
            return obj("code", "0", "randcode", code, "msg", "");
        });
        // 1: login with MD5(MD5(pwd).toUpperCase() + randcode)
        route("/auth.do", false, r -> {
            String logid = r.p("logid"), pw = r.p("password").toLowerCase(), rand = randCodes.get(r.p("did"));
            if (logid.isEmpty()) return res("-1", "用户名不能为空");
            if (rand == null) return res("-1", "验证码已失效，请重新获取");
            if (pw.isEmpty() || pw.equals(md5(md5("").toUpperCase() + rand))) return res("-1", "密码不能为空");
            User u = user(logid);
            if (u == null || !pw.equals(md5(md5(u.password).toUpperCase() + rand))) return res("-1", "用户名或密码错误");
            return issueKeys(u, "0", "登录成功");
        });
        // 2: new keys for MD5(MD5(pwd).toUpperCase() + current refresh code); code is a JSON number here
        route("/refresh_key.do", false, r -> {
            String rc = r.p("refreshcode").toLowerCase();
            for (Map.Entry<String, User> e : refreshCodes.entrySet()) {
                if (rc.equals(md5(md5(e.getValue().password).toUpperCase() + e.getKey()))) {
                    refreshCodes.remove(e.getKey());
                    return issueKeys(e.getValue(), 0, "已刷新");
                }
            }
            return obj("code", -1, "msg", "refreshcode无效，请重新登录");
        });
        route("/msg/unread_cnt.do", true, r -> obj("cnt", r.user.unread));                               // 3
        route("/advs.do", true, r -> arr(d.adverts, a -> obj("imgUrl", pic(a.get("imgUrl").getAsString()),
                "link", a.has("link") ? a.get("link").getAsString() : "")));                                // 4
        route("/priceoff/list.do", true, r -> arr(page(d.priceoff.stream().filter(p -> active(p.timeEnd))
                .collect(Collectors.toList()), r, 20), this::priceoffJson));                               // 5, 12
        route("/gift/list.do", true, r -> arr(page(d.gift.stream().filter(a -> active(a.timeEnd))
                .collect(Collectors.toList()), r, 20), this::giftActJson));                                // 6, 14
        route("/goods/last.do", true, r -> arr(page(d.goods.stream().sorted(Comparator.comparing(
                (Goods g) -> g.added == null ? "" : g.added).reversed()).collect(Collectors.toList()), r, 4),
                this::goodsBrief));                                                                        // 7
        route("/goods/cate_list.do", true, r -> arr(d.categories, c -> obj("code", c.code, "name", c.name,
                "subs", arr(c.subs, s -> obj("code", s.code, "name", s.name, "pic", pic(s.pic),
                        "subs", new JsonArray())))));                                                        // 8
        route("/goods/list.do", true, r -> {                                                                 // 9
            String cate = r.p("cateId"), barcode = r.p("barcode");
            String[] words = r.p("keyword").toLowerCase().split("\\s+");
            List<Goods> hits = d.goods.stream()
                    .filter(g -> cate.isEmpty() || g.cate.startsWith(cate))
                    .filter(g -> barcode.isEmpty() || g.specs.stream().anyMatch(s -> barcode.equals(s.barcode)))
                    .filter(g -> Arrays.stream(words).allMatch(w -> (g.name + " " + g.brand + " " + g.description)
                            .toLowerCase().contains(w)))
                    .collect(Collectors.toList());
            return arr(page(hits, r, 24), this::goodsBrief);
        });
        route("/goods/detail.do", true, r -> {                                                               // 10
            Goods g = goods.get(r.i("id", -1));
            if (g == null) return res("-1", "商品不存在");
            JsonObject o = goodsJson(g);
            o.add("specs", arr(g.specs, s -> specJson(s, false)));
            return o;
        });
        route("/goods/spec_agents.do", true, r -> {                                                          // 11
            Spec s = specs.get(r.i("id", -1));
            if (s == null) return new JsonArray();
            return arr(s.agents, x -> obj("number", x.min, "remarks", x.remarks != null ? x.remarks : "",
                    "agent", agentJson(x.agent, x.remarks)));
        });
        route("/priceoff/goods_detail.do", true, r -> {                                                      // 13
            PriceOff p = priceoff(r.i("id", -1));
            if (p == null) return res("-1", "特价活动不存在");
            Spec s = specs.get(p.spec);
            return obj("activity", obj("id", p.id, "price", p.price, "minNumber", p.minNumber, "timeEnd", millis(p.timeEnd)),
                    "spec", specJson(s, false), "goods", goodsJson(s.goods), "agent", agentJson(p.agent, null));
        });
        route("/gift/goods_detail.do", true, r -> {                                                          // 15
            GiftAct a = giftAct(r.i("id", -1));
            if (a == null) return res("-1", "买赠活动不存在");
            Spec s = specs.get(a.spec);
            return obj("activity", obj("id", a.id, "minNumber", a.minNumber, "remnant", a.remnant, "timeEnd", millis(a.timeEnd),
                    "gifts", arr(a.gifts, this::giftJson)),
                    "spec", specJson(s, false), "goods", goodsJson(s.goods), "agent", agentJson(a.agent, null));
        });
        route("/gift/gift_detail.do", true, r -> {                                                           // 31
            GiftAct a = giftAct(r.i("actid", -1));
            Gift gift = a == null ? null : a.gifts.stream().filter(x -> x.id == r.i("gftid", -1)).findFirst().orElse(null);
            if (gift == null || goods.get(gift.goods) == null) return res("-1", "赠品不存在");
            Goods g = goods.get(gift.goods);
            JsonObject o = goodsJson(g);
            o.add("specs", arr(g.specs, s -> specJson(s, false)));
            o.add("gift", giftJson(gift));
            return o;
        });
        route("/shoppingcar/add.do", true, r -> {                                                            // 16
            Line l = new Line();
            l.user = r.user.logid; l.spec = r.i("specId", -1); l.agent = r.i("agentId", -1);
            l.number = r.i("number", 0); l.activityType = r.i("activityType", 1); l.activity = r.i("activityId", 0);
            if (l.activityType != 2 && l.activityType != 3) { l.activityType = 1; l.activity = 0; }
            Line same = cartOf(r.user).stream().filter(x -> x.spec == l.spec && x.agent == l.agent
                    && x.activityType == l.activityType && x.activity == l.activity).findFirst().orElse(null);
            if (same != null) l.number += same.number;
            String bad = lineProblem(l);
            if (bad != null) return res("1", bad);      // the detail screens show msg only for code "1"
            if (same != null) same.number = l.number;
            else { l.id = ++nextId; d.cart.add(l); }
            return res("0", "已加入购物车");
        });
        route("/shoppingcar/list.do", true, r -> {                                                           // 17
            Map<Integer, List<Line>> byAgent = new LinkedHashMap<>();
            for (Line l : cartOf(r.user)) byAgent.computeIfAbsent(l.agent, k -> new ArrayList<>()).add(l);
            JsonArray a = new JsonArray();
            byAgent.forEach((agent, lines) -> a.add(obj("agent", agentJson(agent, null), "items", arr(lines, this::lineJson))));
            return a;
        });
        route("/shoppingcar/remove.do", true, r -> {                                                         // 18
            List<Line> gone = cartLines(r.user, r.all("id"));
            if (gone.isEmpty()) return res("-1", "购物车中没有要删除的商品");
            d.cart.removeAll(gone);
            return res("0", "已删除" + gone.size() + "件商品");
        });
        route("/shoppingcar/update_cnt.do", true, r -> {                                                     // 19
            List<Line> ls = cartLines(r.user, r.all("id"));
            if (ls.isEmpty()) return res("-1", "购物车中没有该商品");
            Line l = ls.get(0);
            int n = r.i("cnt", -1), old = l.number;
            // buy-and-gift lines count groups; the cart screen sends groups x minNumber
            if (l.activityType == 3 && n > 0) n = Math.max(1, n / lineMin(l));
            l.number = n;
            String bad = lineProblem(l);
            if (bad != null) { l.number = old; return res("-1", bad); }
            return obj("code", "0", "msg", "修改成功", "number", n);
        });
        route("/shoppingcar/goods_check.do", true, r -> {                                                    // 20
            List<String> ids = r.all("id");
            JsonArray a = new JsonArray();
            if (ids.isEmpty()) a.add(res("-1", "请选择要结算的商品"));
            for (String id : ids) {                                         // one entry per id (see README)
                List<Line> ls = cartLines(r.user, List.of(id));
                String bad = ls.isEmpty() ? "部分商品已不在购物车中" : lineProblem(ls.get(0));
                if (bad != null && !ls.isEmpty()) bad = specs.get(ls.get(0).spec).goods.name + "：" + bad;
                a.add(bad == null ? res("0", "检查通过") : res("-1", bad));
            }
            return a;
        });
        route("/shoppingcar/submit.do", true, r -> {                                                         // 23
            List<String> ids = r.all("id");
            List<Line> ls = cartLines(r.user, ids);
            if (ids.isEmpty() || ls.size() < ids.size()) return res("-1", "购物车中没有这些商品");
            for (Line l : ls) { String bad = lineProblem(l); if (bad != null) return res("-1", bad); }
            Map<String, String> remarks = new HashMap<>();
            for (String s : r.all("remarks")) { int bar = s.indexOf('|'); if (bar > 0) remarks.put(s.substring(0, bar), s.substring(bar + 1)); }
            Map<Integer, List<Line>> byAgent = new LinkedHashMap<>();
            for (Line l : ls) byAgent.computeIfAbsent(l.agent, k -> new ArrayList<>()).add(l);
            List<String> nos = new ArrayList<>();
            for (Map.Entry<Integer, List<Line>> e : byAgent.entrySet()) {
                Order o = new Order();
                o.id = ++nextId; o.user = r.user.logid; o.agent = e.getKey(); o.state = "pay";
                o.orderNo = "TV" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + o.id;
                o.created = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                o.wishtime = r.p("wishtime"); o.remarks = remarks.getOrDefault(String.valueOf(e.getKey()), "");
                Address a = r.user.address;
                o.address = GSON.fromJson(GSON.toJson(a), Address.class);
                o.items = new ArrayList<>();
                for (Line l : e.getValue()) {
                    Line it = GSON.fromJson(GSON.toJson(l), Line.class);
                    it.id = ++nextId; it.user = null; it.price = linePrice(l);
                    o.items.add(it);
                    if (l.activityType == 3) giftAct(l.activity).remnant -= l.number;
                }
                d.orders.add(o);
                nos.add(o.orderNo);
            }
            d.cart.removeAll(ls);
            return obj("code", "0", "msg", "订单提交成功", "orderNo", String.join(",", nos));
        });
        // 24 (type=pay), 124 (type=send)
        route("/order/list_trans.do", true, r -> arr(ordersOf(r.user, o -> o.state.equals(r.p("type"))), this::orderJson));
        // 224 (type=receive), 324 (type=comment)
        route("/order/list_delivery.do", true, r -> arr(ordersOf(r.user, o -> o.state.equals(r.p("type"))), this::orderJson));
        route("/order/cancel.do", true, r -> {                                                               // 26
            Set<Order> hit = new LinkedHashSet<>();
            for (String id : r.all("id")) for (Order o : ordersOf(r.user, o -> true)) {
                if (String.valueOf(o.id).equals(id) || o.items.stream().anyMatch(l -> String.valueOf(l.id).equals(id))) hit.add(o);
            }
            if (hit.isEmpty()) return res("-1", "订单不存在");
            for (Order o : hit) if (!o.state.equals("pay") && !o.state.equals("send")) return res("-1", "订单" + o.orderNo + "当前状态不能取消");
            for (Order o : hit) {
                o.state = "cancel";
                for (Line l : o.items) if (l.activityType == 3 && giftAct(l.activity) != null) giftAct(l.activity).remnant += l.number;
            }
            return res("0", "订单已取消");
        });
        route("/order/confirm_receipt.do", true, r -> {                                                      // 27
            Order o = orderOf(r.user, r.p("id"));
            if (o == null) return res("-1", "订单不存在");
            if (!o.state.equals("receive")) return res("-1", "该订单不是待收货状态");
            o.state = "comment";
            return res("0", "已确认收货");
        });
        route("/order/comment.do", true, r -> {                                                              // 28
            Order o = orderOf(r.user, r.p("id"));
            int agentScore = r.i("agentScore", -1), manScore = r.i("manScore", -1);
            if (o == null) return res("-1", "订单不存在");
            if (!o.state.equals("comment")) return res("-1", "该订单不是待评价状态");
            if (agentScore < 1 || agentScore > 5 || manScore < 1 || manScore > 5) return res("-1", "请为代理商和配送员评分（1-5分）");
            o.agentScore = agentScore; o.manScore = manScore; o.comments = r.p("comments"); o.state = "done";
            return res("0", "评价成功");
        });
        route("/order/history.do", true, r -> arr(page(ordersOf(r.user,
                o -> o.state.equals("done") || o.state.equals("cancel")), r, 10), this::orderJson));         // 29
        route("/order/history_detail.do", true, r -> {                                                       // 30
            Order o = orderOf(r.user, r.p("id"));
            if (o == null) return res("-1", "订单不存在");
            Agent a = agent(o.agent);
            JsonObject j = orderJson(o);
            addressJson(o.address).entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
            j.addProperty("fullAddress", String.join(" ", o.address.province, o.address.city, o.address.district, o.address.address).trim());
            j.addProperty("stateText", stateText(o.state));
            j.addProperty("wishtime", o.wishtime);
            j.addProperty("remarks", o.remarks);
            j.addProperty("deliveryMan", a == null ? "" : a.deliveryMan);
            j.addProperty("deliveryPhone", a == null ? "" : a.deliveryPhone);
            j.add("agentScore", o.agentScore == null ? JsonNull.INSTANCE : GSON.toJsonTree(o.agentScore));
            j.add("manScore", o.manScore == null ? JsonNull.INSTANCE : GSON.toJsonTree(o.manScore));
            j.addProperty("comments", o.comments);
            return j;
        });
        route("/delivery_address/get.do", true, r -> addressJson(r.user.address));                          // 21
        route("/delivery_address/update.do", true, r -> {                                                    // 22
            String man = r.p("linkman"), phone = r.p("linkphone"), addr = r.p("address");
            if (man.isEmpty() || man.equals("null")) return res("-1", "联系人不能为空");
            if (!phone.matches("[0-9+\\- ]{5,20}")) return res("-1", "请输入正确的联系电话");
            if (addr.isEmpty() || addr.equals("null")) return res("-1", "收货地址不能为空");
            Address a = r.user.address;
            a.linkman = man; a.linkphone = phone; a.address = addr;
            return res("0", "收货地址已保存");
        });
        route("/personal/update_passwd.do", true, r -> {                                                     // 32
            String old = r.p("originalPassword"), pw = r.p("newPassword"), conf = r.p("confPassword");
            if (!old.equals(r.user.password)) return res("-1", "原密码错误");
            if (pw.isEmpty()) return res("-1", "新密码不能为空");
            if (!pw.equals(conf)) return res("-1", "两次输入的新密码不一致");
            r.user.password = pw;
            return res("0", "密码修改成功");
        });
        route("/service_tel.do", false, r -> obj("tel", d.servicePhone));                                   // 33
        route("/personal/info.do", true, r -> obj("logid", r.user.logid, "name", r.user.name,               // 34
                "contact", r.user.contact, "phone", r.user.phone));
        route("/version/v_detail.do", false, r -> obj("versionNumber", version,                              // 35
                "url", getBaseUrl() + String.format(d.download.path, version)));
    }

    private JsonObject issueKeys(User u, Object code, String msg) {
        String access = token(), refresh = token();
        accessKeys.put(access, u);
        refreshCodes.put(refresh, u);
        return obj("code", code, "accesskey", access, "refreshcode", refresh, "msg", msg);
    }
}
