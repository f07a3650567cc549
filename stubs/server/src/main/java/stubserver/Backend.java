package stubserver;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

/** In-memory state of the stand-in backend and its REST routes (user-, stream-, story-, payment-, booster-game-api). */
public class Backend {
    static class Err extends RuntimeException {
        final int status, code;
        Err(int status, int code, String msg) { super(msg); this.status = status; this.code = code; }
    }
    static class User {
        long id; String name, email, password, lang = "en", gender = "unknown", bio, status = "active", fbId, fbToken;
        long created = System.currentTimeMillis(), fbExpire; boolean paid, featured; double coins, gems;
        Map<String, Object> avatar; List<String> tags = new ArrayList<>();
        Set<Long> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), muted = new LinkedHashSet<>();
        Map<String, Long> devices = new HashMap<>(); Map<String, String> deviceSessions = new HashMap<>();
    }
    static class Stream {
        String id, title, language, state = "created", deletedBy, secret; long userId, created = System.currentTimeMillis(), liveAt;
        List<String> tags; boolean deleted, featured; Map<String, Object> cover; Set<Long> whitelist = new LinkedHashSet<>();
        int liveViews, vodViews, comments, likes, reports; double gems;
    }
    static class Item { String id, type, media; long userId, created = System.currentTimeMillis(); Set<Long> viewers = new HashSet<>(); }
    static class Product { long id; String type, sku, srcCur, dstCur; double src, dst; Map<String, Object> data; }
    static class Donation { long donor, receiver; String streamId; double coins, gems; long at = System.currentTimeMillis(); }
    record Media(String type, byte[] bytes) {}
    /** An answer with a status other than 200 (201 for a created account). */
    record Status(int code, Object body) {}
    interface H { Object on(Req r); }
    record Route(String method, String[] segs, H h) {}
    /** One request: decoded path wildcards, decoded query, JSON body, raw body and multipart parts. */
    static class Req {
        String method, auth; List<String> args = new ArrayList<>(); Map<String, List<String>> query; JsonObject body; Map<String, Media> parts = new HashMap<>();
        String a(int i) { return args.get(i); }
        long l(int i) { try { return Long.parseLong(args.get(i)); } catch (NumberFormatException e) { throw new Err(404, 100404, "Not found"); } }
        String q(String k) { List<String> v = query.get(k); return v == null || v.isEmpty() ? null : v.get(0); }
        List<String> qs(String k) { return query.getOrDefault(k, List.of()); }
        String s(String k) { JsonElement e = body == null ? null : body.get(k); return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    }

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    final String base; final StubServer io; final Algorithm alg; final SecureRandom rnd = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>(); final Map<String, Stream> streams = new LinkedHashMap<>();
    final Map<String, Item> items = new LinkedHashMap<>(); final Map<Long, Product> products = new LinkedHashMap<>();
    final List<Donation> donations = new ArrayList<>(); final Map<String, Media> media = new HashMap<>();
    final Set<String> revoked = new HashSet<>(); final Map<String, Long> resetTokens = new HashMap<>();
    final List<Map<String, Object>> transactions = new ArrayList<>(); final List<Route> routes = new ArrayList<>();
    /** Set by the outage test hook: every REST call but the hooks answers 503. */
    boolean down;
    final long gameStart; long seq = 1000; final long accessTtl = Long.getLong("stub.accessTtl", 3600);

    Backend(String base, StubServer io) {
        this.base = base; this.io = io;
        byte[] key = new byte[32]; rnd.nextBytes(key); alg = Algorithm.HMAC256(key);
        media.put("default-avatar", new Media("image/png", PNG));
        gameStart = Instant.now().atOffset(ZoneOffset.UTC).toLocalDate().atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        product("in-app-purchase", "consumable.coins_100", 0.99, "usd", 100, "coin", "100 coins");
        product("in-app-purchase", "consumable.coins_550", 4.99, "usd", 550, "coin", "550 coins");
        product("donation-sticker", "sticker.heart", 10, "coin", 10, "gem", "Heart");
        product("donation-gift", "gift.rose", 50, "coin", 50, "gem", "Rose");
        product("donation-gift", "gift.car", 500, "coin", 500, "gem", "Car");
        product("cash-in", "cashin.100", 100, "gem", 100, "coin", "100 diamonds to 100 coins");
        product("cash-out", "cashout.1000", 1000, "gem", 10, "usd", "1000 diamonds to 10 USD");
        routes();
    }

    void product(String type, String sku, double src, String srcCur, double dst, String dstCur, String desc) {
        Product p = new Product(); p.id = products.size() + 1; p.type = type; p.sku = sku; p.src = src; p.srcCur = srcCur; p.dst = dst; p.dstCur = dstCur;
        media.put("product-" + p.id, new Media("image/png", PNG));
        String pic = base + "/media/product-" + p.id;
        p.data = m("description", desc, "picture", pic, "pictures", m("android", pic));
        products.put(p.id, p);
    }

    // ---- helpers
    static Map<String, Object> m(Object... kv) { Map<String, Object> r = new LinkedHashMap<>(); for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]); return r; }
    static String iso(long ms) { return ms == 0 ? null : ISO.format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC)); }
    static Map<String, Object> data(List<?> l) { return m("data", l); }
    String newId() { return Long.toString(Math.abs(rnd.nextLong()), 36); }
    void route(String method, String path, H h) { routes.add(new Route(method, path.split("/"), h)); }

    synchronized Object handle(Req r, List<String> segs) {
        if (down && !segs.get(0).equals("stub-admin")) throw new Err(503, 100503, "Service unavailable");
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.segs.length != segs.size()) continue;
            List<String> args = new ArrayList<>(); boolean ok = true;
            for (int i = 0; i < segs.size() && ok; i++) if (rt.segs[i].equals("*")) args.add(segs.get(i)); else ok = rt.segs[i].equals(segs.get(i));
            if (ok) { r.args = args; return rt.h.on(r); }
        }
        throw new Err(404, 100404, "No such endpoint");
    }

    User user(long id) { User u = users.get(id); if (u == null) throw new Err(404, 102404, "User not found"); return u; }
    User me(Req r) {
        DecodedJWT t = verify(r.auth == null || !r.auth.startsWith("Bearer ") ? null : r.auth.substring(7), "access");
        if (t == null) throw new Err(401, 102101, "Invalid access token");
        User u = users.get(Long.parseLong(t.getSubject()));
        if (u == null) throw new Err(401, 102101, "Invalid access token");
        if (u.status.equals("banned")) throw new Err(403, 102102, "User is banned");
        return u;
    }
    User self(Req r, int arg) { User u = me(r); if (u.id != r.l(arg)) throw new Err(403, 100403, "Not allowed for another user"); return u; }
    DecodedJWT verify(String token, String typ) {
        try { DecodedJWT t = JWT.require(alg).withClaim("typ", typ).build().verify(token); return revoked.contains(t.getId()) ? null : t; } catch (Exception e) { return null; }
    }
    String token(User u, String typ, long ttl, String sid) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        return JWT.create().withSubject(Long.toString(u.id)).withClaim("typ", typ).withClaim("sid", sid).withJWTId(UUID.randomUUID().toString())
                .withIssuedAt(new Date(now)).withExpiresAt(new Date(now + ttl * 1000)).sign(alg);
    }
    Map<String, Object> login(User u) { return login(u, UUID.randomUUID().toString()); }
    Map<String, Object> login(User u, String sid) {
        if (u.status.equals("banned")) throw new Err(403, 102102, "User is banned");
        if (u.status.equals("inactive")) throw new Err(403, 102104, "User is inactive");
        return m("accessToken", token(u, "access", accessTtl, sid), "refreshToken", token(u, "refresh", 30L * 86400, sid), "privatePlaybackToken", token(u, "playback", 86400, sid));
    }
    static <T> List<T> page(List<T> l, Req r, int def) {
        int off = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset")), lim = r.q("limit") == null ? def : Integer.parseInt(r.q("limit"));
        return l.subList(Math.min(off, l.size()), Math.min(l.size(), off + lim));
    }
    Map<String, Object> paged(List<?> all, Req r) {
        List<?> p = page(all, r, 100);
        return m("data", p, "pagination", m("offset", r.q("offset") == null ? 0 : Long.parseLong(r.q("offset")), "limit", r.q("limit") == null ? 100 : Long.parseLong(r.q("limit")), "total", all.size()));
    }
    Map<String, Object> avatar(String id, long at) {
        String u = base + "/media/" + id;
        return m("largeOriginal", u + "?s=lo", "largeSquare", u + "?s=ls", "mediumSquare", u + "?s=ms", "smallSquare", u + "?s=ss", "updatedAt", iso(at), "uploadedAt", iso(at));
    }
    Map<String, Object> image(String id) {
        String u = base + "/media/" + id;
        return m("largeOriginal", u + "?s=lo", "largeSquare", u + "?s=ls", "mediumSquare", u + "?s=ms", "smallSquare", u + "?s=ss", "smallOriginal", u + "?s=so");
    }
    String store(byte[] bytes, String type) { String id = newId(); media.put(id, new Media(type, bytes)); return id; }
    byte[] b64(String s) { try { return Base64.getMimeDecoder().decode(s == null ? "" : s); } catch (IllegalArgumentException e) { throw new Err(400, 102400, "Image is not base64"); } }
    int followers(User u) { return (int) users.values().stream().filter(o -> o.following.contains(u.id)).count(); }
    List<Stream> streamsOf(User u) { return streams.values().stream().filter(s -> s.userId == u.id && !s.deleted).toList(); }
    long views(User u) { return streamsOf(u).stream().mapToLong(s -> s.liveViews + s.vodViews).sum(); }

    Map<String, Object> userJson(User u) {
        List<Stream> ss = streamsOf(u);
        return m("id", u.id, "displayName", u.name, "createdAt", iso(u.created), "status", u.status, "isFeatured", u.featured, "tags", u.tags,
                "profile", m("avatar", u.avatar, "language", u.lang, "gender", u.gender, "biography", u.bio, "url", base + "/pages/user-" + u.id),
                "statistics", m("totalStreams", ss.size(), "totalLiveViews", ss.stream().mapToInt(s -> s.liveViews).sum(), "totalVodViews", ss.stream().mapToInt(s -> s.vodViews).sum(),
                        "totalFollowerUsers", followers(u), "totalFollowedUsers", u.following.size(),
                        "totalComments", ss.stream().mapToInt(s -> s.comments).sum(), "totalLikes", ss.stream().mapToInt(s -> s.likes).sum()));
    }
    Map<String, Object> currentJson(User u) { Map<String, Object> j = userJson(u); j.putAll(m("email", u.email, "isPaidBroadcaster", u.paid, "hasPassword", u.password != null)); return j; }
    Map<String, Object> compact(User u) { return m("id", u.id, "displayName", u.name, "profile", m("avatar", u.avatar)); }
    Map<String, Object> account(User u) { return m("type", "facebook", "socialId", u.fbId, "socialAccessToken", u.fbToken, "socialAccessTokenExpireAt", iso(u.fbExpire)); }
    Map<String, Object> stats(Stream s) { return m("totalLiveViews", s.liveViews, "totalVodViews", s.vodViews, "totalComments", s.comments, "totalLikes", s.likes, "totalGems", (int) s.gems); }
    Map<String, Object> streamJson(Stream s) {
        return m("id", s.id, "state", s.state, "user", userJson(users.get(s.userId)), "title", s.title, "tags", s.tags, "language", s.language,
                "privacy", s.whitelist.isEmpty() ? "public" : "private", "statistics", stats(s), "coverImage", s.cover,
                "liveUrls", s.state.equals("live") ? m("zixiParams", m("hostname", io.host, "port", 2077, "channelName", s.id)) : null,
                "storedStream", s.state.equals("stored") ? m("vodUrl", base + "/media/vod-" + s.id) : null,
                "metadata", m("liveAt", iso(s.liveAt)), "markedToDeleteBy", s.deletedBy, "deleted", s.deleted, "shortUrl", base + "/vlink/" + s.id,
                "createdAt", iso(s.created), "registrationDate", iso(s.created), "isFeatured", s.featured, "whitelistedUserIds", s.whitelist);
    }
    Map<String, Object> itemJson(Item i, User viewer) {
        boolean img = i.type.equals("image");
        return m("id", i.id, "type", i.type, "state", "ready", "media", i.media, "coverImage", img ? m("smallOriginal", i.media, "mediumSquare", i.media) : m("smallOriginal", users.get(i.userId).avatar.get("smallSquare"), "mediumSquare", users.get(i.userId).avatar.get("mediumSquare")),
                "createdAt", iso(i.created), "viewCount", i.viewers.size(), "viewedByUser", i.viewers.contains(viewer.id));
    }
    Map<String, Object> storyJson(User owner, User viewer) {
        long since = System.currentTimeMillis() - 86400_000L;
        List<Item> l = items.values().stream().filter(i -> i.userId == owner.id && i.created > since).toList();
        return m("user", userJson(owner), "items", l.stream().map(i -> itemJson(i, viewer)).toList(), "viewedByUser", !l.isEmpty() && l.stream().allMatch(i -> i.viewers.contains(viewer.id)));
    }
    Map<String, Object> productJson(Product p) { return m("id", p.id, "type", p.type, "sku", p.sku, "sourceAmount", p.src, "sourceCurrency", p.srcCur, "targetAmount", p.dst, "targetCurrency", p.dstCur, "data", p.data); }
    Map<String, Object> tp(Product p) { return m("id", p.id, "sku", p.sku, "sourceAmount", p.src, "type", p.type); }
    Stream stream(String id) { Stream s = streams.get(id.startsWith("p/") ? id.substring(2) : id); if (s == null || s.deleted) throw new Err(404, 104404, "Stream not found"); return s; }
    Stream own(Req r) { Stream s = stream(r.a(0)); if (s.userId != me(r).id) throw new Err(403, 100403, "Not your stream"); return s; }
    Product product(Object id, String... types) {
        Product p = id == null ? null : products.get(Long.parseLong(id.toString()));
        if (p == null || !Arrays.asList(types).contains(p.type)) throw new Err(404, 105404, "Product not found");
        return p;
    }
    List<Map<String, Object>> donors(java.util.function.Predicate<Donation> f) {
        Map<Long, Double> sum = new LinkedHashMap<>();
        donations.stream().filter(f).forEach(d -> sum.merge(d.donor, d.coins, Double::sum));
        return sum.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).map(e -> m("user", userJson(users.get(e.getKey())), "totalAmount", e.getValue())).toList();
    }
    void validPassword(String pw) { if (pw == null || pw.length() < 6) throw new Err(422, 102400, "Password must have at least 6 characters"); }
    static String fbId(String token) { return token == null || token.isEmpty() ? null : token.contains(".") ? token.substring(0, token.indexOf('.')) : token; }
    static <T> Comparator<T> order(List<String> keys, Function<String, Function<T, Comparable>> field) {
        Comparator<T> c = (a, b) -> 0;
        for (String k : keys) {
            boolean desc = k.startsWith("-"); Function<T, Comparable> f = field.apply(desc ? k.substring(1) : k);
            if (f == null) continue;
            Comparator<T> one = Comparator.comparing(f, Comparator.nullsLast(Comparator.naturalOrder()));
            c = c.thenComparing(desc ? one.reversed() : one);
        }
        return c;
    }

    // ---- routes
    void routes() {
        route("POST", "user-api/users", r -> {
            String email = r.s("email");
            if (email == null || !email.contains("@") || r.s("displayName") == null || r.s("displayName").isBlank()) throw new Err(422, 102400, "displayName and a valid email are required");
            if (users.values().stream().anyMatch(u -> email.equalsIgnoreCase(u.email))) throw new Err(409, 102103, "Email already used");
            validPassword(r.s("password"));
            User u = newUser(r.s("displayName"), email, r.s("language")); u.password = r.s("password");
            return new Status(201, login(u));
        });
        route("POST", "user-api/login", r -> {
            User u = users.values().stream().filter(x -> x.email != null && x.email.equalsIgnoreCase(r.s("email"))).findFirst().orElse(null);
            if (u == null || u.password == null || !u.password.equals(r.s("password"))) throw new Err(400, 102106, "Invalid login credentials");
            return login(u);
        });
        route("POST", "user-api/login/facebook", r -> {
            String id = fbId(r.s("shortLivedAccessToken"));
            if (id == null) throw new Err(422, 102400, "shortLivedAccessToken is required");
            User u = users.values().stream().filter(x -> id.equals(x.fbId)).findFirst().orElse(null);
            boolean created = u == null;
            if (created) {
                String email = r.s("email");
                if (email == null || email.isBlank()) throw new Err(400, 102100, "Facebook account has no email");
                if (users.values().stream().anyMatch(x -> email.equalsIgnoreCase(x.email))) throw new Err(409, 102103, "Email already used");
                u = newUser(email.substring(0, Math.max(1, email.indexOf('@'))), email, null);
                u.fbId = id;
            }
            u.fbToken = r.s("shortLivedAccessToken"); u.fbExpire = System.currentTimeMillis() + 60L * 86400_000;
            return created ? new Status(201, login(u)) : login(u);
        });
        route("POST", "user-api/login/refresh-token", r -> {
            DecodedJWT t = verify(r.s("refreshToken"), "refresh");
            User u = t == null ? null : users.get(Long.parseLong(t.getSubject()));
            if (u == null) throw new Err(401, 102101, "Invalid refresh token");
            return login(u, t.getClaim("sid").asString());
        });
        route("POST", "user-api/logout", r -> {
            User u = me(r); DecodedJWT t = verify(r.s("refreshToken"), "refresh");
            if (t != null) { revoked.add(t.getId()); String sid = t.getClaim("sid").asString(); u.deviceSessions.values().removeIf(sid::equals); u.devices.keySet().retainAll(u.deviceSessions.keySet()); }
            return null;
        });
        route("GET", "user-api/users/current", r -> currentJson(me(r)));
        route("GET", "user-api/users/*/accounts", r -> data(self(r, 0).fbId == null ? List.of() : List.of(account(user(r.l(0))))));
        route("POST", "user-api/users/*/accounts/facebook", r -> {
            User u = self(r, 0); String id = fbId(r.s("shortLivedAccessToken"));
            if (id == null) throw new Err(422, 102400, "shortLivedAccessToken is required");
            if (u.fbId != null || users.values().stream().anyMatch(x -> id.equals(x.fbId))) throw new Err(409, 102110, "Social account already exists");
            u.fbId = id; u.fbToken = r.s("shortLivedAccessToken"); u.fbExpire = System.currentTimeMillis() + 60L * 86400_000;
            return account(u);
        });
        route("PUT", "user-api/users/*/accounts/facebook/access-token", r -> {
            User u = self(r, 0);
            if (u.fbId == null || !u.fbId.equals(fbId(r.s("shortLivedAccessToken")))) throw new Err(409, 102108, "Access token does not match the linked social account");
            u.fbToken = r.s("shortLivedAccessToken"); u.fbExpire = System.currentTimeMillis() + 60L * 86400_000;
            return null;
        });
        route("DELETE", "user-api/users/*/accounts/facebook", r -> {
            User u = self(r, 0);
            if (u.fbId == null) throw new Err(404, 102404, "No facebook account linked");
            u.fbId = u.fbToken = null; u.fbExpire = 0; return null;
        });
        route("PUT", "user-api/users/*/devices", r -> {
            User u = self(r, 0); String t = r.s("token") == null ? "" : r.s("token");
            u.deviceSessions.put(t, verify(r.auth.substring(7), "access").getClaim("sid").asString());
            return m("id", u.devices.computeIfAbsent(t, k -> ++seq), "token", t, "model", r.s("model"), "applicationVersion", r.s("applicationVersion"));
        });
        route("GET", "user-api/users/*/devices", r -> data(self(r, 0).devices.entrySet().stream().map(e -> m("id", e.getValue(), "token", e.getKey())).toList()));
        route("GET", "user-api/users/*", r -> {
            User me = me(r), u = user(r.l(0));
            if (u.blocked.contains(me.id)) throw new Err(403, 102403, "You are blocked by this user");
            return userJson(u);
        });
        route("GET", "user-api/users", r -> {
            me(r);
            String name = r.q("search[displayName]"), email = r.q("search[email]"), gender = r.q("search[gender]"), feat = r.q("search[isFeatured]"), status = r.q("search[status]");
            List<String> langs = r.qs("search[language][]"), ids = r.qs("search[userIds][]"), tags = r.qs("search[tags][]"), statuses = r.qs("search[statuses][]");
            List<User> l = users.values().stream().filter(u -> (name == null || u.name.toLowerCase().contains(name.toLowerCase()))
                    && (email == null || email.equalsIgnoreCase(u.email)) && (gender == null || gender.equals(u.gender)) && (feat == null || Boolean.parseBoolean(feat) == u.featured)
                    && (status == null || status.equals(u.status)) && (statuses.isEmpty() || statuses.contains(u.status)) && (langs.isEmpty() || langs.contains(u.lang))
                    && (ids.isEmpty() || ids.contains(Long.toString(u.id))) && (tags.isEmpty() || tags.stream().anyMatch(u.tags::contains)))
                    .sorted(Backend.<User>order(r.qs("orderBy[]"), k -> switch (k) {
                        case "views" -> u -> views(u); case "displayName" -> u -> u.name; case "createdAt", "id" -> u -> u.id; case "followers" -> u -> followers(u); default -> null;
                    })).toList();
            return data(page(l, r, 100).stream().map(this::userJson).toList());
        });
        route("GET", "user-api/users/*/follows", r -> {
            me(r); User u = user(r.l(0)); String name = r.q("search[displayName]");
            List<User> l = "followers".equals(r.q("type")) ? users.values().stream().filter(o -> o.following.contains(u.id)).toList() : u.following.stream().map(users::get).toList();
            return paged(l.stream().filter(o -> name == null || o.name.toLowerCase().contains(name.toLowerCase())).map(this::compact).toList(), r);
        });
        route("PUT", "user-api/users/*/follows/*", r -> { User u = self(r, 0); if (user(r.l(1)).id != u.id) u.following.add(r.l(1)); return null; });
        route("DELETE", "user-api/users/*/follows/*", r -> { self(r, 0).following.remove(r.l(1)); return null; });
        route("PUT", "user-api/users/*/block-relations/*", r -> {
            User u = self(r, 0), o = user(r.l(1));
            if (o.id == u.id) throw new Err(422, 102400, "Cannot block yourself");
            u.blocked.add(o.id); u.following.remove(o.id); o.following.remove(u.id);
            io.toUserInRoomsOf(o.id, u.id, "kick", "reason", "block");
            return null;
        });
        route("DELETE", "user-api/users/*/block-relations/*", r -> { self(r, 0).blocked.remove(r.l(1)); return null; });
        route("PUT", "user-api/users/*/mute-relations/*", r -> { User u = self(r, 0); u.muted.add(user(r.l(1)).id); io.toUserInRoomsOf(r.l(1), u.id, "mute", "userId", r.l(1)); return null; });
        route("DELETE", "user-api/users/*/mute-relations/*", r -> { User u = self(r, 0); if (u.muted.remove(r.l(1))) io.toUserInRoomsOf(r.l(1), u.id, "unblock", "userId", r.l(1)); return null; });
        route("GET", "user-api/users/*/blacklist-relations", r -> {
            User u = self(r, 0); List<Object> l = new ArrayList<>();
            u.blocked.forEach(id -> l.add(m("type", "block", "user", compact(users.get(id)))));
            u.muted.forEach(id -> l.add(m("type", "mute", "user", compact(users.get(id)))));
            return paged(l, r);
        });
        route("GET", "user-api/users/*/block-relations", r -> paged(self(r, 0).blocked.stream().map(id -> compact(users.get(id))).toList(), r));
        route("GET", "user-api/users/*/mute-relations", r -> paged(self(r, 0).muted.stream().map(id -> compact(users.get(id))).toList(), r));
        route("PATCH", "user-api/users/*", r -> {
            User u = self(r, 0);
            if (r.s("newPassword") != null) {
                if (u.password != null && !u.password.equals(r.s("currentPassword"))) throw new Err(422, 102105, "Current password is invalid");
                validPassword(r.s("newPassword"));
            }
            if (r.s("displayName") != null && r.s("displayName").isBlank()) throw new Err(422, 102400, "displayName must not be empty");
            if (r.s("newPassword") != null) u.password = r.s("newPassword");
            if (r.s("displayName") != null) u.name = r.s("displayName");
            if (r.s("biography") != null) u.bio = r.s("biography");
            if (r.s("language") != null) u.lang = r.s("language");
            if (r.s("gender") != null) u.gender = r.s("gender");
            return userJson(u);
        });
        route("PUT", "user-api/users/*/tags", r -> {
            User u = self(r, 0); u.tags = new ArrayList<>();
            if (r.body != null && r.body.has("tags")) r.body.getAsJsonArray("tags").forEach(e -> u.tags.add(e.getAsString()));
            return m("tags", u.tags);
        });
        route("POST", "user-api/users/*/images/avatar", r -> {
            User u = self(r, 0); byte[] b = b64(r.s("avatar"));
            if (b.length == 0) throw new Err(422, 102400, "Empty avatar");
            u.avatar = avatar(store(b, b.length > 3 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg"), System.currentTimeMillis());
            return null;
        });
        route("DELETE", "user-api/users/*/images/avatar", r -> { User u = self(r, 0); u.avatar = avatar("default-avatar", u.created); return u.avatar; });
        route("POST", "user-api/forgotten-password-tokens", r -> {
            User u = users.values().stream().filter(x -> x.email != null && x.email.equalsIgnoreCase(r.s("email"))).findFirst().orElseThrow(() -> new Err(404, 102109, "Email not found"));
            resetTokens.put(newId(), u.id); return null;
        });
        route("GET", "user-api/forgotten-password-tokens/*", r -> { if (!resetTokens.containsKey(r.a(0))) throw new Err(404, 102404, "Unknown token"); return null; });
        route("POST", "user-api/forgotten-password/*", r -> {
            Long id = resetTokens.get(r.a(0)); if (id == null) throw new Err(404, 102404, "Unknown token");
            String pw = r.s("password") != null ? r.s("password") : r.s("newPassword"); validPassword(pw);
            user(id).password = pw; resetTokens.remove(r.a(0)); return null;
        });

        route("POST", "stream-api/streams", r -> {
            User u = me(r);
            if (streams.values().stream().anyMatch(s -> s.userId == u.id && !s.deleted && s.state.equals("live"))) throw new Err(409, 104100, "User already has a live stream");
            Stream s = new Stream(); s.id = newId(); s.userId = u.id; s.title = r.s("title"); s.language = u.lang; s.secret = newId();
            s.tags = new ArrayList<>();
            if (r.body != null && r.body.has("tags") && r.body.get("tags").isJsonArray()) r.body.getAsJsonArray("tags").forEach(e -> { if (!e.getAsString().isEmpty()) s.tags.add(e.getAsString()); });
            streams.put(s.id, s);
            return m("streamId", s.id, "shortUrl", base + "/vlink/" + s.id, "broadcastUrls", m("zixi", m("hostname", io.host, "channelName", s.id, "username", Long.toString(u.id), "password", s.secret)));
        });
        route("GET", "stream-api/streams", r -> {
            User me = me(r);
            List<String> states = r.qs("search[state][]"), ids = r.qs("search[userId][]"), langs = r.qs("search[language][]"), tags = r.qs("search[tags][]");
            String feat = r.q("search[isFeatured]"), from = r.q("search[createdAtFrom]"), to = r.q("search[createdAtTo]");
            boolean followed = r.qs("scope").contains("followed");
            List<Stream> l = streams.values().stream().filter(s -> !s.deleted && (states.isEmpty() || states.contains(s.state)) && (ids.isEmpty() || ids.contains(Long.toString(s.userId)))
                    && (langs.isEmpty() || langs.contains(s.language)) && (tags.isEmpty() || tags.stream().anyMatch(s.tags::contains))
                    && (feat == null || Boolean.parseBoolean(feat) == s.featured) && (!followed || me.following.contains(s.userId))
                    && (from == null || s.created >= java.time.OffsetDateTime.parse(from).toInstant().toEpochMilli())
                    && (to == null || s.created <= java.time.OffsetDateTime.parse(to).toInstant().toEpochMilli())
                    && (s.whitelist.isEmpty() || s.userId == me.id || s.whitelist.contains(me.id)) && !users.get(s.userId).blocked.contains(me.id))
                    .sorted(Backend.<Stream>order(r.qs("orderBy[]"), k -> switch (k) {
                        case "state" -> s -> s.state; case "isFeatured" -> s -> s.featured; case "createdAt", "registrationDate" -> s -> s.created;
                        case "views" -> s -> s.liveViews + s.vodViews; case "liveAt" -> s -> s.liveAt; default -> null;
                    })).toList();
            return data(page(l, r, 100).stream().map(this::streamJson).toList());
        });
        route("GET", "stream-api/streams/count/*", r -> {
            me(r); List<String> langs = r.qs("search[language][]"), tags = r.qs("search[tags][]");
            Map<String, Long> c = new TreeMap<>();
            streams.values().stream().filter(s -> !s.deleted && s.state.equals("live") && (langs.isEmpty() || langs.contains(s.language)) && (tags.isEmpty() || tags.stream().anyMatch(s.tags::contains)))
                    .forEach(s -> (r.a(0).equals("language") ? List.of(s.language) : s.tags).forEach(k -> c.merge(k, 1L, Long::sum)));
            return data(page(c.entrySet().stream().map(e -> m("name", e.getKey(), "count", e.getValue())).toList(), r, 100));
        });
        route("GET", "stream-api/streams/*", r -> { me(r); return streamJson(stream(r.a(0))); });
        route("GET", "stream-api/streams/*/statistics", r -> { me(r); return stats(stream(r.a(0))); });
        route("PATCH", "stream-api/streams/*", r -> {
            Stream s = own(r);
            if (r.s("title") != null) s.title = r.s("title");
            if (r.body != null && r.body.has("tags") && r.body.get("tags").isJsonArray()) { s.tags = new ArrayList<>(); r.body.getAsJsonArray("tags").forEach(e -> { if (!e.getAsString().isEmpty()) s.tags.add(e.getAsString()); }); }
            if ("true".equals(r.s("keep"))) { s.state = "stored"; io.global("quarirenStreamSaved", streamJson(s)); }
            else if ("false".equals(r.s("keep")) && !s.state.equals("stored")) { s.state = "stopped"; io.global("quarirenStreamStop", m("streamId", s.id)); }
            return streamJson(s);
        });
        route("DELETE", "stream-api/streams/*", r -> {
            Stream s = own(r); s.deleted = true; s.deletedBy = "user"; if (s.state.equals("live")) s.state = "stopped";
            io.global("quarirenStreamDeleted", m("streamId", s.id, "userId", s.userId, "isAdmin", false));
            return null;
        });
        route("POST", "stream-api/streams/*/cover-image", r -> { Stream s = own(r); s.cover = image(store(b64(r.s("image")), "image/jpeg")); return s.cover; });
        route("PUT", "stream-api/streams/*/whitelisted-users", r -> {
            Stream s = own(r);
            if (r.body != null && r.body.has("userIds")) r.body.getAsJsonArray("userIds").forEach(e -> s.whitelist.add(e.getAsLong()));
            return null;
        });
        route("GET", "stream-api/streams/*/whitelisted-users", r -> m("userIds", own(r).whitelist));
        route("POST", "stream-api/streams/*/reports", r -> { me(r); stream(r.a(0)).reports++; return null; });

        route("POST", "story-api/story-items", r -> {
            User u = me(r); Media f = r.parts.get("story_file");
            if (f == null || f.bytes.length == 0) throw new Err(422, 106400, "story_file is required");
            Item i = new Item(); i.id = newId(); i.userId = u.id; i.type = f.type.startsWith("video") ? "video" : "image";
            i.media = base + "/media/" + store(f.bytes, f.type); items.put(i.id, i);
            return itemJson(i, u);
        });
        route("GET", "story-api/stories", r -> {
            User me = me(r);
            List<User> owners = new ArrayList<>(); owners.add(me);
            if (!"all".equals(r.q("view"))) me.following.forEach(id -> owners.add(users.get(id))); else users.values().stream().filter(u -> u != me).forEach(owners::add);
            List<Map<String, Object>> l = owners.stream().filter(o -> !o.blocked.contains(me.id)).map(o -> storyJson(o, me)).filter(s -> !((List<?>) s.get("items")).isEmpty()).toList();
            return data(page(l, r, 100));
        });
        route("GET", "story-api/stories/*", r -> {
            User me = me(r), u = user(r.l(0));
            if (u.blocked.contains(me.id)) throw new Err(403, 102403, "You are blocked by this user");
            return storyJson(u, me);
        });
        route("PATCH", "story-api/story-items/*", r -> {
            User me = me(r); Item i = items.get(r.a(0)); if (i == null) throw new Err(404, 106404, "Story item not found");
            if ("true".equals(r.s("viewedByUser"))) i.viewers.add(me.id); else if ("false".equals(r.s("viewedByUser"))) i.viewers.remove(me.id);
            return itemJson(i, me);
        });
        route("DELETE", "story-api/story-items/*", r -> {
            User me = me(r); Item i = items.get(r.a(0));
            if (i == null) throw new Err(404, 106404, "Story item not found");
            if (i.userId != me.id) throw new Err(403, 100403, "Not your story item");
            items.remove(i.id); return null;
        });

        route("GET", "payment-api/products", r -> {
            me(r); List<String> types = r.qs("types[]");
            return data(page(products.values().stream().filter(p -> types.isEmpty() || types.contains(p.type)).map(this::productJson).toList(), r, 100));
        });
        route("GET", "payment-api/products/*", r -> { me(r); Product p = products.get(r.l(0)); if (p == null) throw new Err(404, 105404, "Product not found"); return productJson(p); });
        route("GET", "payment-api/users/*/wallets", r -> { me(r); User u = user(r.l(0)); return data(List.of(m("currency", "coin", "amount", u.coins), m("currency", "gem", "amount", u.gems))); });
        route("GET", "payment-api/users/*/donors", r -> { me(r); long id = user(r.l(0)).id; return data(donors(d -> d.receiver == id)); });
        route("GET", "payment-api/streams/*/donors", r -> { me(r); String id = stream(r.a(0)).id; return data(donors(d -> id.equals(d.streamId))); });
        route("POST", "payment-api/transactions/donation", r -> {
            User u = me(r); Product p = product(r.s("productId"), "donation-sticker", "donation-gift"); Stream s = stream(String.valueOf(r.s("streamId")));
            User to = users.get(s.userId);
            if (to.id == u.id) throw new Err(422, 105400, "Cannot donate to your own stream");
            if (u.coins < p.src) throw new Err(422, 105402, "Not enough coins");
            Donation d = new Donation(); d.donor = u.id; d.receiver = to.id; d.streamId = s.id; d.coins = p.src; d.gems = p.dst; donations.add(d);
            u.coins -= p.src; to.gems += p.dst; s.gems += p.dst;
            io.toRoom(s.id, "message", m("type", "donation", "room", s.id, "userId", u.id, "nickname", u.name, "avatarUrl", u.avatar.get("smallSquare"), "amount", p.dst, "product", productJson(p)));
            io.counters(s.id);
            return tx("donation", u, p, "donorId", u.id, "receiverId", to.id, "streamId", s.id);
        });
        route("POST", "payment-api/transactions/cash-in", r -> {
            User u = me(r); Product p = product(r.s("productId"), "cash-in");
            if (u.gems < p.src) throw new Err(422, 105402, "Not enough diamonds");
            u.gems -= p.src; u.coins += p.dst;
            return tx("cash-in", u, p);
        });
        route("POST", "payment-api/transactions/cash-out", r -> {
            User u = me(r); Product p = product(r.s("productId"), "cash-out");
            if (r.s("email") == null || !r.s("email").contains("@")) throw new Err(422, 105400, "A valid email is required");
            if (u.gems < p.src) throw new Err(422, 105402, "Not enough diamonds");
            u.gems -= p.src;
            return tx("cash-out", u, p, "email", r.s("email"), "status", "pending");
        });
        route("POST", "payment-api/transactions/in-app-purchase", r -> {
            me(r);
            String sku = r.s("sku");
            if (products.values().stream().noneMatch(p -> p.type.equals("in-app-purchase") && p.sku.equals(sku))) throw new Err(404, 105404, "Product not found");
            JsonObject rc = r.body.has("receipt") && r.body.get("receipt").isJsonObject() ? r.body.getAsJsonObject("receipt") : null;
            if (rc == null || !sku.equals(rc.has("productId") ? rc.get("productId").getAsString() : null)) throw new Err(422, 105400, "Receipt does not match the product");
            // Only a receipt the store vouches for may credit coins; this server has no store key to check one against, so none passes.
            throw new Err(422, 105401, "Receipt not signed by the store");
        });
        route("POST", "payment-api/transactions/refund", r -> { me(r); throw new Err(422, 105400, "Transaction cannot be refunded"); });

        route("GET", "booster-game-api/games", r -> { me(r); return data(List.of(game())); });
        route("GET", "booster-game-api/games/next", r -> { me(r); return game(); });
        route("GET", "booster-game-api/games/*", r -> { me(r); gameId(r.a(0)); return game(); });
        route("GET", "booster-game-api/games/*/rewards", r -> { me(r); gameId(r.a(0)); return data(List.of(m("position", 1, "rewardValue", 0.3), m("position", 2, "rewardValue", 0.2), m("position", 3, "rewardValue", 0.1))); });
        route("GET", "booster-game-api/games/*/rounds", r -> { me(r); gameId(r.a(0)); return data(page(rounds(), r, 100)); });
        route("GET", "booster-game-api/rounds/*", r -> { me(r); return round(roundNo(r.a(0))); });
        route("GET", "booster-game-api/rounds/*/participants", r -> { me(r); return data(participants(roundNo(r.a(0)))); });
        route("GET", "booster-game-api/rounds/*/participants/*", r -> {
            me(r); long uid = r.l(1);
            return participants(roundNo(r.a(0))).stream().filter(p -> ((Map<?, ?>) p.get("user")).get("id").equals(uid)).findFirst().orElseThrow(() -> new Err(404, 107404, "Not a participant"));
        });

        route("POST", "stub-admin/users/*", r -> {
            User u = user(r.l(0));
            if (r.s("status") != null) { u.status = r.s("status"); if (u.status.equals("banned")) io.global("quarirenUserBanned", m("userId", u.id)); }
            if (r.s("coins") != null) u.coins = Double.parseDouble(r.s("coins"));
            if (r.s("gems") != null) u.gems = Double.parseDouble(r.s("gems"));
            if (r.s("isPaidBroadcaster") != null) u.paid = Boolean.parseBoolean(r.s("isPaidBroadcaster"));
            if (r.s("isFeatured") != null) u.featured = Boolean.parseBoolean(r.s("isFeatured"));
            return currentJson(u);
        });
        route("GET", "stub-admin/users/*/devices", r -> data(new ArrayList<>(user(r.l(0)).devices.keySet())));
        route("POST", "stub-admin/outage", r -> { down = Boolean.parseBoolean(r.s("down")); return m("down", down); });
        route("POST", "stub-admin/config", r -> {
            io.configOverrides.clear();
            if (r.body != null) r.body.entrySet().forEach(e -> io.configOverrides.put(e.getKey(), io.gson.fromJson(e.getValue(), Object.class)));
            return io.config();
        });
        route("GET", "stub-admin/streams/*", r -> { Stream s = stream(r.a(0)); Map<String, Object> j = streamJson(s); j.put("reports", s.reports); return j; });
        route("POST", "stub-admin/streams/*", r -> {
            Stream s = stream(r.a(0));
            if (r.s("state") != null) setState(s, r.s("state"));
            if (r.s("isFeatured") != null) s.featured = Boolean.parseBoolean(r.s("isFeatured"));
            return streamJson(s);
        });
    }

    User newUser(String name, String email, String lang) {
        User u = new User(); u.id = ++seq; u.name = name; u.email = email; if (lang != null && !lang.isEmpty()) u.lang = lang;
        u.coins = Double.parseDouble(System.getProperty("stub.startCoins", "100"));
        u.avatar = avatar("default-avatar", u.created); users.put(u.id, u); return u;
    }
    void setState(Stream s, String state) {
        if (s.state.equals(state)) return;
        s.state = state;
        if (state.equals("live")) { s.liveAt = System.currentTimeMillis(); io.global("quarirenStreamLive", streamJson(s)); }
        else if (state.equals("stopped")) io.global("quarirenStreamStop", m("streamId", s.id));
        else if (state.equals("stored")) io.global("quarirenStreamSaved", streamJson(s));
    }
    Map<String, Object> tx(String type, User u, Product p, Object... extra) {
        Map<String, Object> t = m("id", ++seq, "type", type, "userId", u.id, "product", tp(p), "createdAt", iso(System.currentTimeMillis()));
        t.putAll(m(extra)); transactions.add(t); return t;
    }

    // booster game: one game with daily rounds since the server's start day; a round's score is the diamonds a user received in it
    static final long DAY = 86400_000L;
    void gameId(String id) { if (!id.equals("booster-1")) throw new Err(404, 107404, "Game not found"); }
    long roundNo(String id) {
        try { if (id.startsWith("booster-1-")) { long n = Long.parseLong(id.substring(10)); if (n >= 0 && n <= (System.currentTimeMillis() - gameStart) / DAY) return n; } } catch (NumberFormatException e) { }
        throw new Err(404, 107404, "Round not found");
    }
    Map<String, Object> round(long n) {
        boolean cur = n == (System.currentTimeMillis() - gameStart) / DAY;
        return m("id", "booster-1-" + n, "startedAt", iso(gameStart + n * DAY), "endedAt", iso(gameStart + (n + 1) * DAY), "status", cur ? "running" : "finished");
    }
    List<Map<String, Object>> rounds() { List<Map<String, Object>> l = new ArrayList<>(); for (long n = (System.currentTimeMillis() - gameStart) / DAY; n >= 0; n--) l.add(round(n)); return l; }
    Map<String, Object> game() {
        String banner = base + "/media/default-avatar";
        return m("id", "booster-1", "enabled", true, "startedAt", iso(gameStart), "endedAt", iso(gameStart + 365 * DAY), "roundDuration", "P1D",
                "bannerImage", m("largeOriginal", banner, "largeSquare", banner, "mediumSquare", banner, "smallSquare", banner), "rounds", rounds());
    }
    List<Map<String, Object>> participants(long n) {
        long from = gameStart + n * DAY, to = from + DAY; Map<Long, Double> score = new HashMap<>();
        donations.stream().filter(d -> d.at >= from && d.at < to).forEach(d -> score.merge(d.receiver, d.gems, Double::sum));
        List<Map.Entry<Long, Double>> l = score.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).collect(Collectors.toList());
        double[] share = {0.3, 0.2, 0.1}; List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) out.add(m("position", i + 1, "scoreValue", l.get(i).getValue().floatValue(), "rewardValue", i < 3 ? (float) (l.get(i).getValue() * share[i]) : null, "user", compact(users.get(l.get(i).getKey()))));
        return out;
    }
}
