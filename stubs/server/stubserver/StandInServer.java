/*
 * Stand-in for the app's backend, which can't be had here: a small working server that answers every
 * address in app.util.ApiUrls (api.base + path) the way the app's callers expect, from in-memory state
 * seeded at start from seed.json beside this class. JDK com.sun.net.httpserver and Gson only.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.*;

/**
 * Replies are JSON objects {code, status, msg, data[, count]}: code 0 on success (status 200, or 201
 * when something was created or added), code 4000 (bad request) or 4001 (refused) with a msg on
 * errors. A user call made without a known token gets HTTP 401 with code 2 ("log in again"); the
 * public calls (lists, classes, config, settings, scripts, pages, files) use a token when there is
 * one and never answer 401. SMS codes are random, one per phone, printed to the log and used once.
 */
public class StandInServer {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter LOOSE_TIME = DateTimeFormatter.ofPattern("y-M-d H:m[:s]");
    static final Pattern PHONE = Pattern.compile("1\\d{10}");
    static final String UTF8 = "; charset=utf-8";
    static final String PAGE_SCRIPT = "window.AppInterface=window.AppInterface||{};AppInterface.appLogin=function(t){"
            + "var e=document.getElementById('login-state');if(!t){e.textContent='未登录';return;}"
            + "var x=new XMLHttpRequest();x.open('GET','/api/Users/Info');x.setRequestHeader('Authorization','Bearer '+t);"
            + "x.onload=function(){try{var d=JSON.parse(x.responseText).data;e.textContent=d?('您好，'+d.nickName+'　积分 '+d.points):'未登录';}catch(err){}};x.send();};";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final String base;

    // state, guarded by this
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>(), classes = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, SmsCode> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final List<JsonObject> articles = new ArrayList<>(), topics = new ArrayList<>(), articleComments = new ArrayList<>(),
            articleActions = new ArrayList<>(), signUps = new ArrayList<>(), posts = new ArrayList<>(),
            postComments = new ArrayList<>(), postLikes = new ArrayList<>(), reports = new ArrayList<>(),
            feedback = new ArrayList<>(), questLog = new ArrayList<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final Map<String, JsonObject> uploadSlots = new HashMap<>();
    private JsonObject quests, settings, config, update, pages, scripts = new JsonObject();
    private int areaRootId, invitePoints, nextId = 1000;

    record SmsCode(String code, long madeAt) {
    }

    record Blob(String type, byte[] bytes) {
    }

    record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    record Part(String name, String filename, String type, byte[] bytes) {
    }

    /** Ends a request early with the given reply (401, 404, 405). */
    static final class Halt extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;

        Halt(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.baseUrl());
    }

    /** Starts a server on 127.0.0.1 at the port (0 = a free one). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadSeed();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for the phone, as a user reads it in the log; null if none. */
    public String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Sets the version of the update on offer (a test's setup, e.g. an older one than the app's). */
    public synchronized void setUpdateVersion(String vesion) {
        update.addProperty("vesion", vesion);
    }

    /** The push registration id the phone's user last sent, as the push console lists it; null if none. */
    public synchronized String registrationId(String phone) {
        JsonObject u = find(users.values(), x -> str(x, "mobile").equals(phone));
        return u == null || !u.has("registrationId") ? null : str(u, "registrationId");
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        String text;
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path beside StandInServer");
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
        }
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        objects(seed, "users").forEach(u -> users.put(in(u, "id"), u));
        objects(seed, "classes").forEach(c -> classes.put(in(c, "id"), c));
        articles.addAll(stamped(objects(seed, "articles"), "pubTime"));
        topics.addAll(objects(seed, "topics"));
        articleComments.addAll(stamped(objects(seed, "articleComments"), "addTime"));
        articleActions.addAll(stamped(objects(seed, "articleActions"), "addTime"));
        signUps.addAll(stamped(objects(seed, "signUps"), "addTime"));
        posts.addAll(stamped(objects(seed, "posts"), "addTime"));
        postComments.addAll(stamped(objects(seed, "postComments"), "addTime"));
        postLikes.addAll(stamped(objects(seed, "postLikes"), "addTime"));
        for (JsonObject c : articleComments) {
            c.addProperty("id", nextId++);
            if (!c.has("likes")) {
                c.add("likes", new JsonArray());
            }
        }
        postComments.forEach(c -> c.addProperty("id", nextId++));
        quests = seed.getAsJsonObject("quests");
        settings = seed.getAsJsonObject("settings");
        config = seed.getAsJsonObject("config");
        update = seed.getAsJsonObject("update");
        pages = seed.getAsJsonObject("pages");
        seed.getAsJsonObject("scripts").entrySet().forEach(e -> scripts.add(e.getKey().toLowerCase(Locale.ROOT), e.getValue()));
        areaRootId = in(seed, "areaRootId");
        invitePoints = in(seed, "invitePoints");
        files.put("/media/sample.mp4", new Blob("video/mp4", sampleVideo()));
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o.has(key)) {
            o.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    /** Turns each item's hoursAgo into a time field counted back from now; newest first. */
    private static List<JsonObject> stamped(List<JsonObject> list, String field) {
        for (JsonObject o : list) {
            if (o.has("hoursAgo")) {
                o.addProperty(field, LocalDateTime.now().minusSeconds((long) (o.remove("hoursAgo").getAsDouble() * 3600)).format(TIME));
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> str(o, field)).reversed());
        return list;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply out;
        try {
            Req r = new Req(ex);
            System.out.println(r.method + " " + ex.getRequestURI());
            synchronized (this) {
                r.uid = r.token == null ? null : tokens.get(r.token);
                out = r.seg.length >= 2 && r.seg[0].equals("api") ? json(200, api(r)) : file(r);
            }
        } catch (Halt h) {
            out = h.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = json(500, fail(4001, "服务器错误：" + e));
        }
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.sendResponseHeaders(out.status(), out.body().length == 0 ? -1 : out.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body());
        }
    }

    /** One request: method, path (also lower-cased and split), query and body parameters, caller. */
    static final class Req {
        final String method, path, lower, contentType, token;
        final String[] seg;
        final Map<String, List<String>> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        final byte[] body;
        JsonObject json;
        Integer uid;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            lower = path.toLowerCase(Locale.ROOT);
            seg = Arrays.stream(lower.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            parseForm(ex.getRequestURI().getRawQuery(), query);
            body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            String lowerType = contentType.toLowerCase(Locale.ROOT);
            if (lowerType.contains("json") && body.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    json = e.isJsonObject() ? e.getAsJsonObject() : null;
                } catch (JsonParseException ignored) {
                    json = null;
                }
            } else if (lowerType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        }

        static void parseForm(String raw, Map<String, List<String>> into) {
            for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                into.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), x -> new ArrayList<>())
                        .add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** A parameter from the query, the JSON body or the form body; null when absent. */
        String p(String k) {
            List<String> q = query.get(k);
            if (q != null && !q.isEmpty()) {
                return q.get(0);
            }
            if (json != null && json.has(k) && !json.get(k).isJsonNull()) {
                JsonElement e = json.get(k);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            List<String> f = form.get(k);
            return f == null || f.isEmpty() ? null : f.get(0);
        }

        /** A parameter's text, trimmed; "" when absent or sent as the text "null". */
        String text(String k) {
            String v = p(k);
            return v == null || v.trim().equals("null") ? "" : v.trim();
        }

        boolean has(String k) {
            return !text(k).isEmpty();
        }

        int num(String k, int def) {
            try {
                return has(k) ? (int) Double.parseDouble(text(k)) : def;
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        /** A parameter as JSON: the body's element, or a text holding a JSON array or object. */
        JsonElement el(String k) {
            if (json != null && json.has(k) && !json.get(k).isJsonPrimitive()) {
                return json.get(k);
            }
            String v = text(k);
            try {
                return v.startsWith("[") || v.startsWith("{") ? JsonParser.parseString(v) : JsonNull.INSTANCE;
            } catch (JsonParseException e) {
                return JsonNull.INSTANCE;
            }
        }

        /** The parts of a multipart body. */
        List<Part> parts() {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            List<Part> parts = new ArrayList<>();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : bm.find() ? all.split(Pattern.quote("--" + bm.group(1))) : new String[0]) {
                int h = chunk.indexOf("\r\n\r\n");
                if (chunk.startsWith("--") || h < 0) {
                    continue;
                }
                String head = chunk.substring(0, h), content = chunk.substring(h + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                parts.add(new Part(attr(head, "; name=\"([^\"]*)\""), attr(head, "filename=\"([^\"]*)\""),
                        attr(head, "(?i)content-type:\\s*([^\\r\\n;]+)"), content.getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }

        static String attr(String head, String regex) {
            Matcher m = Pattern.compile(regex).matcher(head);
            return m.find() ? m.group(1).trim() : "";
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean, or text). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private Reply json(int status, JsonObject body) {
        return Reply.text(status, "application/json" + UTF8, gson.toJson(body));
    }

    private static JsonObject res(int code, int status, String msg, JsonElement data) {
        JsonObject o = obj("code", code, "status", status, "msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return res(0, 200, msg, data);
    }

    private static JsonObject ok(JsonElement data) {
        return ok("操作成功", data);
    }

    private static JsonObject created(String msg, JsonElement data) {
        return res(0, 201, msg, data);
    }

    private static JsonObject fail(int code, String msg) {
        return res(code, code == 4000 ? 400 : 403, msg, null);
    }

    /** One page (start/limit) of the items, each shaped by f; count is the total. */
    private static JsonObject page(List<JsonObject> items, Req r, int defaultLimit, Function<JsonObject, JsonObject> f) {
        int start = Math.max(0, r.num("start", 0)), limit = r.num("limit", defaultLimit);
        limit = limit <= 0 ? defaultLimit : Math.min(limit, Math.max(100, defaultLimit));
        JsonArray data = new JsonArray();
        items.stream().skip(start).limit(limit).forEach(x -> data.add(f.apply(x)));
        JsonObject o = ok("获取成功", data);
        o.addProperty("count", items.size());
        return o;
    }

    private static JsonObject page(List<JsonObject> items, Req r, Function<JsonObject, JsonObject> f) {
        return page(items, r, 20, f);
    }

    private Halt halt(int status, String msg) {
        return new Halt(json(status, res(status == 401 ? 2 : 4000 + status, status, msg, null)));
    }

    private Halt notFound(Req r) {
        return halt(404, "接口不存在：" + r.path);
    }

    private static void only(Req r, String... methods) {
        if (!Arrays.asList(methods).contains(r.method)) {
            throw new Halt(Reply.text(405, "text/plain" + UTF8, "method not allowed: " + r.method));
        }
    }

    /** The caller's user id; a missing or unknown token ends the request with HTTP 401. */
    private int me(Req r) {
        if (r.uid == null || !users.containsKey(r.uid)) {
            throw halt(401, "请先登录");
        }
        return r.uid;
    }

    static int in(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static long count(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).count();
    }

    private static JsonObject find(Collection<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    private static List<JsonObject> where(Collection<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- shapes the app reads

    /** {id, nickname|nickName, avatar} as the comment, author and liker beans read it. */
    private JsonObject who(int uid, String nickKey) {
        JsonObject u = users.get(uid);
        return obj("id", uid, nickKey, str(u, "nickName"), "avatar", str(u, "avatar"));
    }

    /** UserInfoBean.DataBean. */
    private JsonObject userJson(JsonObject u) {
        JsonObject o = obj("id", in(u, "id"), "points", in(u, "points"), "isBindWeixin", !str(u, "unionid").isEmpty());
        for (String k : new String[]{"nickName", "avatar", "idCard", "realName", "address", "mobile", "brithday", "email", "sex"}) {
            o.addProperty(k, str(u, k));
        }
        return o;
    }

    /** ArticleListBean.DataBean: type picks the list holder; resources always has imgCollection. */
    private JsonObject art(JsonObject a) {
        int id = in(a, "id"), classId = in(a, "classId");
        JsonObject o = a.deepCopy(), res = a.has("resources") ? a.getAsJsonObject("resources").deepCopy() : new JsonObject();
        o.remove("discover");
        if (!res.has("imgCollection")) {
            res.add("imgCollection", new JsonArray());
        }
        o.add("resources", res);
        o.addProperty("type", in(a, "type"));
        o.addProperty("url", base + "/source/portal/app_show.aspx?id=" + id);
        o.addProperty("commentCnt", count(articleComments, c -> in(c, "articleId") == id));
        JsonArray channels = new JsonArray();
        channels.add(obj("id", classId, "name", str(classes.get(classId), "name")));
        o.add("channels", channels);
        if (a.has("activityInfo")) {
            JsonObject info = a.getAsJsonObject("activityInfo").deepCopy();
            info.addProperty("id", id);
            info.addProperty("signed", count(signUps, s -> in(s, "activityId") == id));
            o.add("activityInfo", info);
        }
        return o;
    }

    private JsonObject article(int id) {
        return find(articles, a -> in(a, "id") == id);
    }

    /** NewsCommentListBean.DataBean. */
    private JsonObject articleComment(JsonObject c, Integer uid) {
        JsonArray likes = c.getAsJsonArray("likes");
        return obj("id", in(c, "id"), "articleId", in(c, "articleId"), "articleTitle", str(article(in(c, "articleId")), "title"),
                "addTime", str(c, "addTime"), "commenter", who(in(c, "userId"), "nickName"), "content", str(c, "content"),
                "replyTo", c.get("replyTo"), "likeCount", likes.size(), "isLiked", uid != null && likes.contains(new JsonPrimitive(uid)));
    }

    /** DynamicListBean.DataBean (also DynamicDetailBean and PublishResponseBean data). */
    private JsonObject postJson(JsonObject p, Integer uid) {
        int id = in(p, "id");
        List<JsonObject> comments = where(postComments, c -> in(c, "postId") == id), likes = where(postLikes, l -> in(l, "postId") == id);
        JsonArray mediae = new JsonArray(), commentList = new JsonArray(), likerList = new JsonArray();
        for (JsonElement m : p.getAsJsonArray("mediae")) {
            JsonObject copy = m.getAsJsonObject().deepCopy();
            copy.addProperty("sort", mediae.size());
            mediae.add(copy);
        }
        comments.stream().limit(3).forEach(c -> commentList.add(postComment(c)));
        likes.forEach(l -> likerList.add(obj("user", who(in(l, "userId"), "nickname"), "addTime", str(l, "addTime"))));
        return obj("id", id, "author", who(in(p, "authorId"), "nickname"), "content", str(p, "content"), "location", p.get("location"),
                "addTime", str(p, "addTime"), "state", in(p, "state"), "likes", likes.size(), "comments", comments.size(),
                "forwards", in(p, "forwards"), "isLiked", uid != null && likes.stream().anyMatch(l -> in(l, "userId") == uid),
                "mediae", mediae, "commentList", commentList, "likerList", likerList);
    }

    /** DynamicCommentListBean.DataBean / PostCommentBean.DataBean. */
    private JsonObject postComment(JsonObject c) {
        return obj("id", in(c, "id"), "commenter", who(in(c, "userId"), "nickname"), "addTime", str(c, "addTime"),
                "content", str(c, "content"), "state", 0, "replyTo", in(c, "replyTo"));
    }

    /** A post the caller may see: published, or the caller's own. */
    private JsonObject post(int id, Integer uid) {
        return find(posts, p -> in(p, "id") == id && (in(p, "state") == 0 || uid != null && in(p, "authorId") == uid));
    }

    private boolean under(int classId, int ancestor) {
        for (int c = classId, hops = 0; c != 0 && hops < 50; c = in(classes.get(c), "parentId"), hops++) {
            if (c == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** ArticleClasses.DataBean for each known id, in the given order. */
    private JsonArray classList(List<Integer> ids) {
        JsonArray out = new JsonArray();
        ids.stream().map(classes::get).filter(Objects::nonNull).forEach(c -> out.add(obj("id", in(c, "id"), "name", str(c, "name"),
                "redirectUrl", str(c, "redirectUrl"), "sort", in(c, "sort"), "template", str(c, "template"))));
        return out;
    }

    private List<Integer> childrenOf(int parent) {
        return classes.values().stream().filter(c -> in(c, "parentId") == parent)
                .sorted(Comparator.comparingInt(c -> in(c, "sort"))).map(c -> in(c, "id")).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- /api

    private JsonObject api(Req r) {
        String[] s = r.seg;
        switch (s[1]) {
            case "config":
                only(r, "GET");
                return ok(config);
            case "app":
                only(r, "GET");
                if (s.length == 3 && s[2].equals("update")) {
                    JsonObject o = res(update == null ? 0 : 1, 200, update == null ? "已是最新版本" : "发现新版本", update == null ? null
                            : obj("url", base + "/app/" + str(update, "file"), "vesion", str(update, "vesion"),
                            "must", str(update, "must"), "note", str(update, "note")));
                    o.addProperty("time", now());
                    return o;
                }
                break;
            case "articles":
                return articles(r, s);
            case "users":
                return users(r, s);
            case "user-blogs":
                return blogs(r, s);
            case "user-blog-mediae":
                return media(r, s);
            case "user-blog-complaints":
                only(r, "PUT", "POST");
                return report(r);
            default:
                break;
        }
        throw notFound(r);
    }

    // /api/articles ...
    private JsonObject articles(Req r, String[] s) {
        only(r, "GET", "PUT", "POST", "PATCH");
        if (s.length == 2 || s[2].equals("classes") || s[2].equals("areas") || s[2].equals("discovery") || s[2].equals("topics")) {
            only(r, "GET");
        }
        if (s.length == 2) {
            return articleList(r);
        }
        switch (s[2]) {
            case "classes":
                return ok(classList(childrenOf(r.has("rootId") ? r.num("rootId", 0) : r.num("parentId", 0))));
            case "areas":
                return ok(classList(childrenOf(areaRootId)));
            case "discovery":
                return page(where(articles, a -> a.has("discover") && a.get("discover").getAsBoolean()), r, this::art);
            case "topics":
                int classId = r.num("classId", 0);
                return page(where(topics, t -> !r.has("classId") || under(in(t, "classId"), classId)), r,
                        t -> obj("name", str(t, "name"), "url", str(t, "url"), "img", str(t, "img")));
            default:
                break;
        }
        int aid = parse(s[2]);
        JsonObject a = article(aid);
        if (a == null) {
            return fail(4001, "文章不存在");
        }
        if (s.length == 3) {
            only(r, "GET");
            JsonObject o = art(a);
            o.addProperty("content", str(a, "summary"));
            for (int type = 1; type <= 2; type++) {
                int t = type;
                o.addProperty(t == 1 ? "likesCount" : "favCount", count(articleActions, x -> in(x, "articleId") == aid && in(x, "type") == t));
                o.addProperty(t == 1 ? "isLiked" : "isFavorite", r.uid != null
                        && count(articleActions, x -> in(x, "articleId") == aid && in(x, "type") == t && in(x, "userId") == r.uid) > 0);
            }
            return ok(o);
        }
        if (s[3].equals("comments") && s.length == 4) {
            return r.method.equals("GET") ? page(where(articleComments, c -> in(c, "articleId") == aid), r, 1000, c -> articleComment(c, r.uid))
                    : addArticleComment(r, aid);
        }
        if (s[3].equals("comments") && s.length == 6 && s[5].equals("like")) {
            int me = me(r);
            JsonObject c = find(articleComments, x -> in(x, "articleId") == aid && in(x, "id") == parse(s[4]));
            if (c == null) {
                return fail(4001, "评论不存在");
            }
            JsonArray likes = c.getAsJsonArray("likes");
            if (likes.contains(new JsonPrimitive(me))) {
                return fail(4001, "您已经点过赞了");
            }
            likes.add(me);
            return created("点赞成功", articleComment(c, me));
        }
        throw notFound(r);
    }

    private JsonObject articleList(Req r) {
        List<JsonObject> list;
        if (r.has("type")) {
            // the caller's liked (type 1) or favourite (type 2) articles, latest first
            int me = me(r), type = r.num("type", 0);
            list = articleActions.stream().filter(x -> in(x, "userId") == me && in(x, "type") == type)
                    .map(x -> article(in(x, "articleId"))).filter(Objects::nonNull).collect(Collectors.toList());
        } else {
            list = new ArrayList<>(articles);
        }
        for (String key : new String[]{"classId", "rootId", "areaId"}) {
            int id = r.num(key, 0);
            list.removeIf(a -> r.has(key) && !under(in(a, "classId"), id));
        }
        String k = r.text("keyword").toLowerCase(Locale.ROOT);
        list.removeIf(a -> !(str(a, "title") + " " + str(a, "summary") + " " + str(a, "source")).toLowerCase(Locale.ROOT).contains(k));
        list.removeIf(a -> r.has("display") && in(a, "display") != r.num("display", 0)
                || r.query.getOrDefault("displayNe", List.of()).contains(String.valueOf(in(a, "display"))));
        String earliest = time(r.text("earliest")), latest = time(r.text("latest"));
        list.removeIf(a -> earliest != null && str(a, "pubTime").compareTo(earliest) < 0
                || latest != null && str(a, "pubTime").compareTo(latest) > 0);
        return page(list, r, this::art);
    }

    /** A time sent as "2024-5-3 0:0:0" (or padded) in the sortable form; null when absent. */
    private static String time(String t) {
        try {
            return t.isEmpty() ? null : LocalDateTime.parse(t, LOOSE_TIME).format(TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject addArticleComment(Req r, int articleId) {
        int me = me(r), replyTo = r.num("replyToId", 0);
        if (!r.has("content")) {
            return fail(4000, "评论内容不能为空");
        }
        JsonObject c = obj("id", nextId++, "articleId", articleId, "userId", me, "content", r.text("content"), "addTime", now(),
                "replyTo", find(articleComments, x -> in(x, "id") == replyTo) != null ? replyTo : null, "likes", new JsonArray());
        articleComments.add(0, c);
        return created("评论成功", articleComment(c, me));
    }

    // /api/Users ...
    private JsonObject users(Req r, String[] s) {
        String b = s.length > 2 ? s[2] : "", c = s.length > 3 ? s[3] : "";
        boolean get = r.method.equals("GET");
        if (get) {
            only(r, b.equals("info") || b.equals("political") || b.equals("promoteinfo") || b.equals("favclasses")
                    || b.equals("favarticles") || b.equals("comments") || b.equals("activities") ? "GET" : "PUT");
        } else if (!b.equals("") && !b.equals("liked-user-blogs") && !b.equals("client-info")) {
            only(r, "PUT", "POST");
        }
        switch (b) {
            case "":
                only(r, "POST", "DELETE");
                me(r);
                tokens.remove(r.token);
                return ok("已退出登录", null);
            case "sendcode":
                return sendCode(r);
            case "registerorlogin":
                return login(r);
            case "loginfromweixin": {
                String unionid = r.text("unionid");
                JsonObject u = find(users.values(), x -> !unionid.isEmpty() && str(x, "unionid").equals(unionid));
                return unionid.isEmpty() ? fail(4000, "缺少unionid") : u != null ? session(in(u, "id"), null) : res(143, 200, "请先绑定手机号", null);
            }
            case "loginfromweixinv2":
            case "bindweixin":
                return bindWeixin(r, b.equals("loginfromweixinv2"));
            case "info":
                return c.equals("mobile") ? changeMobile(r) : get ? ok(userJson(users.get(me(r)))) : updateInfo(r);
            case "political":
                return ok(userJson(users.get(me(r))));
            case "imgs":
                return uploadImage(r);
            case "advices": {
                int me = me(r);
                if (!r.has("content")) {
                    return fail(4000, "请填写反馈内容");
                }
                JsonObject f = obj("id", nextId++, "userId", me, "content", r.text("content"),
                        "imgs", r.el("imgs").isJsonArray() ? r.el("imgs") : new JsonArray(), "addTime", now());
                feedback.add(f);
                return created("提交成功", f);
            }
            case "promoteinfo":
            case "promotion":
                return get ? ok(inviteInfo(users.get(me(r)))) : bindInviter(r);
            case "favclasses":
                return favClasses(r);
            case "favarticles":
                return favArticles(r);
            case "comments": {
                int me = me(r);
                return page(where(articleComments, x -> in(x, "userId") == me), r, x -> articleComment(x, me));
            }
            case "activities":
                return activities(r, c);
            case "completed-quests":
                return quest(r);
            case "client-info": {
                only(r, "PATCH", "PUT", "POST");
                JsonObject u = users.get(me(r));
                if (!r.has("registrationId")) {
                    return fail(4000, "缺少registrationId");
                }
                u.addProperty("registrationId", r.text("registrationId"));
                return ok(obj("registrationId", r.text("registrationId")));
            }
            case "liked-user-blogs":
                return likeBlog(r, s);
            default:
                throw notFound(r);
        }
    }

    private JsonObject sendCode(Req r) {
        String mobile = r.text("mobile");
        if (!PHONE.matcher(mobile).matches()) {
            return fail(4000, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(mobile, new SmsCode(code, System.currentTimeMillis()));
        lastCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    /** Checks and uses up the phone's SMS code (valid 10 minutes); null when it is right. */
    private JsonObject useCode(String mobile, String code) {
        SmsCode sent = pendingCodes.get(mobile);
        if (!PHONE.matcher(mobile).matches() || code.isEmpty()) {
            return fail(4000, code.isEmpty() ? "请输入验证码" : "手机号格式不正确");
        }
        if (sent == null || !sent.code().equals(code) || System.currentTimeMillis() - sent.madeAt() > 600_000) {
            return fail(4001, "验证码错误或已过期");
        }
        pendingCodes.remove(mobile);
        return null;
    }

    /** Logs in by phone and SMS code; a new phone makes a new user. */
    private JsonObject login(Req r) {
        String mobile = r.text("mobile");
        JsonObject refused = useCode(mobile, r.text("code")), u = find(users.values(), x -> str(x, "mobile").equals(mobile));
        if (refused != null) {
            return refused;
        }
        if (u == null) {
            int id = nextId++;
            u = obj("id", id, "nickName", "用户" + mobile.substring(7), "mobile", mobile, "avatar", base + "/img/avatar-" + id + ".png",
                    "points", 0, "inviteCode", hex(3).toUpperCase(Locale.ROOT), "favClasses", new JsonArray());
            users.put(id, u);
        }
        return session(in(u, "id"), null);
    }

    /** LoginBean: a new token for the user, or the caller's own when given. */
    private JsonObject session(int uid, String token) {
        if (token == null) {
            token = hex(16);
            tokens.put(token, uid);
        }
        return ok("登录成功", obj("token", token, "expire", LocalDateTime.now().plusDays(30).format(TIME)));
    }

    /** BindWeixin, and LoginFromWeixinV2 (the bind after the phone login, answered as a login). */
    private JsonObject bindWeixin(Req r, boolean asLogin) {
        JsonObject u = users.get(me(r));
        String unionid = r.text("unionid");
        if (unionid.isEmpty()) {
            return fail(4000, "缺少unionid");
        }
        if (find(users.values(), x -> x != u && str(x, "unionid").equals(unionid)) != null) {
            return fail(4001, "该微信已绑定其他账号");
        }
        if (!str(u, "unionid").isEmpty() && !str(u, "unionid").equals(unionid)) {
            return fail(4001, "您已绑定其他微信");
        }
        u.addProperty("unionid", unionid);
        return asLogin ? session(in(u, "id"), r.token) : ok(userJson(u));
    }

    private JsonObject changeMobile(Req r) {
        JsonObject u = users.get(me(r));
        String mobile = r.text("mobile");
        if (find(users.values(), x -> x != u && str(x, "mobile").equals(mobile)) != null) {
            return fail(4001, "该手机号已被其他账号使用");
        }
        JsonObject refused = useCode(mobile, r.text("code"));
        if (refused != null) {
            return refused;
        }
        u.addProperty("mobile", mobile);
        return ok(userJson(u));
    }

    private JsonObject updateInfo(Req r) {
        JsonObject u = users.get(me(r));
        if (r.p("nickName") != null && r.text("nickName").isEmpty()) {
            return fail(4000, "昵称不能为空");
        }
        int changed = 0;
        for (String k : new String[]{"nickName", "realName", "avatar", "sex", "address", "email", "brithday", "idCard"}) {
            if (r.p(k) != null) {
                u.addProperty(k, r.text(k));
                changed++;
            }
        }
        return changed == 0 ? fail(4000, "没有要修改的资料") : ok(userJson(u));
    }

    /** A multipart image (part "media"), kept and served back at the address in data. */
    private JsonObject uploadImage(Req r) {
        me(r);
        Part pick = null;
        for (Part part : r.parts()) {
            pick = pick == null && !part.filename().isEmpty() || part.name().equals("media") ? part : pick;
        }
        if (pick == null || pick.bytes().length == 0) {
            return fail(4000, "请选择图片");
        }
        String name = pick.filename(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : ext.matches("\\.jpe?g") ? "image/jpeg"
                : pick.type().isEmpty() ? "application/octet-stream" : pick.type();
        String path = "/uploads/img/" + hex(8) + ext;
        files.put(path, new Blob(type, pick.bytes()));
        return ok("上传成功", new JsonPrimitive(base + path));
    }

    private JsonObject inviteInfo(JsonObject u) {
        return obj("code", str(u, "inviteCode"), "inviterId", in(u, "inviterId"),
                "invitedCount", count(new ArrayList<>(users.values()), x -> in(x, "inviterId") == in(u, "id")));
    }

    private JsonObject bindInviter(Req r) {
        JsonObject u = users.get(me(r));
        String code = r.text("code");
        JsonObject inviter = find(users.values(), x -> str(x, "inviteCode").equalsIgnoreCase(code));
        if (code.isEmpty()) {
            return fail(4000, "请输入邀请码");
        }
        if (inviter == null || inviter == u || in(u, "inviterId") != 0) {
            return fail(4001, inviter == null ? "邀请码不存在" : inviter == u ? "不能填写自己的邀请码" : "您已绑定过邀请码");
        }
        u.addProperty("inviterId", in(inviter, "id"));
        inviter.addProperty("points", in(inviter, "points") + invitePoints);
        return created("绑定成功", inviteInfo(u));
    }

    /** The caller's chosen channel classes: GET lists them, PUT ids=[{class_id}] replaces them. */
    private JsonObject favClasses(Req r) {
        JsonObject u = users.get(me(r));
        if (!r.method.equals("GET")) {
            JsonElement ids = r.el("ids");
            if (!ids.isJsonArray()) {
                return fail(4000, "缺少ids");
            }
            JsonArray chosen = new JsonArray();
            for (JsonElement e : ids.getAsJsonArray()) {
                int id = e.isJsonObject() ? in(e.getAsJsonObject(), "class_id") : e.getAsInt();
                if (!classes.containsKey(id)) {
                    return fail(4001, "栏目不存在：" + id);
                }
                if (!chosen.contains(new JsonPrimitive(id))) {
                    chosen.add(id);
                }
            }
            u.add("favClasses", chosen);
        }
        List<Integer> ids = new ArrayList<>();
        u.getAsJsonArray("favClasses").forEach(e -> ids.add(e.getAsInt()));
        return ok(classList(ids));
    }

    /** Liked (type 1) and favourite (type 2) articles: GET lists (or checks one), PUT toggles. */
    private JsonObject favArticles(Req r) {
        int me = me(r), type = r.num("type", 0), articleId = r.num("article_id", 0);
        if (type != 1 && type != 2) {
            return fail(4000, "type 只能是 1（点赞）或 2（收藏）");
        }
        Predicate<JsonObject> mine = x -> in(x, "userId") == me && in(x, "type") == type;
        if (r.method.equals("GET")) {
            return page(articleActions.stream().filter(mine).filter(x -> !r.has("article_id") || in(x, "articleId") == articleId)
                    .map(x -> article(in(x, "articleId"))).filter(Objects::nonNull).collect(Collectors.toList()), r, this::art);
        }
        if (article(articleId) == null) {
            return fail(4001, "文章不存在");
        }
        JsonObject data = obj("article_id", articleId, "type", type), done = find(articleActions, x -> mine.test(x) && in(x, "articleId") == articleId);
        if (done != null) {
            articleActions.remove(done);
            return ok(type == 1 ? "已取消点赞" : "已取消收藏", data);
        }
        articleActions.add(0, obj("userId", me, "articleId", articleId, "type", type, "addTime", now()));
        return created(type == 1 ? "点赞成功" : "收藏成功", data);
    }

    /** JoinActivityListBean.DataBean for one sign-up. */
    private JsonObject joined(JsonObject signUp) {
        JsonObject a = article(in(signUp, "activityId")), info = a == null ? null : a.getAsJsonObject("activityInfo");
        JsonObject o = obj("activity_id", in(signUp, "activityId"), "title", str(a, "title"), "state", in(signUp, "state"), "addTime", str(signUp, "addTime"));
        for (String k : new String[]{"beginTime", "endTime", "address", "organizer", "signUpEnd"}) {
            o.addProperty(k, str(info, k));
        }
        return o;
    }

    /** The caller's event sign-ups: list, state for one event, sign up, cancel. */
    private JsonObject activities(Req r, String action) {
        int me = me(r), activityId = r.num("activity_id", 0);
        Predicate<JsonObject> mine = x -> in(x, "userId") == me, here = x -> mine.test(x) && in(x, "activityId") == activityId;
        if (r.method.equals("GET") && (action.isEmpty() || action.equals("signup"))) {
            return page(where(signUps, action.isEmpty() ? mine : here), r, this::joined);
        }
        only(r, "PUT", "POST");
        JsonObject a = article(activityId), info = a == null ? null : a.getAsJsonObject("activityInfo"), signUp = find(signUps, here);
        if (action.equals("signup")) {
            if (info == null || in(info, "state") == 3 || signUp != null) {
                return fail(4001, info == null ? "活动不存在" : signUp != null ? "您已报名该活动" : "活动已结束");
            }
            if (in(info, "target") > 0 && count(signUps, x -> in(x, "activityId") == activityId) >= in(info, "target")) {
                return fail(4001, "报名人数已满");
            }
            signUp = obj("userId", me, "activityId", activityId, "state", 1, "addTime", now());
            signUps.add(0, signUp);
            return created("报名成功", joined(signUp));
        }
        if (action.equals("cancel")) {
            if (signUp == null) {
                return fail(4001, "您未报名该活动");
            }
            signUps.remove(signUp);
            return ok("取消报名成功", joined(signUp));
        }
        throw notFound(r);
    }

    /** ScoreBean: the points a quest gives, up to its daily count; 0 once the day's count is used. */
    private JsonObject quest(Req r) {
        JsonObject u = users.get(me(r));
        String questId = r.text("questId"), today = now().substring(0, 10);
        JsonObject rule = quests.has(questId) ? quests.getAsJsonObject(questId) : null;
        if (rule == null) {
            return fail(4000, "任务不存在");
        }
        long done = count(questLog, x -> in(x, "userId") == in(u, "id") && str(x, "questId").equals(questId) && str(x, "addTime").startsWith(today));
        int points = done < in(rule, "daily") ? in(rule, "points") : 0;
        JsonObject data = obj("id", points > 0 ? nextId++ : 0, "questId", parse(questId), "points", points, "addTime", now());
        if (points > 0) {
            JsonObject x = data.deepCopy();
            x.addProperty("userId", in(u, "id"));
            questLog.add(x);
            u.addProperty("points", in(u, "points") + points);
        }
        return res(0, points > 0 ? 201 : 200, points > 0 ? str(rule, "name") + "，积分加 " + points : "今日任务已完成", data);
    }

    // /api/user-blogs ...
    private JsonObject blogs(Req r, String[] s) {
        boolean get = r.method.equals("GET");
        if (s.length == 2) {
            only(r, "GET", "PUT", "POST");
            return get ? blogList(r) : publish(r);
        }
        int id = parse(s[2]);
        JsonObject p = post(id, r.uid), gone = fail(4001, "动态不存在");
        if (s.length > 3 && (!s[3].equals("comments") || s.length > 5)) {
            throw notFound(r);
        }
        if (get && s.length < 5) {
            return p == null ? gone : s.length == 3 ? ok(postJson(p, r.uid)) : page(where(postComments, c -> in(c, "postId") == id), r, 1000, this::postComment);
        }
        int me = me(r);
        if (s.length == 4) {
            only(r, "PUT", "POST");
            if (p == null || !r.has("content")) {
                return p == null ? gone : fail(4000, "评论内容不能为空");
            }
            JsonObject c = obj("id", nextId++, "postId", id, "userId", me, "content", r.text("content"), "addTime", now(),
                    "replyTo", Math.max(0, r.num("replyTo", 0)));
            postComments.add(0, c);
            return created("评论成功", postComment(c));
        }
        only(r, "POST", "DELETE");
        if (s.length == 3) {
            if (p == null || in(p, "authorId") != me) {
                return p == null ? gone : fail(4001, "只能删除自己的动态");
            }
            posts.remove(p);
            postComments.removeIf(c -> in(c, "postId") == id);
            postLikes.removeIf(l -> in(l, "postId") == id);
            return ok("删除成功", null);
        }
        JsonObject c = p == null ? null : find(postComments, x -> in(x, "postId") == id && in(x, "id") == parse(s[4]));
        if (c == null || in(c, "userId") != me && in(p, "authorId") != me) {
            return c == null ? fail(4001, "评论不存在") : fail(4001, "只能删除自己的评论");
        }
        postComments.remove(c);
        return ok("删除成功", null);
    }

    private JsonObject blogList(Req r) {
        int author = r.has("authorId") ? r.num("authorId", 0) : r.num("userId", 0);
        boolean byAuthor = r.has("authorId") || r.has("userId");
        String search = (r.has("search") ? r.text("search") : r.text("keyword")).toLowerCase(Locale.ROOT);
        return page(posts.stream()
                .filter(p -> in(p, "state") == 0 || r.uid != null && in(p, "authorId") == r.uid)
                .filter(p -> !byAuthor || in(p, "authorId") == author)
                .filter(p -> str(p, "content").toLowerCase(Locale.ROOT).contains(search))
                .sorted(Comparator.comparing((JsonObject p) -> str(p, "addTime")).reversed())
                .collect(Collectors.toList()), r, p -> postJson(p, r.uid));
    }

    private JsonObject publish(Req r) {
        int me = me(r);
        JsonArray mediae = new JsonArray();
        JsonElement given = r.el("mediae"), location = r.el("location");
        for (JsonElement e : given.isJsonArray() ? given.getAsJsonArray() : new JsonArray()) {
            JsonObject m = e.isJsonObject() ? e.getAsJsonObject() : null;
            if (!str(m, "url").isEmpty()) {
                mediae.add(obj("type", str(m, "type").isEmpty() ? "image/jpeg" : str(m, "type"), "url", str(m, "url")));
            }
        }
        if (!r.has("content") && mediae.size() == 0) {
            return fail(4000, "内容不能为空");
        }
        JsonObject p = obj("id", nextId++, "authorId", me, "content", r.text("content"), "addTime", now(), "state", 0, "forwards", 0,
                "mediae", mediae, "location", location.isJsonObject() ? location : obj("address", "", "coordinate", obj("lng", 0, "lat", 0)));
        posts.add(0, p);
        return created("发布成功", postJson(p, me));
    }

    /** Post likes: PATCH or PUT (type=0) likes, POST or DELETE takes the like back. */
    private JsonObject likeBlog(Req r, String[] s) {
        only(r, "PATCH", "PUT", "POST", "DELETE");
        int me = me(r);
        JsonObject p = s.length == 4 ? post(parse(s[3]), me) : null;
        if (p == null) {
            return fail(4001, "动态不存在");
        }
        JsonObject done = find(postLikes, l -> in(l, "postId") == in(p, "id") && in(l, "userId") == me);
        if (r.method.equals("PATCH") || r.method.equals("PUT")) {
            if (done != null) {
                return fail(4001, "您已经赞过了");
            }
            JsonObject like = obj("postId", in(p, "id"), "userId", me, "type", Math.max(0, r.num("type", 0)), "addTime", now());
            postLikes.add(0, like);
            return created("点赞成功", obj("type", in(like, "type"), "addTime", str(like, "addTime"), "user", who(me, "nickname")));
        }
        if (done == null) {
            return fail(4001, "您还没有赞过");
        }
        postLikes.remove(done);
        return ok("已取消点赞", null);
    }

    private JsonObject report(Req r) {
        int me = me(r), postId = r.num("userBlogId", 0);
        if (post(postId, me) == null || !r.has("description")) {
            return post(postId, me) == null ? fail(4001, "动态不存在") : fail(4000, "请填写举报理由");
        }
        JsonObject x = obj("id", nextId++, "userBlogId", postId, "userId", me, "description", r.text("description"), "addTime", now());
        reports.add(x);
        return created("举报成功", x);
    }

    /**
     * GET post-url?contentType=&contentLength= hands out a signed address (valid 15 minutes) that
     * takes the file's bytes once (GetFilePutUrlBean); a PUT of the bytes here keeps them at once
     * (ImageUploadBean). Either way the file is then served back at its address.
     */
    private JsonObject media(Req r, String[] s) {
        int me = me(r);
        String type = s.length == 3 ? r.text("contentType") : r.contentType.split(";")[0].trim();
        String ext = type.startsWith("video/") ? ".mp4" : type.equals("image/png") ? ".png" : ".jpg", path = "/uploads/blog/" + hex(8) + ext;
        if (s.length == 3 && s[2].equals("post-url")) {
            only(r, "GET");
            if (!type.startsWith("video/") && !type.startsWith("image/")) {
                return fail(4000, "不支持的文件类型");
            }
            String signature = hex(16);
            long expires = System.currentTimeMillis() + 900_000;
            uploadSlots.put(path, obj("type", type, "signature", signature, "expires", expires, "userId", me));
            return ok(obj("url", base + path + "?expires=" + expires + "&signature=" + signature, "expireId", expires));
        }
        if (s.length != 2) {
            throw notFound(r);
        }
        only(r, "PUT", "POST");
        if (r.body.length == 0) {
            return fail(4000, "文件为空");
        }
        files.put(path, new Blob(type.isEmpty() ? "application/octet-stream" : type, r.body));
        return ok("上传成功", new JsonPrimitive(base + path));
    }

    // ---------------------------------------------------------------- files and pages

    private Reply file(Req r) {
        String path = r.lower;
        if (path.startsWith("/uploads/") && !r.method.equals("GET")) {
            only(r, "PUT", "PATCH", "POST");
            JsonObject slot = uploadSlots.get(path);
            if (slot == null || !str(slot, "signature").equals(r.text("signature")) || slot.get("expires").getAsLong() < System.currentTimeMillis()) {
                return Reply.text(403, "text/plain" + UTF8, "signature does not match");
            }
            uploadSlots.remove(path);
            files.put(path, new Blob(str(slot, "type"), r.body));
            return new Reply(200, "text/plain", new byte[0]);
        }
        only(r, "GET");
        Blob f = files.get(path);
        if (f != null) {
            return new Reply(200, f.type(), f.bytes());
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", png(path.substring(5)));
        }
        if (path.equals("/appsetting.2.json")) {
            return json(200, settings);
        }
        if (scripts.has(path)) {
            return Reply.text(200, "application/javascript" + UTF8, str(scripts, path));
        }
        if (update != null && path.equals("/app/" + str(update, "file"))) {
            return new Reply(200, "application/vnd.android.package-archive", apk());
        }
        switch (path.startsWith("/source/") ? path.substring(path.lastIndexOf('/')) : path) {
            case "/app_ashow.aspx":
                return page(r.text("id"));
            case "/app_show.aspx":
                return articlePage(parse(r.text("id")));
            case "/app_share.aspx":
                return postPage(post(parse(r.text("blog")), null));
            case "/app_myshare.aspx": {
                JsonObject u = users.get(parse(r.text("uid")));
                String code = r.has("_inviteCode_") ? r.text("_inviteCode_") : str(u, "inviteCode");
                return html("邀请好友", u == null ? "<p>邀请人不存在</p>" : "<p>" + esc(str(u, "nickName")) + " 邀请您加入，注册时填写邀请码：<b>" + esc(code) + "</b></p>");
            }
            case "/score.html":
                return page("score");
            default:
                break;
        }
        if (path.startsWith("/pages/") && path.endsWith(".html")) {
            return page(path.substring(7, path.length() - 5));
        }
        throw new Halt(Reply.text(404, "text/plain" + UTF8, "not found: " + r.path));
    }

    private Reply page(String key) {
        JsonObject p = pages.has(key) ? pages.getAsJsonObject(key) : null;
        if (p == null) {
            throw new Halt(Reply.text(404, "text/html" + UTF8, "<p>页面不存在</p>"));
        }
        return html(str(p, "title"), "<p>" + esc(str(p, "body")) + "</p>");
    }

    /** The article's web page; each view counts as a read. */
    private Reply articlePage(int id) {
        JsonObject a = article(id);
        if (a == null) {
            return html("文章不存在", "<p>文章不存在或已删除</p>");
        }
        a.addProperty("readCnt", in(a, "readCnt") + 1);
        JsonObject res = art(a).getAsJsonObject("resources");
        StringBuilder b = new StringBuilder("<p>" + esc(str(a, "source")) + "　" + esc(str(a, "pubTime")) + "　阅读 " + in(a, "readCnt") + "</p>")
                .append("<p>").append(esc(str(a, "summary"))).append("</p>");
        if (!str(res, "video").isEmpty()) {
            b.append("<video controls src=\"").append(esc(str(res, "video"))).append("\" poster=\"").append(esc(str(res, "videoCover"))).append("\"></video>");
        }
        Set<String> imgs = new LinkedHashSet<>();
        imgs.add(str(res, "bigImg").isEmpty() ? str(res, "smallImg") : str(res, "bigImg"));
        res.getAsJsonArray("imgCollection").forEach(e -> imgs.add(e.getAsString()));
        imgs.stream().filter(i -> !i.isEmpty()).forEach(i -> b.append("<p><img style=\"max-width:100%\" src=\"").append(esc(i)).append("\"></p>"));
        b.append("<p>评论 ").append(count(articleComments, c -> in(c, "articleId") == id)).append("</p>");
        return html(str(a, "title"), b.toString());
    }

    /** The share page of a post. */
    private Reply postPage(JsonObject p) {
        if (p == null) {
            return html("动态不存在", "<p>动态不存在或已删除</p>");
        }
        StringBuilder b = new StringBuilder("<p>" + esc(str(users.get(in(p, "authorId")), "nickName")) + "　" + esc(str(p, "addTime")) + "</p>")
                .append("<p>").append(esc(str(p, "content"))).append("</p>");
        for (JsonElement e : p.getAsJsonArray("mediae")) {
            String type = str(e.getAsJsonObject(), "type"), url = esc(str(e.getAsJsonObject(), "url"));
            b.append(type.startsWith("image/") ? "<p><img style=\"max-width:100%\" src=\"" + url + "\"></p>"
                    : type.startsWith("video/") ? "<video controls src=\"" + url + "\"></video>" : "<p><a href=\"" + url + "\">原文</a></p>");
        }
        return html("分享动态", b.toString());
    }

    private static Reply html(String title, String body) {
        return Reply.text(200, "text/html" + UTF8, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "<p id=\"login-state\"></p><script>" + PAGE_SCRIPT + "</script></body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small striped PNG whose colour follows the name, so each image address shows its own picture. */
    static byte[] png(String name) {
        int w = 160, h = 100, hash = name.hashCode();
        int[] rgb = {70 + (hash & 0x7f), 70 + ((hash >> 8) & 0x7f), 70 + ((hash >> 16) & 0x7f)};
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w * 3; x++) {
                raw[i++] = (byte) Math.min(255, rgb[x % 3] + ((x / 3 + y) / 20 % 2 == 0 ? 40 : 0));
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The update's download: a small zip in the APK's place, naming the version it stands for. */
    private byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // Unlike a real APK, this archive holds a plain-text AndroidManifest.xml and a text
            // note, with no binary-encoded manifest, no classes.dex and no signature. Android's
            // package installer would refuse it, so a caller can only download it, or open it as a
            // zip and read the version.
            zip.write(("<manifest package=\"net.prinelin.www\" android:versionCode=\"" + str(update, "vesion") + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/release-note.txt"));
            zip.write(str(update, "note").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The header boxes of an MP4 file (ftyp + free), served as the sample video. */
    private static byte[] sampleVideo() {
        // The 32 bytes are a 24-byte ftyp box (size, type, major brand, minor version, two
        // compatible brands) followed by an 8-byte free box. A real MP4 also carries a moov box
        // describing its tracks and usually an mdat box with the media, so a player that opens
        // this file finds nothing to play.
        return ByteBuffer.allocate(32).putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp42".getBytes(StandardCharsets.US_ASCII)).putInt(8).put("free".getBytes(StandardCharsets.US_ASCII)).array();
    }
}
