// Stand-in for the app's backend (which cannot be had), written for this project's runs and tests.
// A small HTTP server on the JDK's com.sun.net.httpserver: it routes by path (the app keeps only the path and
// query of the addresses written in its code), checks the sign, and computes every answer from its seed data
// (standin/seed.json) and the request. Billing is never done: nothing here makes anyone a member; a test may
// put a phone into members / videoMembers itself.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wy.xringapp.handle.Comment;
import com.wy.xringapp.tools.Md5Util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    public record User(String id, String userPhone, String userLoginType, String imei) { }
    public record Sms(String sid, String phone, String code) { }
    public record Feedback(String userId, String channelCode, String content, List<String> imageNames, List<Integer> imageSizes) { }
    record Part(String name, String filename, byte[] bytes) { }
    record Answer(int status, String type, byte[] body) { }

    interface Route { Object handle(Req r); }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        String get(String k) { return p.get(k); }
        String get(String k, String def) { String v = p.get(k); return v == null ? def : v; }
        int num(String k, int def) {
            try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return def; }
        }
    }

    // ---- catalogue (from the seed; a test may change it) ----
    public final List<Seed.Ring> rings = new CopyOnWriteArrayList<>();
    public final List<Seed.Album> albums = new CopyOnWriteArrayList<>();
    public final List<String> hotWords = new CopyOnWriteArrayList<>();
    public final List<Seed.Banner> banners = new CopyOnWriteArrayList<>();
    public final List<Seed.Tab> videoTabs = new CopyOnWriteArrayList<>();
    public final List<Seed.Video> videos = new CopyOnWriteArrayList<>();
    /** versionChannel (e.g. "1016") → the release held for it. */
    public final Map<String, Seed.Release> releases = new ConcurrentHashMap<>();
    public final List<Seed.Push> pushes = new CopyOnWriteArrayList<>();
    public final Map<String, Seed.Image> images = new ConcurrentHashMap<>();

    // ---- state ----
    public final Set<String> members = ConcurrentHashMap.newKeySet();
    public final Set<String> videoMembers = ConcurrentHashMap.newKeySet();
    /** phone → last SMS code sent. */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** sms id → the code sent; removed once used. */
    public final Map<String, Sms> sms = new ConcurrentHashMap<>();
    /** phone → id of the last SMS sent to it. */
    public final Map<String, String> lastSid = new ConcurrentHashMap<>();
    /** user id → user. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** user id → liked ring ids / liked video ids, in the order liked. */
    public final Map<String, List<String>> likes = new ConcurrentHashMap<>();
    public final Map<String, List<String>> videoLikes = new ConcurrentHashMap<>();
    /** "videoId:type" → count, for /api/video/recordSetNum and /api/video/setNum. */
    public final Map<String, Integer> recordCounts = new ConcurrentHashMap<>();
    public final Map<String, Integer> setCounts = new ConcurrentHashMap<>();
    public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
    /** Stored logs: userId, channelCode, type, logmsg (decoded). */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    /** phone → mobileSetId. */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** user id → push codes read. */
    public final Map<String, Set<Integer>> readPushes = new ConcurrentHashMap<>();
    public final Set<String> deletedRings = ConcurrentHashMap.newKeySet();
    public final Set<String> deletedVideos = ConcurrentHashMap.newKeySet();
    /** phone → ringingId of its coloured ring; phone → vrbtId of its video ring. */
    public final Map<String, String> toneSets = new ConcurrentHashMap<>();
    public final Map<String, String> videoRings = new ConcurrentHashMap<>();
    /** path → milliseconds its answers are held back. */
    public final Map<String, Long> holds = new ConcurrentHashMap<>();
    /** "METHOD /path" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private static final Pattern SAFE = Pattern.compile("[A-Za-z0-9._-]+");
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger(10001);
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService pool;
    private final HttpServer server;

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer(int port) throws IOException {
        Seed seed = Seed.load();
        rings.addAll(seed.rings);
        albums.addAll(seed.albums);
        hotWords.addAll(seed.hotWords);
        banners.addAll(seed.banners);
        videoTabs.addAll(seed.videoTabs);
        videos.addAll(seed.videos);
        releases.putAll(seed.releases);
        pushes.addAll(seed.pushes);
        images.putAll(seed.images);
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in backend at " + s.baseUrl());
    }

    // ---- routes ----
    private void routes() {
        routes.put("/api/user/login", this::login);
        routes.put("/api/sms/getSmsCode", this::smsCode);
        routes.put("/api/ring/list", r -> {
            String which = r.get("newOrHot", "1");
            int list = "1".equals(which) ? 1 : ("2".equals(which) || "0".equals(which)) ? 2 : -1;
            return ok(ringsJson(page(ringList(list), r), r.get("userId")));
        });
        routes.put("/api/ring/CRBTList", r -> ok(ringsJson(page(
                rings.stream().filter(Seed.Ring::coloured).collect(Collectors.toList()), r), r.get("userId"))));
        routes.put("/api/album/billboard", r -> ok(page(albums, r).stream()
                .map(a -> obj("name", a.name, "albumId", a.albumId)).collect(Collectors.toList())));
        routes.put("/api/album/detail", r -> {
            Seed.Album a = albums.stream().filter(x -> x.albumId.equals(r.get("albumId"))).findFirst().orElse(null);
            if (a == null) return code("404");
            List<Seed.Ring> in = a.rings.stream().map(this::ring).filter(x -> x != null).collect(Collectors.toList());
            return ok(obj("rings", ringsJson(page(in, r), r.get("userId"))));
        });
        routes.put("/api/search", this::search);
        routes.put("/api/comment/toLike", this::toLike);
        routes.put("/api/comment/myLikeList", r -> {
            List<String> ids = new ArrayList<>(likes.getOrDefault(r.get("userId", ""), List.of()));
            Collections.reverse(ids);
            List<Seed.Ring> liked = ids.stream().map(this::ring).filter(x -> x != null).collect(Collectors.toList());
            return ok(ringsJson(page(liked, r), r.get("userId")));
        });
        routes.put("/api/hotSearch", r -> ok(hotWords.subList(0, Math.max(0, Math.min(hotWords.size(), r.num("pageSize", hotWords.size()))))));
        routes.put("/api/custom/ringList", r -> ok(new ArrayList<>(hotWords)));
        routes.put("/api/rotation", r -> ok(banners.stream()
                .map(b -> obj("picture", abs(b.picture), "externalLink", abs(b.externalLink))).collect(Collectors.toList())));
        routes.put("/api/version/newest", this::newest);
        routes.put("/api/feedback/content", this::feedback);
        routes.put("/requestApi/v143/authzy/month", this::month);
        routes.put("/api/user/queryToneSet", r -> {
            User u = users.get(r.get("userId", ""));
            String rid = u == null || u.userPhone().isEmpty() ? null : toneSets.get(u.userPhone());
            Seed.Ring ring = rid == null ? null : rings.stream().filter(x -> rid.equals(x.ringingId)).findFirst().orElse(null);
            return ring == null ? obj("code", "404", "data", null) : ok(ringJson(ring, u.id()));
        });
        routes.put("/api/user/getUserInfo", this::userInfo);
        routes.put("/api/vrbt/getUserInfo", this::userInfo);
        routes.put("/api/vrbt/order", r -> obj("code", "500", "msg", "stand-in: ordering is billing, refused", "data", null));
        routes.put("/api/vrbt/setRing", r -> {
            String phone = r.get("phone", ""), id = r.get("ringId", "");
            boolean known = videos.stream().anyMatch(v -> id.equals(v.vrbtId));
            if (!videoMembers.contains(phone) || id.isEmpty() || !known) return code("403");
            videoRings.put(phone, id);
            return ok(obj("aid", ""));
        });
        routes.put("/api/vrbt/unsubVip", r -> code(videoMembers.remove(r.get("phone", "")) ? "200" : "500"));
        routes.put("/api/vrbt/queryVip", r -> code(videoMembers.contains(r.get("phone", "")) ? "200" : "500"));
        routes.put("/requestApi/v159/unicomFiveVrbt/action", r -> !"unsub".equals(r.get("method")) ? code("400")
                : code(videoMembers.remove(r.get("phone", "")) ? "200" : "500"));
        routes.put("/api/video/tab", r -> ok(videoTabs.stream()
                .map(t -> obj("name", t.name, "typeId", t.typeId)).collect(Collectors.toList())));
        routes.put("/api/video/list", this::videoList);
        routes.put("/api/video/recordSetNum", r -> count(recordCounts, r));
        routes.put("/api/video/setNum", r -> count(setCounts, r));
        routes.put("/api/user/bindMobileSetId", r -> {
            String phone = r.get("phone", ""), id = r.get("mobileSetId", "");
            if (phone.isEmpty() || id.isEmpty()) return obj("code", 400, "msg", "phone and mobileSetId are needed");
            bindings.put(phone, id);
            return obj("code", 200, "msg", id);
        });
        routes.put("/api/log/mobileVideoRing", r -> {
            Map<String, String> log = new LinkedHashMap<>();
            log.put("userId", r.get("userId", ""));
            log.put("channelCode", r.get("channelCode", ""));
            log.put("type", decode(decode(r.get("type", ""))));
            log.put("logmsg", decode(decode(r.get("logmsg", ""))));
            logs.add(log);
            return obj("code", 200, "msg", "ok");
        });
        routes.put("/api/push/get", r -> {
            Set<Integer> read = readPushes.getOrDefault(r.get("userId", ""), Set.of());
            String type = r.get("type", "");
            return ok(pushes.stream().filter(p -> !read.contains(p.pushCode) && (type.isEmpty() || type.equals(p.type)))
                    .map(p -> obj("pushCode", p.pushCode, "type", p.type, "title", p.title, "content", p.content))
                    .collect(Collectors.toList()));
        });
        routes.put("/api/push/read", r -> {
            int pc = r.num("pushCode", Integer.MIN_VALUE);
            if (pushes.stream().noneMatch(p -> p.pushCode == pc)) return code("404");
            readPushes.computeIfAbsent(r.get("userId", ""), k -> ConcurrentHashMap.newKeySet()).add(pc);
            return code("200");
        });
        routes.put("/api/publish/deleteRing", r -> {
            Set<String> ids = idSet(r.get("idStr"));
            List<Seed.Ring> gone = rings.stream().filter(x -> ids.contains(x.id)).collect(Collectors.toList());
            rings.removeAll(gone);
            gone.forEach(x -> deletedRings.add(x.id));
            return gone.isEmpty() ? code("404") : ok(gone.size());
        });
        routes.put("/api/publish/deleteVideo", r -> {
            Set<String> ids = idSet(r.get("idStr"));
            List<Seed.Video> gone = videos.stream().filter(v -> ids.contains(v.videoId)).collect(Collectors.toList());
            videos.removeAll(gone);
            gone.forEach(v -> deletedVideos.add(v.videoId));
            return gone.isEmpty() ? code("404") : ok(gone.size());
        });
    }

    private Object login(Req r) {
        String type = r.get("loginType", ""), account = r.get("account", "").trim();
        if ("4".equals(type)) {
            if (account.isEmpty()) return obj("code", "400", "msg", "缺少设备号");
            return ok(userJson(findOrCreate(null, account)));
        }
        if (!"0".equals(type)) return obj("code", "400", "msg", "不支持的登录方式");
        String sid = r.get("sid", ""), code = r.get("smsCode", "").trim();
        Sms s = sms.get(sid);
        if (s == null || !s.phone().equals(account) || !s.code().equals(code) || !sid.equals(lastSid.get(account))
                || !sms.remove(sid, s)) {
            return obj("code", "400", "msg", "验证码错误");
        }
        return ok(userJson(findOrCreate(account, null)));
    }

    private Object smsCode(Req r) {
        String phone = r.get("phone", "").trim();
        if (!phone.matches("\\d{11}")) return obj("code", "400", "msg", "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sms.put(sid, new Sms(sid, phone, code));
        lastSid.put(phone, sid);
        outbox.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        System.out.flush();
        return ok(sid);
    }

    private Object userInfo(Req r) {
        String phone = r.get("phone", "").trim();
        if (!phone.matches("\\d{11}")) return obj("code", "400", "msg", "手机号格式错误", "data", null);
        return ok(userJson(findOrCreate(phone, null)));
    }

    private Object search(Req r) {
        String kw = decode(decode(r.get("keyword", ""))).trim().toLowerCase();
        List<Seed.Ring> found = kw.isEmpty() ? List.of() : rings.stream()
                .filter(x -> lower(x.ringName).contains(kw) || lower(x.singerName).contains(kw))
                .collect(Collectors.toList());
        return ok(obj("rings", ringsJson(page(found, r), r.get("userId"))));
    }

    private Object toLike(Req r) {
        String uid = r.get("userId", ""), id = r.get("typeId", "");
        if (uid.isEmpty()) return obj("code", "400", "msg", "缺少用户");
        if (ring(id) != null) return ok(toggle(likes, uid, id));
        if (video(id) != null) return ok(toggle(videoLikes, uid, id));
        return code("404");
    }

    private Object newest(Req r) {
        String channel = r.get("versionChannel", "");
        Seed.Release rel = releases.get(channel);
        if (rel == null) return obj("code", 200, "data", null);
        return obj("code", 200, "data", obj("code", rel.code, "name", rel.name, "versionDesc", rel.versionDesc,
                "apkUrl", baseUrl() + "/files/apk/" + apkName(rel, channel) + ".apk", "isForced", rel.isForced));
    }

    private Object feedback(Req r) {
        String content = decode(decode(r.get("content", ""))).trim();
        if (content.isEmpty()) return obj("code", "400", "msg", "内容为空");
        List<String> names = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (Part f : r.files) {
            if (f.name() != null && f.name().matches("img[1-3]")) {
                names.add(f.filename());
                sizes.add(f.bytes().length);
            }
        }
        feedback.add(new Feedback(r.get("userId", ""), r.get("channelCode", ""), content, List.copyOf(names), List.copyOf(sizes)));
        return code("200");
    }

    private Object month(Req r) {
        String phone = r.get("phone", "").trim();
        switch (r.get("method", "")) {
            case "orderUrl":
                return status("100001");
            case "appBuyTone": {
                String id = r.get("ringId", "");
                boolean known = !id.isEmpty() && rings.stream().anyMatch(x -> id.equals(x.ringingId));
                if (!members.contains(phone) || !known) return status("100002");
                toneSets.put(phone, id);
                return status("000000");
            }
            case "unSubProductNoToken":
                return status(members.remove(phone) ? "000000" : "100003");
            case "queryOrder":
                return status(members.contains(phone) ? "000000" : "100004");
            default:
                return status("100009");
        }
    }

    private Object videoList(Req r) {
        String typeId = r.get("typeId", "");
        Seed.Tab tab = videoTabs.stream().filter(t -> typeId.equals(t.typeId) || (t.aliases != null && t.aliases.contains(typeId)))
                .findFirst().orElse(null);
        if (tab == null) return code("404");
        String uid = r.get("userId", "");
        List<Seed.Video> in = videos.stream().filter(v -> tab.typeId.equals(v.typeId)).collect(Collectors.toList());
        return ok(page(in, r).stream().map(v -> videoJson(v, uid)).collect(Collectors.toList()));
    }

    private Object count(Map<String, Integer> counts, Req r) {
        String id = r.get("videoId", "");
        if (id.isEmpty()) return obj("code", "400", "msg", "缺少 videoId");
        return ok(counts.merge(id + ":" + r.get("type", ""), 1, Integer::sum));
    }

    // ---- helpers for answers ----
    private List<Seed.Ring> ringList(int list) {
        List<Seed.Ring> l = rings.stream().filter(x -> x.lists != null && x.lists.contains(list)).collect(Collectors.toList());
        if (list == 1) l.sort(Comparator.comparing((Seed.Ring x) -> x.added == null ? "" : x.added).reversed());
        else l.sort(Comparator.comparingLong(Seed.Ring::amount).reversed());
        return l;
    }

    private Seed.Ring ring(String id) {
        return rings.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
    }

    private Seed.Video video(String id) {
        return videos.stream().filter(v -> v.videoId.equals(id)).findFirst().orElse(null);
    }

    private List<Object> ringsJson(List<Seed.Ring> in, String userId) {
        return in.stream().map(x -> (Object) ringJson(x, userId)).collect(Collectors.toList());
    }

    private Map<String, Object> ringJson(Seed.Ring x, String userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", x.id);
        m.put("ringName", x.ringName);
        m.put("singerName", x.singerName);
        if (x.ringPlayTime != null) m.put("ringPlayTime", x.ringPlayTime);
        if (x.ringingPalyTime != null) m.put("ringingPalyTime", x.ringingPalyTime);
        m.put("ringingType", x.ringingType);
        if (x.ringingId != null) m.put("ringingId", x.ringingId);
        m.put("operateType", x.operateType);
        m.put("ringingPlayAmount", x.ringingPlayAmount);
        m.put("ringingListenUrl", abs(x.ringingListenUrl != null ? x.ringingListenUrl : "/files/ring/" + x.id + ".mp3"));
        m.put("ringingDownloadUrl", abs(x.ringingDownloadUrl != null ? x.ringingDownloadUrl : "/files/ring/" + x.id + ".mp3"));
        m.put("isLike", userId != null && likes.getOrDefault(userId, List.of()).contains(x.id) ? 1 : 0);
        return m;
    }

    private Map<String, Object> videoJson(Seed.Video v, String userId) {
        long likers = videoLikes.values().stream().filter(l -> l.contains(v.videoId)).count();
        return obj("videoId", v.videoId, "name", v.name, "showIcon", abs(v.showIcon), "authorIcon", abs(v.authorIcon),
                "author", v.author, "playTime", v.playTime, "likeNum", v.likeNum + (int) likers, "commentNum", v.commentNum,
                "ringName", v.ringName, "videoType", v.videoType, "operateType", v.operateType,
                "vrbtId", v.vrbtId == null ? "" : v.vrbtId,
                "isLike", videoLikes.getOrDefault(userId, List.of()).contains(v.videoId) ? 1 : 0,
                "videoUrl", abs(v.videoUrl != null ? v.videoUrl : "/files/video/" + v.videoId + ".mp4"));
    }

    private synchronized User findOrCreate(String phone, String imei) {
        for (User u : users.values()) {
            if (phone != null ? phone.equals(u.userPhone()) : imei.equals(u.imei())) return u;
        }
        User u = new User("u" + nextUser.getAndIncrement(), phone == null ? "" : phone, phone == null ? "4" : "0", imei);
        users.put(u.id(), u);
        return u;
    }

    private Map<String, Object> userJson(User u) {
        String phone = u.userPhone();
        return obj("id", u.id(), "userPhone", phone, "userLoginType", u.userLoginType(),
                "userLevel", members.contains(phone) ? "1" : "0", "vrbtLevel", videoMembers.contains(phone) ? "1" : "0",
                "nickName", phone.isEmpty() ? "游客" + u.id().substring(1) : "用户" + phone.substring(phone.length() - 4),
                "iconUrl", baseUrl() + "/files/img/avatar_" + u.id() + ".png");
    }

    private static int toggle(Map<String, List<String>> map, String uid, String id) {
        List<String> l = map.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        synchronized (l) {
            if (l.remove(id)) return 0;
            l.add(id);
            return 1;
        }
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int num = Math.max(1, r.num("pageNum", 1)), size = r.num("pageSize", 12);
        if (size <= 0) size = 12;
        long from = (long) (num - 1) * size;
        if (from >= all.size()) return List.of();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static Set<String> idSet(String idStr) {
        if (idStr == null) return Set.of();
        return java.util.Arrays.stream(idStr.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    private static String apkName(Seed.Release rel, String channel) {
        return rel.apk != null && SAFE.matcher(rel.apk).matches() ? rel.apk : "xring-" + rel.name + "-" + channel;
    }

    private String abs(String rel) {
        return rel == null || !rel.startsWith("/") ? rel : baseUrl() + rel;
    }

    private static String lower(String s) { return s == null ? "" : s.toLowerCase(); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) { return obj("code", "200", "data", data); }

    private static Map<String, Object> code(String c) { return obj("code", c); }

    private static Map<String, Object> status(String s) { return obj("status", s, "aid", ""); }

    static String decode(String s) {
        if (s == null) return "";
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path);
            Thread.sleep(holds.getOrDefault(path, 0L));
            if (path.startsWith("/files/") || path.startsWith("/page/")) {
                a = file(path);
            } else {
                Route route = routes.get(path);
                if (route == null) {
                    a = json(404, obj("code", "404", "msg", "no such path: " + path));
                } else {
                    Req req = read(ex);
                    boolean signed = path.startsWith("/api/") && !path.equals("/api/sms/getSmsCode");
                    if (signed && !signOk(req)) {
                        a = json(403, obj("code", "403", "msg", "bad sign"));
                    } else {
                        a = json(200, route.handle(req));
                    }
                }
            }
        } catch (Exception e) {
            a = json(500, obj("code", "500", "msg", "stand-in error: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", a.type());
            if ("HEAD".equals(ex.getRequestMethod()) || a.body().length == 0) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(a.body().length));
                ex.sendResponseHeaders(a.status(), -1);
            } else {
                ex.sendResponseHeaders(a.status(), a.body().length);
                ex.getResponseBody().write(a.body());
            }
        } finally {
            ex.close();
        }
    }

    private Answer json(int status, Object o) {
        return new Answer(status, "application/json; charset=utf-8", gson.toJson(o).getBytes(UTF_8));
    }

    private static boolean signOk(Req r) {
        String ts = r.get("timestamp"), key = r.get("appKey"), sign = r.get("sign");
        if (ts == null || ts.isEmpty() || sign == null || !Comment.appkey.equals(key)) return false;
        Map<String, String> m = new HashMap<>();
        m.put("timestamp", ts);
        m.put("appKey", key);
        return sign.equals(Md5Util.sign(m, Comment.secret));
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    /** Splits a multipart/form-data body by its boundary; text fields go to r.p (UTF-8), files to r.files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String s = new String(body, ISO_8859_1), delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            int eol = s.indexOf("\r\n", start);
            if (eol < 0) break;
            int next = s.indexOf("\r\n" + delim, eol + 2);
            if (next < 0) break;
            String part = s.substring(eol + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String head = part.substring(0, split);
                byte[] data = part.substring(split + 4).getBytes(ISO_8859_1);
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (filename != null) r.files.add(new Part(name, new String(filename.getBytes(ISO_8859_1), UTF_8), data));
                else if (name != null) r.p.put(name, new String(data, UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private Answer file(String path) {
        String[] seg = path.split("/");
        if (path.startsWith("/page/")) {
            String name = path.substring(6);
            if (!SAFE.matcher(name).matches()) return json(404, code("404"));
            String title = banners.stream().filter(b -> path.equals(b.externalLink)).map(b -> b.title).findFirst().orElse(name);
            return new Answer(200, "text/html; charset=utf-8", Media.page(title, name));
        }
        if (seg.length != 4 || !SAFE.matcher(seg[3]).matches()) return json(404, code("404"));
        String kind = seg[2], name = seg[3];
        if (kind.equals("ring") && name.endsWith(".mp3")) {
            Seed.Ring x = ring(name.substring(0, name.length() - 4));
            if (x != null) {
                int hz = x.toneHz > 0 ? x.toneHz : 330 + Math.floorMod(x.id.hashCode(), 12) * 40;
                return new Answer(200, "audio/wav", Media.wav(hz, 1.0, 8000));
            }
        } else if (kind.equals("video") && name.endsWith(".mp4")) {
            Seed.Video v = video(name.substring(0, name.length() - 4));
            if (v != null) return new Answer(200, "video/mp4", Media.mp4(v.videoId));
        } else if (kind.equals("apk") && name.endsWith(".apk")) {
            String n = name.substring(0, name.length() - 4);
            for (Map.Entry<String, Seed.Release> e : releases.entrySet()) {
                if (apkName(e.getValue(), e.getKey()).equals(n)) {
                    return new Answer(200, "application/vnd.android.package-archive", Media.apk(n, e.getValue(), e.getKey()));
                }
            }
        } else if (kind.equals("img") && name.endsWith(".png")) {
            String n = name.substring(0, name.length() - 4);
            Seed.Image im = images.get(n);
            int w = im != null && im.w > 0 ? Math.min(im.w, 1024) : 64, h = im != null && im.h > 0 ? Math.min(im.h, 1024) : 64;
            return new Answer(200, "image/png", Media.png(w, h, Media.colour(im == null ? null : im.color, n)));
        }
        return json(404, code("404"));
    }
}
