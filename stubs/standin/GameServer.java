/*
 * Stand-in for the game server's panel_admin/Api and for the SMS gateway, written from the app's
 * calls (Api/ApiInterface and its callers, paytmHelper.ApiPaytm, OtpScreen and Ludo_PlayGame's
 * upload). It listens on 127.0.0.1 only, keeps its state in memory and computes every answer from
 * what the app sent before. What an admin panel would hold and the app only reads (support number,
 * page texts, quick-chat lines, merchant data) is in panel.json beside this file.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvodex.diamondludoking.Helper.Constant;
import com.lorvodex.diamondludoking.paytmHelper.ApiPaytm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");
    private static GameServer forApp;

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject panel;
    private final Map<String, Function<Form, Object>> api = new HashMap<>();
    private final Set<String> keys = new HashSet<>();
    private final Set<String> orders = new HashSet<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<String>> chats = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Integer> results = new HashMap<>();
    private int nextId = 1;

    /** A user as the app reads it (id, username, fnm, wmno); the rest stays on the server. */
    static class User {
        String id, username, fnm, wmno;
        transient String password, key, device;
        transient boolean online;
        transient BigDecimal bal = BigDecimal.ZERO, pending;
        transient List<Entry> wallet = new ArrayList<>();
        transient List<Bank> banks = new ArrayList<>();
    }

    static class Entry {
        String roomid, msg, created, loss_username, wallet_used_type, amount, current_bal;
    }

    static class Bank {
        String id, type, paytm_mo_no, acc_no, acc_name, ifsc_code, city, isChecked = "0";
    }

    static class Game {
        String id, user_id, gametable, amount;
        Request request;
        transient Set<String> joiners = new LinkedHashSet<>();
        transient boolean over;
        transient String adminCode;
    }

    /** The two players; room_code stays null (absent from the JSON) until it is set. */
    static class Request {
        String id, game_id, user_id1, user_id2, user_id1_status = "0", user_id2_status = "0",
                user_id1_result_photo = "", user_id2_result_photo = "", room_code,
                user_id1_wmno, user_id2_wmno, user_id1_name, user_id2_name;
    }

    /** The fields of a form or multipart post (a file part's value is its file name). */
    static class Form extends HashMap<String, String> {
        final Map<String, byte[]> files = new HashMap<>();
    }

    public GameServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                GameServer.class.getResourceAsStream("/standin/panel.json"), StandardCharsets.UTF_8)) {
            panel = gson.fromJson(in, JsonObject.class);
        }
        route();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the one server of this JVM (on first call) and points Constant's URLs at it. Call it
     * before ApiPaytm is first used: its BASE_URL is taken from Constant.base_url then.
     */
    public static synchronized GameServer startForApp() {
        try {
            if (forApp == null) forApp = new GameServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Constant.base_url = forApp.baseUrl();
        Constant.upload_image_result = Constant.base_url + "Api/uploadImageApi";
        Constant.display_image_result = Constant.base_url + "upload/";
        Constant.sms_base_url = forApp.smsUrl();
        if (!Constant.base_url.equals(ApiPaytm.BASE_URL)) {
            System.err.println("stand-in: ApiPaytm.BASE_URL was fixed before the start: " + ApiPaytm.BASE_URL);
        }
        return forApp;
    }

    public static void main(String[] args) throws IOException {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("game server " + s.baseUrl() + "  sms gateway " + s.smsUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/panel_admin/";
    }

    public String smsUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/sms/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last text the SMS gateway took for this number, or null. */
    public synchronized String lastSms(String number) {
        return sms.get(number);
    }

    /** Pays the user's pending withdrawal out: a "Wallet Redeem" entry. False when none is pending. */
    public synchronized boolean payOut(String userId) {
        User u = users.get(userId);
        if (u == null || u.pending == null) return false;
        entry(u, "2", u.pending, "Wallet Redeem", null, null);
        u.pending = null;
        return true;
    }

    /** The feedback and app-issue reports received, each with the fields the app sent. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The room code sent to the admin for this game, or null. */
    public synchronized String adminRoomCode(String gameId) {
        Game g = games.get(gameId);
        return g == null ? null : g.adminCode;
    }

    /** How many result requests (win, loss or cancel) the game has received. */
    public synchronized int results(String gameId) {
        return results.getOrDefault(gameId, 0);
    }

    public synchronized boolean isOnline(String userId) {
        User u = users.get(userId);
        return u != null && u.online;
    }

    private void route() {
        api.put("getApiKeyReg", f -> res("1", "key", newKey(), "phonenum", text("phone")));
        api.put("getApiKey", f -> {
            User u = users.get(f.get("user_id"));
            return u == null ? res("-1") : res("1", "key", u.key, "phonenum", text("phone"));
        });
        api.put("registerApi", this::register);
        api.put("loginApi", this::login);
        api.put("getUserIdApi", f -> userReply(byNumber(f.get("wpmob"))));
        api.put("getPasswordApi", f -> {
            User u = byNumber(f.get("wmno"));
            return u == null ? res("0") : res("1", "password", u.password);
        });
        api.put("changePasswordApi", f -> {
            User u = users.get(f.get("user_id"));
            if (u == null || blank(f.get("password"))) return res("0");
            u.password = f.get("password");
            return userReply(u);
        });
        api.put("updateUserApi", f -> {
            User u = users.get(f.get("user_id"));
            if (u == null || blank(f.get("uname")) || blank(f.get("fname"))) return res("0");
            u.username = f.get("uname");
            u.fnm = f.get("fname");
            return userReply(u);
        });
        api.put("setUserOnlineApi", f -> {
            User u = users.get(f.get("user_id"));
            if (u == null) return res("0");
            u.online = true;
            return res("1");
        });
        api.put("setFeedbackIssue", this::feedback);
        api.put("getOtherContentApi", f -> {
            JsonElement page = panel.getAsJsonObject("pages").get(nz(f.get("action")));
            return page == null ? res("0") : res("1", "data", List.of(Map.of("description", page.getAsString())));
        });
        api.put("getContactUs", f -> res("1", "contact", List.of(Map.of("email", text("email"), "mno", text("mobile")))));
        api.put("getPTApi", f -> res("1", "ptdata", List.of(Map.of("mid", paytm("mid")))));
        api.put("addMoneyApi", this::addMoney);
        api.put("getWalletHistoryApi", f -> {
            User u = users.get(f.get("user_id"));
            return u == null ? res("0") : res("1", "wallet_history", u.wallet, "mybal", plain(u.bal));
        });
        api.put("getWalletBalance", f -> {
            User u = users.get(f.get("user_id"));
            return u == null ? res("0") : res("1", "balance", List.of(Map.of("amount", plain(u.bal))));
        });
        api.put("addBankDetailsApi", this::addBank);
        api.put("getBankApi", f -> {
            User u = users.get(f.get("user_id"));
            if (u == null) return res("0");
            return res("1", "bank", u.banks, "wallet_amount", plain(u.bal),
                    "pending_amount", plain(u.pending == null ? BigDecimal.ZERO : u.pending), "no_pending", u.pending == null);
        });
        api.put("insertWithdrawalReqApi", this::withdraw);
        api.put("setGameApi", this::setGame);
        api.put("setGameRequestApi", f -> {
            Game g = games.get(f.get("game_id"));
            User u = users.get(f.get("user_id"));
            if (g == null || u == null || g.request != null || u.id.equals(g.user_id)) return res("0");
            g.joiners.add(u.id);
            return res("1");
        });
        api.put("acceptGameRequestApi", this::accept);
        api.put("getGameApi", f -> {
            String uid = f.get("user_id");
            if (!users.containsKey(uid)) return res("0");
            List<Game> open = new ArrayList<>();
            for (Game g : games.values()) if (!g.over && g.request != null && plays(g, uid)) open.add(g);
            return res("1", "game", open);
        });
        api.put("getGame1Api", f -> {
            Game g = games.get(f.get("id"));
            if (g == null || !plays(g, f.get("user_id"))) return res("0");
            return g.over ? res("1") : res("1", "game", g);
        });
        api.put("setRoomCode", f -> {
            Game g = open(f);
            if (g == null || !g.request.id.equals(f.get("id")) || !blank(g.request.room_code) || blank(f.get("room_code"))) return res("0");
            g.request.room_code = f.get("room_code");
            return res("1");
        });
        api.put("resetRoomCode", f -> {
            Game g = open(f);
            if (g == null) return res("0");
            g.request.room_code = null;
            return res("1");
        });
        api.put("setRoomCodeAdminApi", f -> {
            Game g = open(f);
            if (g == null || g.request.room_code == null || !g.request.room_code.equals(f.get("roomcode"))) return res("0");
            g.adminCode = f.get("roomcode");
            return res("1");
        });
        api.put("getChatMsgApi", f -> {
            List<Map<String, String>> lines = new ArrayList<>();
            for (JsonElement line : panel.getAsJsonArray("chat")) lines.add(Map.of("msg", line.getAsString()));
            return res("1", "msg", lines);
        });
        api.put("sendChatMsgApi", f -> {
            if (blank(f.get("msg")) || !games.containsKey(f.get("gameid"))) return res("0");
            chats.computeIfAbsent(f.get("user_id2") + "/" + f.get("user_id1") + "/" + f.get("gameid"), k -> new ArrayList<>()).add(f.get("msg"));
            return res("1");
        });
        api.put("getUserChatMsgApi", f -> {
            List<String> waiting = chats.get(f.get("user_id1") + "/" + f.get("user_id2") + "/" + f.get("gameid"));
            if (waiting == null || waiting.isEmpty()) return res("0", "usermsg", List.of());
            return res("1", "usermsg", List.of(Map.of("msg", waiting.remove(0))));
        });
        api.put("resultWinnerApi", f -> result(f, "winner", "1"));
        api.put("resultLossApi", f -> result(f, "loss", "2"));
        api.put("resultcancelApi", f -> result(f, "cancel", "3"));
        api.put("uploadImageApi", this::upload);
    }

    private Object register(Form f) {
        String wmno = f.get("wmno");
        if (blank(wmno) || blank(f.get("password")) || byNumber(wmno) != null) return res("0");
        User u = new User();
        u.id = newId();
        u.username = nz(f.get("username"));
        u.fnm = nz(f.get("fnm"));
        u.wmno = wmno;
        u.password = f.get("password");
        u.key = newKey();
        users.put(u.id, u);
        return userReply(u);
    }

    /** "1" signed in; "2" when the account first signed in from another device; else "0". */
    private Object login(Form f) {
        User u = byNumber(f.get("mno"));
        if (u == null || !u.password.equals(f.get("pwd"))) return res("0");
        if (u.device == null) u.device = f.get("device_token");
        return Objects.equals(u.device, f.get("device_token")) ? userReply(u) : res("2");
    }

    private Object feedback(Form f) {
        String action = nz(f.get("action"));
        boolean valid = action.equals("app_feedback") ? users.containsKey(f.get("user_id"))
                : action.equals("app_issue_feedback") && !blank(f.get("name")) && !blank(f.get("mno"));
        if (!valid || blank(f.get("msg"))) return res("0");
        Map<String, String> sent = new LinkedHashMap<>(f);
        sent.remove("key");
        feedback.add(sent);
        return res("1");
    }

    private Object addMoney(Form f) {
        User u = users.get(f.get("user_id"));
        BigDecimal amount = money(f.get("amount"));
        String order = nz(f.get("orderIdpytm"));
        if (u == null || amount == null || !"1".equals(f.get("wallet_used_type")) || !orders.add(order)) return res("0");
        entry(u, "1", amount, f.get("transtion_type"), null, null);
        return res("1");
    }

    private Object addBank(Form f) {
        User u = users.get(f.get("user_id"));
        String type = nz(f.get("type"));
        if (u == null || type.isEmpty() || blank(f.get(type.equals("2") ? "acc_no" : "paytm_mo_no"))) return res("0");
        Bank b = new Bank();
        b.id = newId();
        b.type = type;
        b.paytm_mo_no = nz(f.get("paytm_mo_no"));
        b.acc_no = nz(f.get("acc_no"));
        b.acc_name = nz(f.get("acc_name"));
        b.ifsc_code = nz(f.get("ifsc_code"));
        b.city = nz(f.get("city"));
        u.banks.add(b);
        return res("1");
    }

    /** A withdrawal stays pending, and blocks another, until payOut. */
    private Object withdraw(Form f) {
        User u = users.get(f.get("user_id"));
        BigDecimal amount = money(f.get("amount"));
        if (u == null || amount == null || u.pending != null || amount.compareTo(u.bal) > 0
                || u.banks.stream().noneMatch(b -> b.id.equals(f.get("bank_detail_id")))) return res("0");
        u.pending = amount;
        return res("1");
    }

    private Object setGame(Form f) {
        User u = users.get(f.get("user_id"));
        BigDecimal amount = money(f.get("amount"));
        if (u == null || amount == null) return res("0");
        Game g = new Game();
        g.id = newId();
        g.user_id = u.id;
        g.gametable = "Table " + g.id;
        g.amount = plain(amount);
        games.put(g.id, g);
        return res("1", "game_id", g.id);
    }

    /** The creator accepts the request of user_id, who becomes user_id2. */
    private Object accept(Form f) {
        Game g = games.get(f.get("game_id"));
        if (g == null || g.request != null || !g.joiners.contains(f.get("user_id"))) return res("0");
        User one = users.get(g.user_id), two = users.get(f.get("user_id"));
        Request r = new Request();
        r.id = newId();
        r.game_id = g.id;
        r.user_id1 = one.id;
        r.user_id2 = two.id;
        r.user_id1_wmno = one.wmno;
        r.user_id2_wmno = two.wmno;
        r.user_id1_name = one.username;
        r.user_id2_name = two.username;
        g.request = r;
        return res("1");
    }

    /** Records one side's result; a win against a loss pays the winner and ends the game. */
    private Object result(Form f, String kind, String status) {
        results.merge(nz(f.get("game_id")), 1, Integer::sum);
        Game g = open(f);
        String action = nz(f.get("action"));
        boolean first = action.equals("result_" + kind + "_user1");
        if (g == null || !first && !action.equals("result_" + kind + "_user2")
                || !g.request.user_id1.equals(f.get("user_id1")) || !g.request.user_id2.equals(f.get("user_id2"))
                || status.equals("1") && blank(f.get("img"))) return res("0");
        Request r = g.request;
        if (first) r.user_id1_status = status;
        else r.user_id2_status = status;
        if (status.equals("1")) {
            if (first) r.user_id1_result_photo = f.get("img");
            else r.user_id2_result_photo = f.get("img");
        }
        String s = r.user_id1_status + r.user_id2_status;
        if (s.equals("12") || s.equals("21")) {
            User winner = users.get(s.equals("12") ? r.user_id1 : r.user_id2);
            User loser = users.get(s.equals("12") ? r.user_id2 : r.user_id1);
            entry(winner, "1", new BigDecimal(g.amount), "Game won", r.room_code, loser.username);
            g.over = true;
        } else if (s.equals("33")) {
            g.over = true;
        }
        return res("1");
    }

    private Object upload(Form f) {
        byte[] data = f.files.get("image");
        String name = nz(f.get("image"));
        name = name.substring(name.lastIndexOf('/') + 1);
        if (data == null || name.isEmpty()) return Map.of("error", "true");
        uploads.put(blank(f.get("userid")) ? name : f.get("userid") + "/" + name, data);
        return Map.of("error", "false", "file_name", name);
    }

    private Object checksum(Form f) {
        StringBuilder s = new StringBuilder();
        for (String n : new String[]{"MID", "ORDER_ID", "CUST_ID", "CHANNEL_ID", "TXN_AMOUNT", "WEBSITE", "CALLBACK_URL", "INDUSTRY_TYPE_ID"}) {
            s.append(nz(f.get(n))).append('|');
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.append(paytm("key")).toString().getBytes(StandardCharsets.UTF_8));
            return Map.of("CHECKSUMHASH", HexFormat.of().formatHex(hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object sendSms(Form f) {
        if (blank(f.get("mobile")) || blank(f.get("message"))) return Map.of("status", "error");
        sms.put(f.get("mobile"), f.get("message"));
        System.out.println("SMS to " + f.get("mobile") + ": " + f.get("message"));
        return Map.of("status", "sent", "mobile", f.get("mobile"));
    }

    /** Answers a path: null for an unknown one, bytes as they are, anything else as JSON. */
    private synchronized Object answer(String path, Form f) {
        if (path.equals("/sms/sendsms")) return sendSms(f);
        if (path.equals("/panel_admin/paytm/generateChecksum.php")) return checksum(f);
        if (path.startsWith("/panel_admin/upload/")) {
            String name = path.substring("/panel_admin/upload/".length());
            byte[] data = uploads.get(name);
            return data != null ? data : uploads.get(name.substring(name.lastIndexOf('/') + 1));
        }
        if (!path.startsWith("/panel_admin/Api/")) return null;
        String name = path.substring("/panel_admin/Api/".length());
        Function<Form, Object> call = api.get(name);
        if (call == null) return null;
        boolean keyless = Set.of("getApiKeyReg", "getApiKey", "getPTApi", "uploadImageApi").contains(name);
        return keyless || keys.contains(f.get("key")) ? call.apply(f) : res("0");
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        try {
            Object r = answer(ex.getRequestURI().getPath(), parse(ex));
            if (r == null) code = 404;
            out = r == null ? "not found".getBytes() : r instanceof byte[] ? (byte[]) r : gson.toJson(r).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r instanceof byte[] || r == null ? "application/octet-stream" : "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The query string and the form-encoded or multipart body, in one map. */
    private static Form parse(HttpExchange ex) throws IOException {
        Form f = new Form();
        decode(ex.getRequestURI().getRawQuery(), f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = BOUNDARY.matcher(type);
        if (!type.startsWith("multipart/") || !b.find()) {
            decode(new String(body, StandardCharsets.UTF_8), f);
            return f;
        }
        // ISO-8859-1 keeps one char per byte, so a file part's bytes come back unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            byte[] content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
                    .getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (!name.find()) continue;
            if (file.find()) {
                f.put(name.group(1), file.group(1));
                f.files.put(name.group(1), content);
            } else {
                f.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static void decode(String s, Form f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Game open(Form f) {
        Game g = games.get(f.get("game_id"));
        return g == null || g.over || g.request == null ? null : g;
    }

    private static boolean plays(Game g, String uid) {
        return g.user_id.equals(uid) || g.request != null && g.request.user_id2.equals(uid);
    }

    private void entry(User u, String type, BigDecimal amount, String msg, String roomid, String loser) {
        u.bal = type.equals("1") ? u.bal.add(amount) : u.bal.subtract(amount);
        Entry e = new Entry();
        e.wallet_used_type = type;
        e.amount = plain(amount);
        e.msg = msg;
        e.roomid = roomid;
        e.loss_username = loser;
        e.created = LocalDateTime.now().format(CREATED);
        e.current_bal = plain(u.bal);
        u.wallet.add(0, e);
    }

    private User byNumber(String wmno) {
        for (User u : users.values()) if (u.wmno.equals(wmno)) return u;
        return null;
    }

    private Map<String, Object> userReply(User u) {
        return u == null ? res("0") : res("1", "user", List.of(u));
    }

    private String newKey() {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.add(key);
        return key;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String text(String name) {
        return panel.get(name).getAsString();
    }

    private String paytm(String name) {
        return panel.getAsJsonObject("paytm").get(name).getAsString();
    }

    private static Map<String, Object> res(String success, Object... more) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return m;
    }

    private static BigDecimal money(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            return v.signum() > 0 ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String plain(BigDecimal v) {
        return v.stripTrailingZeros().toPlainString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
