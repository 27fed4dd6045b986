// A small stand-in for the game platform's gateway server: sign-in, config, pay and update.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/** /openapi/ on 127.0.0.1, HTTP :80 and HTTPS :443, for gateway.example and api.example (stubs/hosts). */
public final class Gateway {
    static final String BASE = "https://gateway.example/openapi/";
    static final Path DIR = Path.of(System.getProperty("user.dir"), "stubs");

    record Account(String uid, String name, String password, String accessToken) {}
    record Session(String state, String username, String code) {}

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>(); // username ->
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>(); // state ->
    private static final Set<String> payTokens = ConcurrentHashMap.newKeySet();
    private static final List<String> reports = new CopyOnWriteArrayList<>();
    private static final AtomicInteger uids = new AtomicInteger(10000);
    private static final SecureRandom random = new SecureRandom();
    private static volatile boolean paid;
    private static HttpServer http, https;

    /** Binds both servers once; later calls do nothing until stop(). */
    public static synchronized void start() {
        if (http != null) return;
        try (InputStream in = Files.newInputStream(DIR.resolve("gateway.p12"))) {
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS"); // default provider: Conscrypt under Robolectric
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer s : List.of(plain, secure)) {
                s.createContext("/", Gateway::handle);
                s.start();
            }
            http = plain;
            https = secure;
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in cannot start", e);
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = https = null;
    }

    /** Drops accounts, sessions, pay tokens, reports and the paid flag. */
    public static void reset() {
        accounts.clear();
        sessions.clear();
        payTokens.clear();
        reports.clear();
        paid = false;
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The device JSON strings posted to collect.html, oldest first. */
    public static List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** What the login form answers: a new username registers, a known one needs its password. */
    public static JSONObject login(String username, String password) {
        if (username == null || username.isEmpty() || password == null) return json("code", "96", "message", "empty");
        Account a = accounts.computeIfAbsent(username,
                n -> new Account(String.valueOf(uids.incrementAndGet()), n, password, hex(16)));
        if (!a.password().equals(password)) return json("code", "97", "message", "wrong password");
        return json("code", "100", "result", user(a, newSession(a), "account_type", "4399"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), name = path.startsWith("/openapi/") ? path.substring(9) : "";
            boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (post) p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            Path file = DIR.resolve(name.replaceFirst("^download/", ""));
            String type = "text/html; charset=utf-8", page = post ? null : switch (name) {
                case "login.html" -> "<form method=\"post\" action=\"" + BASE + "login.html\">"
                        + "<input name=\"username\" value=\"\"><input type=\"password\" name=\"password\" value=\"\">"
                        + "<input type=\"submit\" value=\"Sign in\"></form>";
                case "usercenter.html" -> "<form method=\"post\" action=\"" + BASE + "usercenter.html\">"
                        + "<input type=\"hidden\" name=\"state\" value=\"" + p.getOrDefault("state", "").replaceAll("\\W", "")
                        + "\"><input type=\"submit\" value=\"My account\"></form>";
                case "box.html" -> "<h1>Game box</h1><p>More games from the platform.</p>";
                default -> null;
            };
            byte[] body = page == null ? null : ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(UTF_8);
            if (!post && name.matches("download/\\w[\\w.-]*\\.apk") && Files.isRegularFile(file)) {
                type = "application/vnd.android.package-archive";
                body = Files.readAllBytes(file);
            } else if (post) {
                type = "application/json; charset=utf-8";
                JSONObject answer = ex instanceof HttpsExchange ? answer(name, p) : null; // forms over HTTPS only
                body = answer == null ? null : answer.toString().getBytes(UTF_8);
            }
            int status = body == null ? 404 : 200;
            if (body == null) body = "not found".getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", status == 404 ? "text/plain" : type);
            ex.sendResponseHeaders(status, body.length); // a known length: sent as Content-Length
            ex.getResponseBody().write(body);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace(); // HttpServer would only drop the connection
            throw e;
        }
    }

    /** The JSON answer to a form posted to openapi/name, or null for an unknown name. */
    private static JSONObject answer(String name, Map<String, String> form) {
        Function<String, String> p = k -> form.getOrDefault(k, "");
        Session s = sessions.get(p.apply("state"));
        JSONObject me = s == null ? null : json("code", "100", "result", user(accounts.get(s.username()), s, "code", null));
        JSONObject game = game(p.apply("device")), up = game == null ? null : game.optJSONObject("upgrade");
        return switch (name) {
            case "login.html" -> login(form.get("username"), form.get("password"));
            case "oauth.html" -> me != null ? me : json("code", "99", "result", BASE + "login.html");
            case "oauth-out.html" -> game == null ? json("code", "91", "message", "unknown game")
                    : sessions.remove(p.apply("state")) != null ? json("code", "100", "result", "true")
                    : json("code", "95", "result", "false");
            case "oauth-migrate.html" -> accounts.values().stream()
                    .filter(a -> a.accessToken().equals(p.apply("accessToken"))).findAny()
                    .map(a -> json("code", "100", "result", user(a, newSession(a)))).orElse(json("code", "95"));
            case "pay.html" -> {
                if (s == null) yield json("code", 95, "message", "session expired, please sign in again");
                String token = hex(16);
                payTokens.add(token);
                yield json("code", 100, "result", json("token", token));
            }
            case "debug-payApi.html" -> !payTokens.contains(p.apply("token")) || !p.apply("sdk_sign").equals(
                    sign(p.apply("game_union") + "77" + p.apply("pay_money") + p.apply("mark") + p.apply("uid")
                            + URLEncoder.encode(p.apply("uname"), UTF_8) + p.apply("token")))
                    ? json("code", "91", "message", "sign error")
                    : paid ? json("code", "100", "message", "paid") : json("code", "90", "message", "unpaid");
            case "config.html" -> game == null ? json("code", "91", "message", "unknown game")
                    : json("code", "100", "result", game.optJSONObject("config"));
            case "upgrade.html" -> up == null ? json("code", "91") : json("code", "100", "result", json(
                    "version", up.opt("version"), "version_code", up.opt("version_code"),
                    "size", DIR.resolve(up.optString("file")).toFile().length(),
                    "url", "https://gateway.example/openapi/download/" + up.optString("file")));
            case "collect.html" -> {
                reports.add(p.apply("device"));
                yield json("code", "100");
            }
            case "usercenter.html" -> me != null ? me
                    : json("error", "invalid_request", "error_description", "Session expired");
            default -> null;
        };
    }

    /** The entry of stubs/gateway.json named by a device JSON's GAME_KEY, or null. */
    private static JSONObject game(String device) {
        try {
            String key = new JSONObject(device).optString("GAME_KEY");
            return key.isEmpty() ? null : new JSONObject(Files.readString(DIR.resolve("gateway.json"))).optJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static Session newSession(Account a) {
        Session s = new Session(hex(16), a.name(), hex(8));
        sessions.put(s.state(), s);
        return s;
    }

    /** The keys the SDK's UserInfo reads; more pairs add keys, a null value drops one. */
    private static JSONObject user(Account a, Session s, Object... more) {
        List<Object> kv = new ArrayList<>(List.of("uid", a.uid(), "state", s.state(), "code", s.code(),
                "username", a.name(), "nick", a.name(), "bindedphone", "", "avatar_middle", "",
                "access_token", a.accessToken()));
        kv.addAll(Arrays.asList(more));
        return json(kv.toArray());
    }

    /** md5 lower hex of Base64(text), characters 8..24, as RechargeTester.buildSign makes it. */
    static String sign(String text) {
        try {
            byte[] b64 = Base64.getEncoder().encode(text.getBytes(UTF_8));
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b64)).substring(8, 24);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        return map;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
