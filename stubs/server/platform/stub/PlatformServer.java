package platform.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the game platform's server, which the SDK talks to over HTTP. It is not the real
 * platform: a small JDK-only server on loopback that answers the SDK's requests by their "t" code
 * (GET query or POST form) from what it was sent and what it holds in memory (games, devices,
 * accounts, sessions, balances, orders, uploads). The code areas register their replies in the
 * constructor; the README lists each code and its reply shape.
 */
public class PlatformServer {
    /** One request code's reply, from the request's parameters. */
    public interface Code {
        String reply(Map<String, String> p) throws Exception;
    }

    /** A game the platform serves, with what its config (t=0) and menu (t=34) report. */
    public static class Game {
        public final String id;
        public final String name;
        public String tel = "400-000-0000";
        public String email = "service@platform.example";
        public String qq = "10000";
        /** "0" landscape, "1" portrait */
        public String direction = "1";
        public String discount = "1";
        public String adswitch = "0";
        /** "1" offers quick registration */
        public String quickRegister = "1";
        /** pay methods the pay list (t=9) offers, "paytype:payid:payName" comma-separated */
        public String pays = "ZFB:1:安全支付,YLZF:4:银行卡,YLZF:5:信用卡,SZX:2:移动充值卡,UNICOM:3:联通充值卡,TELECOM:6:电信充值卡,"
                + "WAPZFB:7:网页支付,CARDZFB:8:储蓄卡网页支付,CARDZFB:9:信用卡网页支付";
        /** the game's key: signs t=15 and t=32 replies, checks the order query's sign */
        public String apiKey = "demo-api-key";
        /** gift codes (t=15) not yet exchanged: code -> gift */
        public final Map<String, String> gifts = new ConcurrentHashMap<String, String>();

        public Game(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A platform account; balance is in fen (10 a grape, 100 a yuan). */
    public static class Account {
        public final String uid;
        public final String name;
        public String pwd;
        public String nickname;
        public String phone = "-1";
        public String level = "1";
        public int balance;
        public String sign;
        public String sid;
        /** the phone and code of the last bind-phone text (t=18) */
        public String smsPhone;
        public String smsCode;
        /** profile fields as t=36 set them (fullname, sex, address, ...) */
        public final Map<String, String> profile = new ConcurrentHashMap<String, String>();
        /** head photo (t=37) and its version, 0 none */
        public byte[] photo;
        public int photoVer;

        public Account(String uid, String name, String pwd) {
            this.uid = uid;
            this.name = name;
            this.pwd = pwd;
            this.nickname = name;
        }
    }

    /** An order the platform took; money in yuan as the SDK sent it; status "-9" unpaid, "1" paid, "0" failed. */
    public static class Order {
        public final String orderid;
        public final String uid;
        public String cporderid;
        public String gameid;
        public String payid;
        public String paytype;
        public String money;
        public long time = System.currentTimeMillis();
        public String status = "-9";

        public Order(String orderid, String uid) {
            this.orderid = orderid;
            this.uid = uid;
        }
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    public final Map<String, Game> games = new ConcurrentHashMap<String, Game>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
    private final Map<String, Code> pages = new ConcurrentHashMap<String, Code>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/gamesdk/", this::serve);
        http.setExecutor(pool);
        InitCodes.register(this);
        AccountCodes.register(this);
        PayCodes.register(this);
        UserCodes.register(this);
        ProfileCodes.register(this);
        DataCodes.register(this);
    }

    /** Registers the reply to request code t. */
    public void on(String t, Code code) {
        codes.put(t, code);
    }

    /** Registers an HTML page under /gamesdk/page/name. */
    public void page(String name, Code code) {
        pages.put(name, code);
    }

    /**
     * Serves files under /gamesdk/file/name: source gives a name's bytes, or null (404). A Range of
     * "bytes=from-" gets the rest from that byte (206), or 416 when nothing is left.
     */
    public void files(Function<String, byte[]> source) {
        http.createContext("/gamesdk/file/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/gamesdk/file/".length());
            byte[] body = source.apply(name);
            String range = ex.getRequestHeaders().getFirst("Range");
            int status = body == null ? 404 : 200;
            if (body != null && range != null && range.matches("bytes=\\d+-")) {
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                if (from < body.length) {
                    status = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                    body = Arrays.copyOfRange(body, from, body.length);
                } else {
                    status = 416;
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    body = null;
                }
            }
            System.out.println("[platform] GET " + ex.getRequestURI().getPath() + " -> " + status);
            send(ex, status, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", body);
        });
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/gamesdk";
    }

    /** The SDK's request address (PTSDKCmd.HttpName). */
    public String sdkUrl() {
        return baseUrl() + "/sdk";
    }

    public Account accountByUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) return a;
        }
        return null;
    }

    /** The account whose uid (u) and session sign the request carries, or null. */
    public Account session(Map<String, String> p) {
        Account a = accountByUid(p.get("u"));
        return a != null && a.sign != null && a.sign.equals(p.get("sign")) ? a : null;
    }

    public PlatformServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        Code code;
        if (path.startsWith("/gamesdk/page/")) {
            code = pages.get(path.substring("/gamesdk/page/".length()).replaceAll("/.*", ""));
        } else {
            code = codes.get(String.valueOf(p.get("t")));
        }
        int status = 200;
        String body;
        try {
            body = code == null ? null : code.reply(p);
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            status = 404;
            body = "no reply for " + path + " t=" + p.get("t");
        }
        System.out.println("[platform] " + ex.getRequestMethod() + " " + path + " t=" + p.get("t") + " -> " + status);
        send(ex, status, body.startsWith("<html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the reply; a null body is sent as an empty one. */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        if (body != null) os.write(body);
        os.close();
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Starts the stand-in on the given port (default 8090) with one game, id 3. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        PlatformServer server = new PlatformServer(port).start();
        server.games.put("3", new Game("3", "示例游戏"));
        System.out.println("platform stand-in at " + server.sdkUrl());
    }
}
