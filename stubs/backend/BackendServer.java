/*
 * Stand-in for the app's backend, the service that ApiService, ChatClient and JiaoYouClient talk
 * to. A plain JDK HttpServer on 127.0.0.1 that works out every answer from the data files in
 * stubs/backend/data (config.json, stories.json, texts.json, ads.json, orders.json) and what the
 * app has sent since it started: guest and code logins with tokens, the user, profile, nickname,
 * preference and orders,
 * stories (by label, detail, favourites, history, rank, search, the dialogue scripts), agreement
 * texts and notices, feedback with uploaded images, award commands and ad configuration. Requests
 * are checked against the channel secret, and decrypted/encrypted with the mirrored cipher keys
 * when the app sends them encrypted. The SMS code it "sends" is printed and kept for lastCode.
 * Anything else answers 404 "not provided". State lives in memory only.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject config;
    private final JsonObject texts;
    private final JsonObject ads;
    private final JsonArray orders;
    private final List<Story> stories;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<Long>> codeTimes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream("src/main/res/raw/app_config.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        int port = Integer.parseInt(settings.getProperty("/QiWu/Service/Port"));
        new BackendServer(new File(args.length > 0 ? args[0] : "stubs/backend/data"), port).start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port);
    }

    public BackendServer(File dataDir, int port) throws IOException {
        config = read(new File(dataDir, "config.json"), JsonObject.class);
        texts = read(new File(dataDir, "texts.json"), JsonObject.class);
        ads = read(new File(dataDir, "ads.json"), JsonObject.class);
        orders = read(new File(dataDir, "orders.json"), JsonArray.class);
        stories = GSON.fromJson(new String(Files.readAllBytes(new File(dataDir, "stories.json").toPath()), StandardCharsets.UTF_8),
                new TypeToken<List<Story>>() { }.getType());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The last SMS code sent to phone.
     */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        boolean cipher = "AES".equals(exchange.getRequestHeaders().getFirst("X-Cipher"));
        Call call = new Call(exchange);
        int status = 200;
        Object reply;
        try {
            String raw = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            checkSign(exchange, raw);
            String text = cipher && !raw.isEmpty() ? crypt(Cipher.DECRYPT_MODE, "decrypt", raw) : raw;
            call.in = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            reply = route(exchange.getRequestURI().getPath(), call);
        } catch (Fail fail) {
            status = fail.status;
            reply = map("code", fail.code, "message", fail.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = map("code", "SERVER_ERROR", "message", e.toString());
        }
        String out = reply instanceof String ? (String) reply : GSON.toJson(reply);
        if (cipher) {
            out = crypt(Cipher.ENCRYPT_MODE, "encrypt", out);
            exchange.getResponseHeaders().set("X-Cipher", "AES");
        }
        if (call.renewed != null) {
            exchange.getResponseHeaders().set("X-Token-Type", "Bearer");
            exchange.getResponseHeaders().set("X-Access-Token", call.renewed.access);
            exchange.getResponseHeaders().set("X-Refresh-Token", call.renewed.refresh);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private Object route(String path, Call call) throws Fail {
        switch (path) {
            case "/auth/guest": return guestLogin(call);
            case "/auth/refresh": return refresh(call);
            case "/auth/code": return sendCode(call);
            case "/auth/login": return codeSession(call);
            case "/auth/code-login": return bindPhone(call);
            case "/auth/logout": return logout(call);
            case "/user/current":
            case "/user/session": return userInfo(call.user());
            case "/user/nickname": return nickname(call);
            case "/user/preference": return preference(call);
            case "/user/settings": return map("contentType", call.user().contentType, "token", call.session.access);
            case "/user/profile": return profile(call.user());
            case "/user/push": call.user().pushId = call.str("pushId"); return map();
            case "/user/features": call.user(); return ads.get("features");
            case "/user/orders": return orders(call);
            case "/story/list": return storiesByLabel(call);
            case "/story/detail": return detail(call);
            case "/story/favourite/add": return favourite(call, true);
            case "/story/favourite/remove": return favourite(call, false);
            case "/story/favourites": return favourites(call);
            case "/story/rank": return rank(call);
            case "/story/search": return search(call);
            case "/story/history": return history(call);
            case "/story/roles": return story(call.str("workName")).roles;
            case "/dialog": return dialog(call);
            case "/text/template": return map("content", text("templates", call.str("id")));
            case "/text/notice": return text("notices", call.str("key"));
            case "/file/upload": return upload(call);
            case "/feedback/submit": return submitFeedback(call);
            case "/feedback/list": return feedbackPage(call);
            case "/award/commands": return ads.get("awards");
            case "/ad/requirement": return ads.get("requirement");
            case "/ad/notice": return notice(call.str("position"));
            default: throw new Fail(404, "NOT_PROVIDED", "not provided");
        }
    }

    // Accounts

    private Object guestLogin(Call call) throws Fail {
        String device = call.str("deviceId") != null ? call.str("deviceId") : call.str("serial");
        if (device == null) {
            throw new Fail(400, "NO_DEVICE", "缺少设备标识");
        }
        User user = null;
        for (User each : users.values()) {
            user = device.equals(each.device) ? each : user;
        }
        return tokens(user != null ? user : newUser(device, null));
    }

    /**
     * A refresh token the server doesn't know, or a user who logged out, needs an account login.
     */
    private Object refresh(Call call) {
        Session old = null;
        for (Session each : sessions.values()) {
            old = each.refresh.equals(call.str("refreshToken")) ? each : old;
        }
        if (old == null || users.get(old.user).needsAccountLogin) {
            return map("retcode", 30037, "message", "请使用账号登录");
        }
        sessions.remove(old.access);
        return tokens(users.get(old.user));
    }

    private Object sendCode(Call call) throws Fail {
        String phone = phone(call);
        long now = System.currentTimeMillis();
        List<Long> times = codeTimes.computeIfAbsent(phone, k -> new ArrayList<>());
        times.removeIf(t -> t < now - 600_000);
        if (times.size() >= config.get("codeLimit").getAsInt()) {
            throw new Fail(429, "20002", "验证码发送过于频繁");
        }
        times.add(now);
        codes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        System.out.println("SMS to " + phone + ": " + codes.get(phone));
        return map("message", "验证码已发送");
    }

    /**
     * Logs in by phone with the code sent to it, creating the user on a first login.
     */
    private Object codeSession(Call call) throws Fail {
        String phone = phone(call);
        String code = codes.remove(phone);
        if (code == null || !code.equals(call.str("password"))) {
            return map("retcode", 20003, "message", "验证码错误");
        }
        User user = byPhone(phone);
        user = user != null ? user : newUser(null, phone);
        user.needsAccountLogin = false;
        return tokens(user);
    }

    /**
     * Binds the phone, checked by its code, to the current user.
     */
    private Object bindPhone(Call call) throws Fail {
        User user = call.user();
        String phone = phone(call);
        String code = codes.remove(phone);
        if (code == null || !code.equals(call.str("code"))) {
            throw new Fail(400, "20003", "验证码错误");
        }
        User holder = byPhone(phone);
        if (holder != null) {
            holder.phone = null;
        }
        user.phone = phone;
        return userInfo(user);
    }

    private Object logout(Call call) throws Fail {
        User user = call.user();
        sessions.values().removeIf(s -> s.user.equals(user.id));
        user.needsAccountLogin = true;
        return map("retcode", 0);
    }

    private Object nickname(Call call) throws Fail {
        String nickname = call.str("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            throw new Fail(400, "EMPTY_NICKNAME", "昵称不能为空");
        }
        call.user().nickname = nickname.trim();
        return userInfo(call.user());
    }

    private Object preference(Call call) throws Fail {
        call.user().contentType = call.str("contentType");
        call.user().sex = call.str("sex");
        return map();
    }

    /**
     * The work the user last talked with, else the one recommended for the user's sex; its
     * description page comes first until the user has taken a turn in it.
     */
    private Object profile(User user) {
        String workName = user.currentWork;
        if (workName == null) {
            String label = "男".equals(user.sex) ? "推荐男性向作品" : "女".equals(user.sex) ? "推荐女性向作品" : "推荐作品";
            for (Story story : stories) {
                workName = workName == null && story.labels.contains(label) ? story.storyName : workName;
            }
        }
        int turns = user.turns.getOrDefault(workName, 0);
        return map("showDescriptionPage", turns == 0, "progress", turns, "workName", workName);
    }

    /**
     * The user's orders, newest first; each user starts with the data's. An unpaid one carries
     * Alipay's order string and WeChat Pay's request, each signed with the channel secret.
     */
    private Object orders(Call call) throws Fail {
        User user = call.user();
        if (user.orders.isEmpty()) {
            for (JsonElement order : orders) {
                JsonObject mine = order.getAsJsonObject().deepCopy();
                mine.addProperty("id", user.id + "-" + (user.orders.size() + 1));
                user.orders.add(0, mine);
            }
        }
        String secret = config.getAsJsonObject("channels").get(call.exchange.getRequestHeaders().getFirst("X-Channel-Id")).getAsString();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        List<Object> items = new ArrayList<>();
        for (JsonObject order : user.orders) {
            JsonObject item = order.deepCopy();
            if (!item.get("paid").getAsBoolean()) {
                String id = item.get("id").getAsString();
                String alipay = "out_trade_no=" + id + "&total_amount=" + item.get("price").getAsString()
                        + "&subject=" + item.get("title").getAsString() + "&timestamp=" + time;
                item.addProperty("alipayInfo", alipay + "&sign=" + sign(secret, alipay));
                Map<String, Object> wechat = map("appid", config.get("wechatAppId").getAsString(), "partnerid", config.get("wechatPartnerId").getAsString(),
                        "prepayid", "wx" + id, "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", time, "package", "Sign=WXPay");
                wechat.put("sign", sign(secret, GSON.toJson(wechat)));
                item.addProperty("wechatPayInfo", GSON.toJson(map("xml", wechat)));
            }
            items.add(item);
        }
        return map("data", map("items", items));
    }

    // Stories

    private Object storiesByLabel(Call call) {
        List<Object> pages = new ArrayList<>();
        List<String> labels = call.list("labels");
        for (Story story : stories) {
            if (!Collections.disjoint(story.labels, labels)) {
                pages.add(story.page());
            }
        }
        return pages;
    }

    private Object detail(Call call) throws Fail {
        Story story = story(call.str("workName"));
        User user = call.exchange.getRequestHeaders().containsKey("Authorization") ? call.user() : null;
        return map("workName", story.storyName, "author", story.author, "time", story.time, "desc", story.desc,
                "coverUrl", story.coverUrl, "labels", story.labels, "favourite", user != null && user.favourites.contains(story.storyName));
    }

    private Object favourite(Call call, boolean on) throws Fail {
        String name = story(call.str("workName")).storyName;
        User user = call.user();
        user.favourites.remove(name);
        if (on) {
            user.favourites.add(name);
        }
        return map();
    }

    private Object favourites(Call call) throws Fail {
        List<Object> pages = new ArrayList<>();
        for (String name : call.user().favourites) {
            pages.add(0, story(name).page());
        }
        return page(pages, call.num("page"), call.num("size"));
    }

    /**
     * Ranked by the data's heat plus one for each user who has talked with the story.
     */
    private Object rank(Call call) {
        List<Story> ranked = new ArrayList<>(stories);
        ranked.sort(Comparator.comparingInt(this::heat).reversed());
        List<Object> pages = new ArrayList<>();
        for (Story story : ranked) {
            pages.add(story.page());
        }
        return page(pages, call.num("page"), call.num("size"));
    }

    private int heat(Story story) {
        int heat = story.hot;
        for (User user : users.values()) {
            heat += user.turns.containsKey(story.storyName) ? 1 : 0;
        }
        return heat;
    }

    private Object search(Call call) {
        String key = call.str("key") == null ? "" : call.str("key");
        List<Object> found = new ArrayList<>();
        for (Story story : stories) {
            if ((story.storyName.contains(key) || story.desc.contains(key)) && story.labels.containsAll(call.list("tags"))) {
                found.add(story.page());
            }
        }
        int size = Math.max(1, call.num("size"));
        return map("currentPage", call.num("page"), "totalPages", (found.size() + size - 1) / size, "items", page(found, call.num("page"), size));
    }

    /**
     * Type "3": the last line of each work, newest first; "1": the lines of the work named key;
     * otherwise the lines holding key. Pages of 20.
     */
    private Object history(Call call) throws Fail {
        List<Map<String, Object>> records = call.user().records;
        List<Object> items = new ArrayList<>();
        Set<Object> works = new LinkedHashSet<>();
        String type = call.str("type");
        String key = call.str("key") == null ? "" : call.str("key");
        for (int i = records.size() - 1; i >= 0; i--) {
            Map<String, Object> record = records.get(i);
            boolean take = "3".equals(type) ? works.add(record.get("workName"))
                    : "1".equals(type) ? key.equals(record.get("workName")) : ((String) record.get("content")).contains(key);
            if (take) {
                items.add(record);
            }
        }
        return page(items, Integer.parseInt(call.str("page")), 20);
    }

    /**
     * Moves the user through the work's script: no text (or a finished script) starts it over;
     * otherwise the first choice of the current node with a keyword in the text (or none) is taken.
     * Text that matches no choice gets a message and no dialogList. Starting over a work the user
     * had begun also carries the command "event_restart_work".
     */
    private Object dialog(Call call) throws Fail {
        User user = call.user();
        Story story = story(call.str("workName"));
        JsonObject params = call.in.has("params") && call.in.get("params").isJsonObject() ? call.in.getAsJsonObject("params") : new JsonObject();
        String text = params.has("text") ? params.get("text").getAsString().trim() : "";
        Node current = story.nodes.get(user.nodes.get(story.storyName));
        boolean restart = text.isEmpty() && current != null;
        String next = null;
        if (text.isEmpty() || current == null || current.next == null) {
            next = "start";
        } else {
            for (Choice choice : current.next) {
                boolean hit = choice.keywords == null;
                for (int i = 0; !hit && i < choice.keywords.size(); i++) {
                    hit = text.contains(choice.keywords.get(i));
                }
                next = next == null && hit ? choice.to : next;
            }
        }
        user.currentWork = story.storyName;
        if (!text.isEmpty()) {
            user.records.add(map("workName", story.storyName, "speaker", user.id, "content", text, "time", System.currentTimeMillis()));
            user.turns.merge(story.storyName, 1, Integer::sum);
        }
        if (next == null) {
            return map("msg", "没有听懂你的意思<br>换个说法试试吧", "data", map("pageStatus", 3));
        }
        Node node = story.nodes.get(next);
        user.nodes.put(story.storyName, next);
        List<Object> lines = new ArrayList<>();
        for (Line line : node.lines) {
            lines.add(map("text", line.text, "audio", line.audio, "npcName", line.npc));
            user.records.add(map("workName", story.storyName, "speaker", line.npc, "content", line.text, "time", System.currentTimeMillis()));
        }
        JsonObject data = node.data == null ? new JsonObject() : node.data.deepCopy();
        data.addProperty("pageStatus", node.next == null ? 4 : 3);
        if (restart) {
            JsonArray commands = data.has("commands") ? data.getAsJsonArray("commands") : new JsonArray();
            commands.add(GSON.toJsonTree(map("name", "event_restart_work")));
            data.add("commands", commands);
        }
        data.add("dialogList", GSON.toJsonTree(lines));
        return map("msg", "ok", "data", data);
    }

    // Texts, feedback and ads

    private String text(String group, String key) throws Fail {
        JsonElement text = texts.getAsJsonObject(group).get(key == null ? "" : key);
        if (text == null) {
            throw new Fail(404, "NOT_FOUND", "没有这段文本");
        }
        return text.getAsString();
    }

    private Object upload(Call call) throws Fail {
        call.user();
        List<String> ids = new ArrayList<>();
        for (JsonElement file : call.in.getAsJsonArray("files")) {
            String id = "file" + (files.size() + 1);
            files.put(id, Base64.getDecoder().decode(file.getAsJsonObject().get("data").getAsString()));
            ids.add(id);
        }
        return map("fileIds", ids);
    }

    private Object submitFeedback(Call call) throws Fail {
        User user = call.user();
        String text = call.str("text");
        if (text == null || text.trim().isEmpty()) {
            throw new Fail(400, "EMPTY_FEEDBACK", "反馈内容不能为空");
        }
        for (String image : call.list("images")) {
            if (!files.containsKey(image)) {
                throw new Fail(400, "NO_FILE", "图片不存在: " + image);
            }
        }
        user.feedback.add(0, map("id", user.id + "-" + (user.feedback.size() + 1), "title", call.str("type"), "description", text,
                "createTime", System.currentTimeMillis(), "images", call.list("images"),
                "contacts", map("email", call.str("email"), "wechat", call.str("wechat"), "qq", call.str("qq"))));
        return map();
    }

    private Object feedbackPage(Call call) throws Fail {
        List<Object> all = new ArrayList<>(call.user().feedback);
        int size = call.num("size") > 0 ? call.num("size") : 10;
        return map("totalPages", (all.size() + size - 1) / size, "content", page(all, call.num("page"), size));
    }

    private Object notice(String position) {
        JsonElement chosen = null;
        for (JsonElement notice : ads.getAsJsonArray("notices")) {
            String at = notice.getAsJsonObject().get("position").getAsString();
            chosen = chosen == null && (position == null || position.equals(at)) ? notice : chosen;
        }
        return chosen == null ? map() : chosen;
    }

    // Helpers

    private User newUser(String device, String phone) {
        User user = new User();
        user.id = "u" + (10000 + users.size() + 1);
        user.device = device;
        user.phone = phone;
        user.nickname = "读者" + user.id.substring(1);
        users.put(user.id, user);
        return user;
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private Session newSession(User user) {
        Session session = new Session();
        session.user = user.id;
        session.access = UUID.randomUUID().toString();
        session.refresh = UUID.randomUUID().toString();
        session.expires = System.currentTimeMillis() + config.get("accessTokenSeconds").getAsLong() * 1000;
        sessions.put(session.access, session);
        return session;
    }

    private Object tokens(User user) {
        Session session = newSession(user);
        return map("retcode", 0, "tokenType", "Bearer", "accessToken", session.access, "refreshToken", session.refresh, "message", "ok");
    }

    private static Object userInfo(User user) {
        return map("id", user.id, "deviceId", user.device, "nickname", user.nickname, "phone", user.phone, "avatarUrl", user.avatarUrl);
    }

    private Story story(String name) throws Fail {
        for (Story story : stories) {
            if (story.storyName.equals(name)) {
                return story;
            }
        }
        throw new Fail(404, "NOT_FOUND", "没有这部作品: " + name);
    }

    private static String phone(Call call) throws Fail {
        String phone = call.str("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail(400, "INVALID_PHONE", "手机号格式不正确");
        }
        return phone;
    }

    /**
     * Page number page (from 1) of size items.
     */
    private static List<Object> page(List<Object> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private void checkSign(HttpExchange exchange, String raw) throws Exception {
        JsonElement secret = config.getAsJsonObject("channels").get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Channel-Id")));
        String id = exchange.getRequestHeaders().getFirst("X-Request-Id");
        if (secret == null || !hmac(secret.getAsString(), id + raw).equals(exchange.getRequestHeaders().getFirst("X-Sign"))) {
            throw new Fail(403, "BAD_SIGN", "渠道签名不正确");
        }
    }

    private static String sign(String secret, String text) {
        try {
            return hmac(secret, text);
        } catch (Exception e) {
            throw new IllegalStateException("sign", e);
        }
    }

    private static String hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * AES/CBC with the server's "decrypt" keys (the app's encrypt keys) or its "encrypt" keys.
     */
    private String crypt(int mode, String keys, String text) {
        try {
            JsonObject cipherKeys = config.getAsJsonObject("cipher");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(cipherKeys.get(keys + "Key").getAsString().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(cipherKeys.get(keys + "Iv").getAsString().getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("cipher", e);
        }
    }

    private static <T> T read(File file, Class<T> type) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One request: its JSON body and the session its token names. An unknown token, or an
     * expired one without its refresh token, ends the session (401); an expired one with it is
     * renewed and the new tokens go back in the reply's headers.
     */
    private class Call {

        final HttpExchange exchange;
        JsonObject in;
        Session session;
        Session renewed;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        User user() throws Fail {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            session = auth == null ? null : sessions.get(auth.substring(auth.indexOf(' ') + 1));
            if (session != null && session.expires < System.currentTimeMillis()) {
                boolean renewable = session.refresh.equals(exchange.getRequestHeaders().getFirst("X-Refresh-Token"));
                sessions.remove(session.access);
                session = renewable ? newSession(users.get(session.user)) : null;
                renewed = session;
            }
            if (session == null) {
                throw new Fail(401, "USER_TOKEN_INVALID", "登录已失效，请重新登录");
            }
            return users.get(session.user);
        }

        String str(String key) {
            return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
        }

        int num(String key) {
            return in.has(key) ? in.get(key).getAsInt() : 1;
        }

        List<String> list(String key) {
            List<String> list = new ArrayList<>();
            if (in.has(key) && in.get(key).isJsonArray()) {
                for (JsonElement item : in.getAsJsonArray(key)) {
                    list.add(item.getAsString());
                }
            }
            return list;
        }
    }

    private static class Fail extends Exception {

        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static class User {
        String id;
        String device;
        String phone;
        String nickname;
        String avatarUrl;
        String sex;
        String contentType;
        String pushId;
        String currentWork;
        boolean needsAccountLogin;
        final Set<String> favourites = new LinkedHashSet<>();
        final Map<String, String> nodes = new HashMap<>();
        final Map<String, Integer> turns = new HashMap<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        final List<Object> feedback = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
    }

    private static class Session {
        String user;
        String access;
        String refresh;
        long expires;
    }

    private static class Story {
        String storyName;
        String author;
        long time;
        String desc;
        String coverUrl;
        List<String> labels;
        int hot;
        Map<String, String> roles;
        Map<String, Node> nodes;

        Object page() {
            return map("storyName", storyName, "coverUrl", coverUrl, "desc", desc, "labels", labels);
        }
    }

    private static class Node {
        List<Line> lines;
        List<Choice> next;
        JsonObject data;
    }

    private static class Line {
        String npc;
        String text;
        String audio;
    }

    private static class Choice {
        List<String> keywords;
        String to;
    }
}
