package stubserver;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.*;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static stubserver.Backend.m;

/**
 * Stand-in for the app's backend: REST (user-, stream-, story-, payment-, booster-game-api), the configuration
 * document (GET /config/android) and the socket.io chat (namespace /chat), all on one plain-HTTP port on 127.0.0.1.
 * Usage: StubServer [port] (0 or none picks a free port); -Dstub.host=... sets the host written into URLs.
 */
public class StubServer {
    static final String NAMESPACE = "chat";
    final String host; final int port; final Backend b; final SocketIOServer server; final SocketIONamespace ns;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "stub-counters"); t.setDaemon(true); return t; });
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, Object> configOverrides = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub backend on " + s.baseUrl() + "/ (config " + s.baseUrl() + "/config/android, socket.io " + s.baseUrl() + "/" + NAMESPACE + ")");
    }

    public static StubServer start(int port) throws Exception {
        if (port == 0) try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
        return new StubServer(System.getProperty("stub.host", "127.0.0.1"), port);
    }

    public String baseUrl() { return "http://" + host + ":" + port; }
    public int port() { return port; }
    public void stop() { timer.shutdownNow(); server.stop(); }

    StubServer(String host, int port) {
        this.host = host; this.port = port;
        b = new Backend(baseUrl(), this);
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1"); c.setPort(port); c.setAllowCustomRequests(true);
        c.setMaxHttpContentLength(64 << 20); c.setMaxFramePayloadLength(1 << 20);
        c.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(c);
        Rest rest = new Rest();
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override protected void addSocketioHandlers(ChannelPipeline p) { super.addSocketioHandlers(p); p.addBefore(WRONG_URL_HANDLER, "rest", rest); }
        });
        ns = server.addNamespace("/" + NAMESPACE);
        ns.addEventListener("login", Map.class, (cl, d, ack) -> login(cl, d, ack));
        ns.addEventListener("join", Map.class, (cl, d, ack) -> join(cl, d));
        ns.addEventListener("leave", Map.class, (cl, d, ack) -> leave(cl));
        ns.addEventListener("names", Map.class, (cl, d, ack) -> names(cl, d));
        ns.addEventListener("message", Map.class, (cl, d, ack) -> relay(cl, d, "message"));
        ns.addEventListener("action", Map.class, (cl, d, ack) -> relay(cl, d, "action"));
        ns.addDisconnectListener(this::leave);
        server.start();
        timer.scheduleAtFixedRate(this::allCounters, 5, 5, TimeUnit.SECONDS);
    }

    // ---- socket.io
    static String str(Object o) { return o == null ? null : o.toString(); }
    Map<String, Object> chatUser(SocketIOClient cl, String room) {
        Long uid = cl.get("uid");
        return m("room", room, "userId", uid == null ? 0L : uid, "nickname", cl.get("nick"), "avatarUrl", cl.get("avatar"), "time", cl.get("time"));
    }
    Backend.Stream streamOf(String room) { return room == null ? null : b.streams.get(room.startsWith("p/") ? room.substring(2) : room); }

    void login(SocketIOClient cl, Map<?, ?> d, AckRequest ack) {
        synchronized (b) {
            DecodedJWT t = b.verify(str(d.get("userAccessToken")), "access");
            Backend.User u = t == null ? null : b.users.get(Long.parseLong(t.getSubject()));
            if (u == null || !u.status.equals("active")) { ack.sendAckData(m("ok", false, "error", "invalid access token")); return; }
            cl.set("uid", u.id); cl.set("nick", u.name); cl.set("avatar", u.avatar.get("smallSquare"));
            ack.sendAckData(m("ok", true));
        }
    }

    void join(SocketIOClient cl, Map<?, ?> d) {
        String room = str(d.get("room"));
        if (room == null) return;
        synchronized (b) {
            if (!room.equals(cl.get("room"))) leave(cl);
            Long uid = cl.get("uid");
            if (uid == null) { cl.set("nick", str(d.get("nickname"))); cl.set("avatar", str(d.get("avatarUrl"))); }
            Backend.Stream s = streamOf(room);
            if (s != null && uid != null && b.users.get(s.userId).blocked.contains(uid)) { cl.sendEvent("kick", m("room", room, "reason", "block")); return; }
            if (room.equals(cl.get("room"))) return;
            boolean bc = s != null && uid != null && uid == s.userId && Boolean.TRUE.equals(d.get("broadcaster"));
            cl.set("room", room); cl.set("bc", bc); cl.set("time", System.currentTimeMillis());
            cl.joinRoom(room);
            if (bc) b.setState(s, "live"); else if (s != null) s.liveViews++;
            ns.getRoomOperations(room).sendEvent("join2", cl, chatUser(cl, room));
            counters(room);
        }
    }

    void leave(SocketIOClient cl) {
        synchronized (b) {
            String room = cl.get("room");
            if (room == null) return;
            cl.leaveRoom(room); cl.del("room");
            ns.getRoomOperations(room).sendEvent("leave", chatUser(cl, room));
            Backend.Stream s = streamOf(room);
            if (Boolean.TRUE.equals(cl.get("bc")) && s != null && s.state.equals("live")) b.setState(s, "stopped");
            cl.set("bc", false);
            counters(room);
        }
    }

    void names(SocketIOClient cl, Map<?, ?> d) {
        synchronized (b) {
            String room = cl.get("room") != null ? cl.get("room") : str(d.get("room"));
            List<Object> l = new ArrayList<>();
            for (SocketIOClient o : ns.getRoomOperations(room).getClients()) if (o.get("uid") != null) l.add(chatUser(o, room));
            cl.sendEvent("names", m("names", l));
        }
    }

    void relay(SocketIOClient cl, Map<?, ?> d, String event) {
        synchronized (b) {
            String room = cl.get("room");
            if (room == null || !room.equals(str(d.get("room")))) return;
            Long uid = cl.get("uid");
            Backend.Stream s = streamOf(room);
            if (s != null && uid != null && b.users.get(s.userId).muted.contains(uid)) return;
            Map<String, Object> out = new LinkedHashMap<>();
            d.forEach((k, v) -> out.put(str(k), v));
            out.putAll(m("room", room, "userId", uid == null ? 0L : uid, "nickname", cl.get("nick"), "avatarUrl", cl.get("avatar")));
            if (event.equals("message")) { out.putIfAbsent("type", "chat"); if (s != null) s.comments++; }
            else if (s != null && "candy".equals(d.get("type"))) s.likes++;
            ns.getRoomOperations(room).sendEvent(event, cl, out);
            counters(room);
        }
    }

    Map<String, Object> counterJson(Backend.Stream s, String room) {
        Collection<SocketIOClient> cs = ns.getRoomOperations(room).getClients();
        return m("comments", s.comments, "likes", s.likes, "joined", s.liveViews, "length", cs.size(), "diamonds", (int) s.gems,
                "broadcaster", cs.stream().anyMatch(c -> Boolean.TRUE.equals(c.get("bc"))));
    }
    void counters(String room) {
        Backend.Stream s = streamOf(room);
        if (s != null) ns.getRoomOperations(room).sendEvent("room_counters", m("counters", counterJson(s, room)));
    }
    void allCounters() {
        synchronized (b) {
            Map<String, Object> all = new LinkedHashMap<>();
            b.streams.values().stream().filter(s -> s.state.equals("live") && !s.deleted).forEach(s -> all.put(s.id, counterJson(s, s.id)));
            if (!all.isEmpty()) global("all_room_counters", m("counters", all));
        }
    }
    void global(String event, Object data) { ns.getBroadcastOperations().sendEvent(event, data); }
    void toRoom(String room, String event, Object data) { ns.getRoomOperations(room).sendEvent(event, data); }
    /** Tells the user's sockets that sit in a room of owner's streams; a block also takes them out of the room. */
    void toUserInRoomsOf(long user, long owner, String event, String k, Object v) {
        for (SocketIOClient cl : ns.getAllClients()) {
            Backend.Stream s = streamOf(cl.get("room"));
            if (!Long.valueOf(user).equals(cl.get("uid")) || s == null || s.userId != owner) continue;
            cl.sendEvent(event, m("room", s.id, k, v));
            if (event.equals("kick")) leave(cl);
        }
    }

    // ---- plain HTTP
    Map<String, Object> config() {
        String web = baseUrl() + "/pages/";
        List<Object> qualities = new ArrayList<>();
        String[] profiles = {"LOW", "MEDIUM", "HIGH", "HIGH60", "FULLHD", "FULLHD60"}; int[] rates = {400, 800, 1500, 2500, 4000, 6000};
        for (int i = 0; i < profiles.length; i++) qualities.add(m("profile", profiles[i], "videoBitrate", rates[i] * 1000));
        Map<String, Object> c = m("socketIo", m("protocol", "http", "host", host, "port", port, "namespace", NAMESPACE),
                "tvLanguages", List.of("en", "de", "fr", "es"), "tvLanguageMapping", m("en", List.of("en"), "de", List.of("de"), "fr", List.of("fr"), "es", List.of("es")),
                "channels", List.of(m("name", "music", "label", "Music", "enabled", true), m("name", "gaming", "label", "Gaming", "enabled", true), m("name", "talk", "label", "Talk", "enabled", true)),
                "videoQualities", qualities,
                "customUIActions", m("userInfoPaneOnPlayerLive", 3, "userInfoPaneOnPlayerVOD", 3, "userFollowHintOnPlayerLive", 5, "userFollowHintOnPlayerVOD", 5,
                        "userFollowHintDelayOnPlayerLive", 10, "userFollowHintDelayOnPlayerVOD", 10, "explicitContentMessageDelayBroadcaster", 10),
                "infoPages", m("privacy", web + "privacy", "terms", web + "terms", "privacyRights", web + "privacy-rights-%s", "boosterGameRules", web + "booster-rules"),
                "supportContact", m("emailAddress", "support@localhost", "emailSubject", "Feedback", "website", m("default", web + "support")),
                "versionInfo", m("latest", m("code", 540, "name", "4.14.0", "checkInterval", 86400), "mandatory", m("code", 0, "name", "0", "checkInterval", 86400), "download", web + "download"),
                "serviceUrls", m("performanceTracking", web + "performance", "logoutHook", "http://logout.localhost/", "closeHook", "http://close.localhost/"),
                "featureFlags", m("inAppPurchaseText", "Coins are bought in the store.", "loginWarningText", "", "donationEnabled", true),
                "walletConfiguration", m("enabled", true), "earningsConfig", m("url", web + "earnings"), "donationSettings", m("showAmount", true));
        synchronized (b) { c.putAll(configOverrides); }
        return c;
    }

    @ChannelHandler.Sharable
    class Rest extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            QueryStringDecoder qd = new QueryStringDecoder(req.uri());
            List<String> segs = new ArrayList<>();
            for (String s : qd.rawPath().split("/")) if (!s.isEmpty()) segs.add(QueryStringDecoder.decodeComponent(s));
            String path = String.join("/", segs);
            int status = 200; String type = "application/json; charset=utf-8"; byte[] out; String reason = null;
            try {
                Object res;
                if (req.method() == HttpMethod.GET && path.equals("config/android")) res = config();
                else if (req.method() == HttpMethod.GET && segs.size() == 2 && segs.get(0).equals("vlink")) res = m("share_long_url", "https://videoapp-site.example/a/s/" + segs.get(1));
                else if (req.method() == HttpMethod.GET && segs.size() == 2 && segs.get(0).equals("media")) {
                    Backend.Media md; synchronized (b) { md = b.media.get(segs.get(1)); }
                    if (md == null) throw new Backend.Err(404, 100404, "No such media");
                    write(ctx, req, 200, null, md.type(), md.bytes()); return;
                } else if (req.method() == HttpMethod.GET && segs.size() == 2 && segs.get(0).equals("pages")) {
                    write(ctx, req, 200, null, "text/html; charset=utf-8", ("<html><body><h1>" + segs.get(1).replaceAll("[^\\w-]", "") + "</h1><p>Stand-in page of the local stub backend.</p></body></html>").getBytes(StandardCharsets.UTF_8)); return;
                } else res = b.handle(request(req, qd), segs);
                if (res instanceof Backend.Status st) { status = st.code(); res = st.body(); }
                if (res == null) { status = 204; out = new byte[0]; } else out = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
            } catch (Backend.Err e) {
                status = e.status; reason = e.getMessage(); out = gson.toJson(m("code", e.code, "message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 400; reason = "Bad request"; out = gson.toJson(m("code", 100400, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            }
            if (Boolean.getBoolean("stub.log")) System.err.println(req.method() + " " + req.uri() + " -> " + status);
            write(ctx, req, status, reason, type, out);
        }

        Backend.Req request(FullHttpRequest req, QueryStringDecoder qd) {
            Backend.Req r = new Backend.Req();
            r.method = req.method().name(); r.auth = req.headers().get(HttpHeaderNames.AUTHORIZATION); r.query = qd.parameters();
            String ct = req.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
            if (ct.startsWith("multipart/")) {
                HttpPostRequestDecoder dec = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
                try {
                    for (InterfaceHttpData p : dec.getBodyHttpDatas())
                        if (p instanceof FileUpload f) r.parts.put(f.getName(), new Backend.Media(f.getContentType(), f.get()));
                } catch (java.io.IOException e) { throw new Backend.Err(400, 100400, "Bad multipart body"); } finally { dec.destroy(); }
            } else if (req.content().isReadable()) {
                JsonElement e = JsonParser.parseString(req.content().toString(StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            }
            return r;
        }

        void write(ChannelHandlerContext ctx, FullHttpRequest req, int status, String reason, String type, byte[] body) {
            HttpResponseStatus st = reason == null ? HttpResponseStatus.valueOf(status) : new HttpResponseStatus(status, reason.replaceAll("[^ -~]", " "));
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, st, Unpooled.wrappedBuffer(body));
            if (body.length > 0) res.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
            res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, body.length);
            boolean keep = HttpUtil.isKeepAlive(req);
            if (keep) res.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
            var f = ctx.writeAndFlush(res);
            if (!keep) f.addListener(ChannelFutureListener.CLOSE);
        }
    }
}
