/*
 * Stand-in for servers that can't be had here (stubs/server): a small working replacement for the
 * app's own server (the sticker robot, search, uploads and teaching, the newest records, and the
 * user accounts) and a plain stand-in for WeChat's OAuth server, on the JDK's HttpServer.
 *
 * Run: java -cp <classes> duitu.stub.StubServer [port] [data dir]; point the app at it with the
 * system property duitu.server=http://127.0.0.1:<port>.
 */
package duitu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {

    /** One sticker: a catalogue image, an uploaded one that was taught, and its tags. */
    static class Sticker {
        int id;
        String file;
        List<String> tags = new ArrayList<>();
        boolean remote;
        boolean taught;
        long time;
        int[] colour;
    }

    static class User {
        long uid;
        String phone = "";
        String password;
        String name = "";
        String source = "phone";
        Map<String, Object> thirdParty;
    }

    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Sticker> stickers = new ArrayList<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> wechatCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10001;
    private long clock;

    public StubServer(int port, File dataDir) throws IOException {
        loadCatalogue(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = new StubServer(port, data);
        server.start();
        System.out.println("duitu stub server on " + server.address());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's setting duitu.server points at. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The captcha last sent to phone for action, as a person reads it in the log. */
    public synchronized String captcha(String phone, String action) {
        return captchas.get(phone + "|" + action);
    }

    private void loadCatalogue(File dataDir) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        for (Object entry : (List<?>) Json.parse(text)) {
            Map<?, ?> map = (Map<?, ?>) entry;
            Sticker sticker = new Sticker();
            sticker.file = (String) map.get("file");
            for (Object tag : (List<?>) map.get("tags")) sticker.tags.add((String) tag);
            sticker.remote = "remote".equals(map.get("source"));
            byte[] bytes = Files.readAllBytes(new File(dataDir, sticker.file).toPath());
            addSticker(sticker, bytes);
        }
    }

    private void addSticker(Sticker sticker, byte[] bytes) {
        sticker.id = stickers.size() + 1;
        sticker.time = ++clock;
        sticker.colour = averageColour(bytes);
        files.put(sticker.file, bytes);
        stickers.add(sticker);
    }

    /** The mean red, green and blue of an image, or null when it can't be read. */
    static int[] averageColour(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) return null;
            long r = 0, g = 0, b = 0;
            int n = image.getWidth() * image.getHeight();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    r += (rgb >> 16) & 0xff;
                    g += (rgb >> 8) & 0xff;
                    b += rgb & 0xff;
                }
            }
            return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
        } catch (IOException e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = query(exchange.getRequestURI());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = files.get(path.substring("/files/".length()));
                }
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(path), bytes);
                }
                return;
            }
            Object reply;
            synchronized (this) {
                reply = route(path, query, body, base);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> query, byte[] body, String base) {
        switch (path) {
            case "/doutu/robot/reply":
                return ok("images", images(matching(query.get("text"), false, false), limit(query, 9), base));
            case "/doutu/search/keyword":
                return ok("images", images(matching(query.get("keyword"), false, "1".equals(query.get("battle"))),
                        limit(query, 50), base));
            case "/doutu/search/remote":
                return ok("images", images(matching(query.get("keyword"), true, false), limit(query, 50), base));
            case "/doutu/search/image":
                return ok("images", images(similar(query.get("url")), limit(query, 50), base));
            case "/doutu/upload": {
                if (averageColour(body) == null) return error(2001, "不是图片");
                String name = "upload" + (files.size() + 1) + suffix(body);
                files.put(name, body);
                return ok("url", base + "/files/" + name);
            }
            case "/doutu/teach": {
                Map<?, ?> json = (Map<?, ?>) Json.parse(new String(body, StandardCharsets.UTF_8));
                String text = (String) json.get("text");
                byte[] bytes = fileOf((String) json.get("url"));
                if (text == null || text.isEmpty() || bytes == null) return error(2002, "调教失败");
                Sticker sticker = new Sticker();
                sticker.file = "taught" + (stickers.size() + 1) + suffix(bytes);
                sticker.tags.add(text);
                sticker.taught = true;
                addSticker(sticker, bytes);
                return ok("image", record(sticker, base));
            }
            case "/doutu/recent": {
                List<Sticker> newest = new ArrayList<>();
                for (Sticker sticker : stickers) if (!sticker.remote) newest.add(sticker);
                newest.sort(Comparator.comparingLong((Sticker s) -> s.time).reversed());
                return ok("records", images(newest, limit(query, 4), base));
            }
            // Unlike WeChat's access_token endpoint, appid, secret and grant_type are ignored
            // here. Any non-empty code is accepted, and the same code may be exchanged again and
            // again, always for the same openid. The reply also has no refresh_token.
            case "/sns/oauth2/access_token":
                return wechatToken(query.get("code"));
            case "/sns/userinfo":
                return wechatUser(query.get("access_token"));
            default:
                if (path.startsWith("/user/doutu/")) {
                    Map<?, ?> json = (Map<?, ?>) Json.parse(new String(body, StandardCharsets.UTF_8));
                    return user(path.substring("/user/doutu/".length()), json);
                }
                return null;
        }
    }

    private static int limit(Map<String, String> query, int fallback) {
        String limit = query.get("limit");
        return limit == null ? fallback : Integer.parseInt(limit);
    }

    /** Stickers with a tag found in text (or taught for it), the taught and newest first. */
    private List<Sticker> matching(String text, boolean remote, boolean taughtOnly) {
        List<Sticker> result = new ArrayList<>();
        if (text == null || text.isEmpty()) return result;
        for (Sticker sticker : stickers) {
            if (sticker.remote != remote || (taughtOnly && !sticker.taught)) continue;
            for (String tag : sticker.tags) {
                if (text.contains(tag) || (tag.contains(text) && !sticker.taught)) {
                    result.add(sticker);
                    break;
                }
            }
        }
        result.sort(Comparator.comparing((Sticker s) -> !s.taught).thenComparing(s -> -s.time));
        return result;
    }

    /** Local stickers ordered by how near their mean colour is to the image's. */
    private List<Sticker> similar(String url) {
        byte[] bytes = fileOf(url);
        final int[] colour = bytes == null ? null : averageColour(bytes);
        List<Sticker> result = new ArrayList<>();
        if (colour == null) return result;
        for (Sticker sticker : stickers) if (!sticker.remote && sticker.colour != null) result.add(sticker);
        result.sort(Comparator.comparingInt(s -> distance(s.colour, colour)));
        return result;
    }

    private static int distance(int[] a, int[] b) {
        int d = 0;
        for (int k = 0; k < 3; k++) d += (a[k] - b[k]) * (a[k] - b[k]);
        return d;
    }

    private byte[] fileOf(String url) {
        if (url == null) return null;
        int at = url.indexOf("/files/");
        return at < 0 ? null : files.get(url.substring(at + "/files/".length()));
    }

    private List<Object> images(List<Sticker> list, int limit, String base) {
        List<Object> result = new ArrayList<>();
        for (Sticker sticker : list) {
            if (result.size() >= limit) break;
            result.add(record(sticker, base));
        }
        return result;
    }

    private static Map<String, Object> record(Sticker sticker, String base) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", sticker.id);
        map.put("url", base + "/files/" + sticker.file);
        map.put("text", sticker.tags.get(0));
        map.put("taught", sticker.taught);
        map.put("time", sticker.time);
        return map;
    }

    private Object user(String action, Map<?, ?> json) {
        String phone = (String) json.get("phone");
        String password = (String) json.get("password");
        switch (action) {
            case "get/captcha": {
                String kind = String.valueOf(json.get("action"));
                if (phone == null || phone.isEmpty()) return error(1001, "手机号不能为空");
                if (kind.equals("register") && usersByPhone.containsKey(phone)) return error(1002, "该手机号已经注册过");
                if (kind.equals("reset") && !usersByPhone.containsKey(phone)) return error(1003, "该手机号未注册");
                String code = String.format("%06d", random.nextInt(1000000));
                captchas.put(phone + "|" + kind, code);
                System.out.println("captcha for " + phone + " (" + kind + "): " + code);
                return ok(null, null);
            }
            case "login/with/captcha": {
                if (!checkCaptcha(phone, "login", json)) return error(1004, "验证码错误");
                User user = usersByPhone.get(phone);
                if (user == null) {
                    // A new phone sets its password first: the captcha stays valid for that registration.
                    captchas.put(phone + "|register", (String) json.get("captcha"));
                    return error(1005, "请设置密码");
                }
                return ok("user_info", userInfo(user));
            }
            case "login/with/password": {
                User user = usersByPhone.get(phone);
                if (user == null || user.password == null || !user.password.equals(password)) {
                    return error(1006, "手机号或密码错误");
                }
                return ok("user_info", userInfo(user));
            }
            case "register": {
                if (usersByPhone.containsKey(phone)) return error(1002, "该手机号已经注册过");
                if (!checkCaptcha(phone, "register", json)) return error(1004, "验证码错误");
                User user = newUser(phone);
                user.password = password;
                return ok("user_info", userInfo(user));
            }
            case "reset/password": {
                User user = usersByPhone.get(phone);
                if (user == null) return error(1003, "该手机号未注册");
                if (!checkCaptcha(phone, "reset", json)) return error(1004, "验证码错误");
                user.password = password;
                return ok("user_info", userInfo(user));
            }
            case "third/party/bind/with/phone": {
                User user = usersById.get(((Number) json.get("uid")).longValue());
                if (user == null || user.thirdParty == null) return error(1007, "用户不存在");
                if (!checkCaptcha(phone, "bind", json)) return error(1004, "验证码错误");
                usersByPhone.remove(user.phone);
                user.phone = phone;
                usersByPhone.put(phone, user);
                return ok("user_info", userInfo(user));
            }
            case "login/with/qq":
            case "login/with/wechat": {
                String source = action.endsWith("qq") ? "qq" : "wechat";
                String openId = (String) json.get("open_id");
                if (openId == null || openId.isEmpty()) return error(1009, "授权信息不完整");
                User user = usersByOpenId.get(source + ":" + openId);
                if (user == null) {
                    user = newUser("");
                    user.source = source;
                    usersByOpenId.put(source + ":" + openId, user);
                }
                user.thirdParty = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : json.entrySet()) {
                    Object value = entry.getValue();
                    user.thirdParty.put((String) entry.getKey(), value instanceof Double ? ((Double) value).intValue() : value);
                }
                return ok("user_info", userInfo(user));
            }
            default:
                return null;
        }
    }

    private boolean checkCaptcha(String phone, String kind, Map<?, ?> json) {
        String code = captchas.get(phone + "|" + kind);
        if (code == null || !code.equals(json.get("captcha"))) return false;
        captchas.remove(phone + "|" + kind);
        return true;
    }

    private User newUser(String phone) {
        User user = new User();
        user.uid = nextUid++;
        user.phone = phone;
        user.name = phone.isEmpty() ? "" : "用户" + phone.substring(Math.max(0, phone.length() - 4));
        usersById.put(user.uid, user);
        if (!phone.isEmpty()) usersByPhone.put(phone, user);
        return user;
    }

    private static Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", user.uid);
        info.put("name", user.name);
        info.put("phone", user.phone);
        info.put("avatar", "");
        info.put("source", user.source);
        if (user.thirdParty != null) info.put(user.source + "_info", user.thirdParty);
        return info;
    }

    /** WeChat's OAuth stand-in: a code from the app is exchanged once for a token. */
    private Object wechatToken(String code) {
        if (code == null || code.isEmpty()) return wechatError();
        String token = "token" + Long.toHexString(random.nextLong());
        // Tokens are kept for good, so one stays valid here long past the 7200 seconds the reply
        // states.
        wechatCodes.put(token, code);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("access_token", token);
        map.put("expires_in", 7200);
        map.put("openid", WECHAT_OPEN_ID);
        map.put("scope", "snsapi_userinfo");
        return map;
    }

    /** The one WeChat user that this stand-in signs in. */
    static final String WECHAT_OPEN_ID = "wx_standin_user";

    /**
     * WeChat's userinfo also takes an openid. Here only the token is checked, and every valid
     * token gets the same fixed profile, with no privilege list.
     */
    private Object wechatUser(String token) {
        if (token == null || !wechatCodes.containsKey(token)) return wechatError();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("openid", WECHAT_OPEN_ID);
        map.put("nickname", "微信用户");
        map.put("sex", 1);
        map.put("province", "Guangdong");
        map.put("city", "Shenzhen");
        map.put("country", "CN");
        map.put("headimgurl", "");
        map.put("unionid", "union_" + WECHAT_OPEN_ID);
        return map;
    }

    private static Object wechatError() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errcode", 40029);
        map.put("errmsg", "invalid code");
        return map;
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("err_code", 0);
        if (key != null) result.put(key, value);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("err_no", 0);
        reply.put("result", result);
        return reply;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("err_code", code);
        result.put("err_msg", message);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("err_no", 0);
        reply.put("result", result);
        return reply;
    }

    private static String suffix(byte[] bytes) {
        if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') return ".gif";
        if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P') return ".png";
        return ".jpg";
    }

    private static String contentType(String path) {
        if (path.endsWith(".gif")) return "image/gif";
        if (path.endsWith(".png")) return "image/png";
        return "image/jpeg";
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> map = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
