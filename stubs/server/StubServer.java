// Stand-in for the app's own server (server.example, track.example) and its image host, which
// cannot be had here. It answers every path the app calls (see ../shared/SERVER.md) from what the
// app has sent, kept per user in memory; fixed catalogues (tasks, sign-in amounts, ads, cards,
// switches, app version) come from catalogue.json beside this file. stubs/hosts points the app's
// host names at 127.0.0.1, where this listens on port 80 (on the address server.example names), and
// on port 443 for the app's HTTPS calls, with the certificate that build/resources.sh makes (the
// keystore named by -Dstub.keystore; the tests' JVM trusts it through javax.net.ssl.trustStore).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    public static final int PORT = 80;
    public static final int TLS_PORT = 443;
    private static StubServer instance;

    /** The catalogue read from catalogue.json; a test may change it in memory. */
    public JSONObject catalogue;
    /** Every request as "scheme://host/path?query", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Phone codes sent, by phone number. */
    public final Map<String, String> phoneCodes = new HashMap<>();
    /** Answers a test sets by path in place of the stand-in's own: status, content type, body, cut short. */
    public final Map<String, Object[]> forced = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextUserId = 1000;
    private long nextLogId = 1;

    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            StubServer server = new StubServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), PORT), 0);
            http.createContext("/", server);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), TLS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", server);
            https.setExecutor(Executors.newFixedThreadPool(4));
            https.start();
            instance = server;
        }
        instance.reset();
        return instance;
    }

    /**
     * TLS with the stand-in's own certificate. Conscrypt (which Robolectric installs) runs it: the
     * JDK's own TLS fails to start beside the providers Robolectric adds.
     */
    private static SSLContext tls() throws IOException {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"));
            keys.load(in, password);
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "Conscrypt");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private StubServer() throws IOException {
        reset();
    }

    /** Forgets every user and request and reads the catalogue again. */
    public synchronized void reset() throws IOException {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        users.clear();
        requests.clear();
        phoneCodes.clear();
        forced.clear();
    }

    /** Answers path with this status, type and body; a cut answer promises more bytes than it sends. */
    public void force(String path, int status, String type, String body, boolean cut) {
        forced.put(path, new Object[]{status, type, body, cut});
    }

    /** The requests whose path contains the given text. */
    public List<String> requests(String pathPart) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) {
                if (r.contains(pathPart)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** The user registered last. */
    public synchronized User lastUser() {
        User last = null;
        for (User u : users.values()) {
            last = u;
        }
        return last;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add((exchange instanceof HttpsExchange ? "https://" : "http://") + host + path + (query == null ? "" : "?" + query));
        Object[] f = forced.get(path);
        if (f != null) {
            byte[] b = ((String) f[2]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (String) f[1]);
            exchange.sendResponseHeaders((Integer) f[0], (Boolean) f[3] ? b.length + 4096 : b.length);
            exchange.getResponseBody().write(b);
            exchange.getResponseBody().flush();
            if ((Boolean) f[3]) {
                // the server drops the connection when its handler fails
                throw new IOException("cut short");
            }
            exchange.getResponseBody().close();
            return;
        }
        byte[] body;
        String type = "application/json;charset=utf-8";
        if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            body = placeholderPng(path);
            type = "image/png";
        } else if (path.endsWith(".apk")) {
            body = new byte[64 * 1024];
            type = "application/vnd.android.package-archive";
        } else if (path.endsWith(".htm")) {
            body = answer(path, params(query), exchange.getRequestHeaders().getFirst("token")).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            body = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html;charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new TreeMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    synchronized JSONObject answer(String path, Map<String, String> p, String token) {
        try {
            if (path.startsWith("/api/passport/") || path.startsWith("/api/track/") || path.startsWith("/api/search/")
                    || path.startsWith("/api/ad/") || path.startsWith("/api/stat/") || path.equals("/api/constant/systemValue.htm")
                    || path.equals("/api/open/app/version.htm")) {
                return open(path, p, token);
            }
            User u = signedUser(p, token);
            if (u == null) {
                return reply(401, "未登录", null);
            }
            return Routes.answer(this, u, path, p);
        } catch (JSONException e) {
            return reply(500, e.toString(), null);
        }
    }

    /** Paths that need no signed-in user (the token is read where there is one). */
    private JSONObject open(String path, Map<String, String> p, String token) throws JSONException {
        User u = signedUser(p, token);
        switch (path) {
            case "/api/passport/register/guest.htm":
                return login(newUser(2, null));
            case "/api/search/package/switch.htm":
                return ok(catalogue.getJSONObject("switches").optInt(p.get("switch"), 1));
            case "/api/constant/systemValue.htm": {
                JSONObject data = new JSONObject();
                for (String key : p.get("keys").split(",")) {
                    data.put(key, catalogue.getJSONObject("systemValues").opt(key));
                }
                return ok(data);
            }
            case "/api/open/app/version.htm":
                return ok(new JSONObject().put("app_version", catalogue.getJSONObject("appVersion")));
            case "/api/passport/phoneCode/send.htm": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return reply(500, "手机号码格式不正确", null);
                }
                phoneCodes.put(phone, String.valueOf(1000 + random.nextInt(9000)));
                return reply(200, "验证码已发送", null);
            }
            case "/api/passport/login/phone.htm": {
                if (!codeMatches(p)) {
                    return reply(500, "验证码错误", null);
                }
                User found = byPhone(p.get("phone"));
                if (found == null) {
                    found = u != null && u.type == 2 ? u : newUser(1, p.get("inviteCode"));
                    found.type = 1;
                    found.phone = p.get("phone");
                }
                return login(found);
            }
            case "/api/passport/login/wx.htm": {
                String openid = "wx_" + p.get("code");
                for (User one : users.values()) {
                    if (openid.equals(one.wxId) && one.phone != null) {
                        return login(one);
                    }
                }
                return reply(403, "请绑定手机号", new JSONObject().put("openid", openid));
            }
            case "/api/passport/register/wx.htm": {
                if (!codeMatches(p)) {
                    return reply(500, "验证码错误", null);
                }
                User found = byPhone(p.get("phone"));
                if (found == null) {
                    found = newUser(1, p.get("inviteCode"));
                    found.phone = p.get("phone");
                }
                found.wxId = p.get("wxId");
                found.wxBound = true;
                return login(found);
            }
            case "/api/passport/inviteCode/match.htm":
                return ok(new JSONObject().put("inviteCode", catalogue.optString("matchedInviteCode")));
            case "/api/ad/getAds.htm": {
                JSONArray data = new JSONArray();
                for (String key : p.get("appKeys").split(",")) {
                    JSONArray ads = catalogue.getJSONObject("ads").optJSONArray(key);
                    for (int i = 0; ads != null && i < ads.length(); i++) {
                        data.put(new JSONObject(ads.getJSONObject(i).toString()).put("appKey", key));
                    }
                }
                return ok(data);
            }
            case "/api/ad/getAllAds.htm": {
                JSONArray data = new JSONArray();
                for (String key : p.get("appKeys").split(",")) {
                    JSONArray ads = catalogue.getJSONObject("ads").optJSONArray(key);
                    data.put(new JSONObject().put("appKey", key).put("adInfo", ads == null ? new JSONArray() : ads));
                }
                return ok(data);
            }
            default:
                // stats, monitors, track/open and track/msg: kept in requests
                return ok(null);
        }
    }

    private boolean codeMatches(Map<String, String> p) {
        String code = phoneCodes.get(p.get("phone"));
        return code != null && code.equals(p.get("authCode"));
    }

    private User byPhone(String phone) {
        for (User one : users.values()) {
            if (phone != null && phone.equals(one.phone)) {
                return one;
            }
        }
        return null;
    }

    User newUser(int type, String inviterCode) {
        User u = new User();
        u.id = nextUserId++;
        u.type = type;
        u.secret = Long.toHexString(random.nextLong());
        u.inviteCode = "Y" + u.id;
        u.nickName = "用户" + u.id;
        u.headImg = "http://img.cdn.example/head/" + u.id + ".png";
        u.createTime = now();
        for (User one : users.values()) {
            if (one.inviteCode.equals(inviterCode)) {
                u.inviterId = one.id;
            }
        }
        users.put(u.id, u);
        return u;
    }

    private JSONObject login(User u) throws JSONException {
        String token = Base64.getEncoder().encodeToString((u.secret + "//" + u.id).getBytes(StandardCharsets.UTF_8));
        return ok(new JSONObject().put("user", u.toJson()).put("token", token));
    }

    /** The user named by the token header, when its signature over the parameters is right. */
    private User signedUser(Map<String, String> p, String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            String[] parts = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(token, "UTF-8")), StandardCharsets.UTF_8).split("//");
            User u = users.get(Long.parseLong(parts[1].trim()));
            if (u == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder(u.secret);
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    sb.append(e.getKey()).append(e.getValue());
                }
            }
            sb.append(u.secret);
            return md5(sb.toString()).equals(parts[0]) ? u : null;
        } catch (Exception e) {
            return null;
        }
    }

    long nextLogId() {
        return nextLogId++;
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static JSONObject ok(Object data) throws JSONException {
        return reply(200, "success", data);
    }

    static JSONObject reply(int code, String message, Object data) {
        try {
            JSONObject r = new JSONObject().put("code", code).put("message", message);
            if (data != null) {
                r.put("data", data);
            }
            return r;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One solid square, its colour taken from the path, so each picture tells itself apart. */
    static byte[] placeholderPng(String path) throws IOException {
        int size = 64;
        int rgb = path.hashCode() & 0xffffff | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
