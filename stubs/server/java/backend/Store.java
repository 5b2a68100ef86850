/*
 * Keeps all backend state in memory as org.json objects read from the seed JSON, with {base}
 * replaced by the server URL, and does the work of each service code in a synchronized method that
 * takes the request fields and the caller's account. Accounts form a tree through their upline
 * ids, and subtree, upline and branchOf walk it to limit tickets and reports to the caller's
 * downline. post_bet checks live bets with badBet and offers them to newTicket, which marks
 * sold-out sides against soldout_limit. upload_bets checks offline batches with offlineProblem
 * before storing them through newTicket without that marking. Reports filter tickets with select
 * and price winnings with hits, which compares bet digits to results set at runtime or seeded as
 * day offsets from today. All times come from the replaceable clock, so draw cutoffs and seeded
 * result dates move with it, and Fail carries the error code that BackendServer returns.
 */
package backend;

// Stands in for the app's real backend: the in-memory data of BackendServer and the work behind every service code.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
    public static class Fail extends RuntimeException {
        public final String code;
        public Fail(String code, String message) { super(message); this.code = code; }
    }

    static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter TRN = DateTimeFormatter.ofPattern("yyMMdd");

    public volatile Clock clock = Clock.systemDefaultZone();
    public volatile boolean maintenance;
    public volatile String latestVersion;
    public final String baseUrl, apkPath;
    public final JSONObject settings, prizes;
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    public final List<JSONObject> games = new ArrayList<>(), tickets = new ArrayList<>(), betReports = new ArrayList<>();
    public final JSONArray municipal, barangay;
    public final Map<String, String> results = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final JSONArray seedResults;
    private long seq;

    public Store(String seedJson, String baseUrl) throws JSONException {
        JSONObject s = new JSONObject(seedJson.replace("{base}", baseUrl));
        this.baseUrl = baseUrl;
        settings = s.getJSONObject("settings");
        prizes = s.getJSONObject("prizes");
        JSONObject app = s.getJSONObject("app");
        latestVersion = app.getString("latest_version");
        apkPath = app.getString("apk_update_path");
        maintenance = app.optBoolean("maintenance");
        JSONArray a = s.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) accounts.put(a.getJSONObject(i).getString("accountid"), a.getJSONObject(i));
        JSONArray g = s.getJSONArray("games");
        for (int i = 0; i < g.length(); i++) games.add(g.getJSONObject(i));
        municipal = s.getJSONArray("municipal");
        barangay = s.getJSONArray("barangay");
        seedResults = s.getJSONArray("results");
    }


    public synchronized JSONObject findTicket(String transactionno) { return lookup(transactionno); }

    public synchronized JSONObject findAccount(String username) { return byUsername(username); }

    public synchronized void setResult(String gameid, LocalDate date, String draw, String result) {
        results.put(gameid + "|" + date + "|" + draw, result);
    }

    public void setResult(LocalDate date, String draw, String result) { setResult(games.get(0).optString("gameid"), date, draw, result); }

    public synchronized String getResult(String gameid, String date, String draw) {
        String r = results.get(gameid + "|" + date + "|" + draw);
        for (int i = 0; r == null && i < seedResults.length(); i++) {
            JSONObject o = seedResults.optJSONObject(i);
            if (o.optString("gameid", games.get(0).optString("gameid")).equals(gameid) && o.optString("draw").equals(draw)
                    && today().plusDays(o.optInt("day")).toString().equals(date)) r = o.optString("result");
        }
        return r;
    }

    public void setLatestVersion(String v) { latestVersion = v; }

    public void setMaintenance(boolean on) { maintenance = on; }

    public LocalDateTime now() { return LocalDateTime.now(clock); }

    public LocalDate today() { return now().toLocalDate(); }


    static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    static String num(double d) { return String.format(Locale.US, "%.2f", d); }

    static void need(boolean ok, String code, String message) { if (!ok) throw new Fail(code, message); }

    static boolean is(JSONObject a, String role) { return role.equals(a.optString("role")); }

    JSONObject byUsername(String u) {
        for (JSONObject a : accounts.values()) if (a.optString("username").equalsIgnoreCase(u.trim())) return a;
        return null;
    }

    List<JSONObject> children(JSONObject a) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : accounts.values()) if (c.optString("upline").equals(a.optString("accountid"))) out.add(c);
        return out;
    }

    Set<String> subtree(JSONObject a) {
        Set<String> out = new LinkedHashSet<>();
        Deque<JSONObject> todo = new ArrayDeque<>(List.of(a));
        while (!todo.isEmpty()) {
            JSONObject x = todo.pop();
            if (out.add(x.optString("accountid"))) todo.addAll(children(x));
        }
        return out;
    }

    JSONObject upline(JSONObject a, String role) {
        for (JSONObject u = accounts.get(a.optString("upline")); u != null; u = accounts.get(u.optString("upline")))
            if (is(u, role)) return u;
        return null;
    }

    JSONObject branchOf(String userid, JSONObject top) {
        for (JSONObject a = accounts.get(userid); a != null; a = accounts.get(a.optString("upline")))
            if (a.optString("upline").equals(top.optString("accountid")) || a == top) return a;
        return null;
    }

    JSONObject downline(JSONObject me, String accountid) {
        JSONObject a = accounts.get(accountid);
        need(a != null && a.optString("upline").equals(me.optString("accountid")), "invalid_account", "That account is not in your downline.");
        return a;
    }

    JSONObject game(String gameid) {
        for (JSONObject g : games) if (g.optString("gameid").equals(gameid)) return g;
        return null;
    }

    List<JSONObject> draws(JSONObject g) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray d = g.optJSONArray("draws");
        for (int i = 0; i < d.length(); i++) out.add(d.optJSONObject(i));
        out.sort(Comparator.comparingInt(o -> o.optInt("sequence")));
        return out;
    }

    JSONObject draw(JSONObject g, String name) {
        for (JSONObject d : draws(g)) if (d.optString("drawname").equals(name)) return d;
        return null;
    }

    JSONObject currentDraw(JSONObject g) throws JSONException {
        LocalDateTime now = now();
        List<JSONObject> d = draws(g);
        for (JSONObject r : d)
            if (now.toLocalTime().isBefore(LocalTime.parse(r.getString("cutoff_live"))))
                return new JSONObject(r.toString()).put("datedraw", now.toLocalDate().toString());
        return new JSONObject(d.get(0).toString()).put("datedraw", now.toLocalDate().plusDays(1).toString());
    }

    static String digits(JSONObject bet) { return bet.optString("combination").replace("-", ""); }

    static String sorted(String d) { char[] c = d.toCharArray(); Arrays.sort(c); return new String(c); }

    double rumbleMult(String d) {
        int distinct = (int) d.chars().distinct().count();
        return prizes.optJSONObject("rumble").optDouble(String.valueOf(distinct == 3 ? 6 : distinct == 2 ? 3 : 1), 0);
    }

    static double amt(JSONObject bet, String side) { return bet.optBoolean("soldout_" + side) ? 0 : bet.optDouble(side, 0); }

    static double gross(JSONObject t) {
        double sum = 0;
        JSONArray b = t.optJSONArray("bets");
        for (int i = 0; i < b.length(); i++) sum += amt(b.optJSONObject(i), "straight") + amt(b.optJSONObject(i), "rumble");
        return sum;
    }

    double hits(JSONObject t) {
        String r = getResult(t.optString("gameid"), t.optString("datedraw"), t.optString("draw"));
        if (r == null) return 0;
        double win = 0;
        JSONArray b = t.optJSONArray("bets");
        for (int i = 0; i < b.length(); i++) {
            JSONObject bet = b.optJSONObject(i);
            String d = digits(bet);
            if (d.equals(r)) win += amt(bet, "straight") * prizes.optDouble("straight");
            if (sorted(d).equals(sorted(r))) win += amt(bet, "rumble") * rumbleMult(d);
        }
        return win;
    }

    static double sum(List<JSONObject> ts, Function<JSONObject, Double> f) {
        double s = 0;
        for (JSONObject t : ts) s += f.apply(t);
        return s;
    }

    static Map<String, List<JSONObject>> group(List<JSONObject> ts, Function<JSONObject, String> key) {
        Map<String, List<JSONObject>> out = new LinkedHashMap<>();
        for (JSONObject t : ts) out.computeIfAbsent(key.apply(t), k -> new ArrayList<>()).add(t);
        return out;
    }

    JSONObject lookup(String raw) {
        if (raw == null || raw.trim().isEmpty()) return null;
        List<String> keys = new ArrayList<>(List.of(raw.trim()));
        try { keys.add(new String(Base64.getMimeDecoder().decode(raw.trim()), StandardCharsets.UTF_8).trim()); } catch (IllegalArgumentException ignored) { }
        for (String k : keys)
            for (JSONObject t : tickets)
                if (!k.isEmpty() && (k.equals(t.optString("transactionno")) || k.equals(t.optString("referenceno")))) return t;
        return null;
    }

    List<JSONObject> select(Collection<String> users, Map<String, String> p) throws JSONException {
        boolean current = "true".equals(s(p, "current"));
        String from = s(p, "datefrom"), to = s(p, "dateto"), draw = s(p, "draw");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : tickets) {
            String d = t.optString("datedraw");
            if (users != null && !users.contains(t.optString("userid"))) continue;
            if (current && !d.equals(currentDraw(game(t.optString("gameid"))).optString("datedraw"))) continue;
            if (!current && (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.compareTo(to) > 0)) continue;
            if (!draw.isEmpty() && !draw.equalsIgnoreCase("ALL") && !draw.equals(t.optString("draw"))) continue;
            out.add(t);
        }
        out.sort(Comparator.comparing(t -> t.optString("datedraw") + t.optInt("sequence") + t.optString("transactionno")));
        return out;
    }

    String badBet(JSONObject g, JSONObject b) {
        String c = b.optString("combination");
        double st = b.optDouble("straight", 0), ru = b.optDouble("rumble", 0), min = g.optDouble("minbet"), max = g.optDouble("maxbet");
        if (!c.matches("\\d-\\d-\\d")) return "Invalid combination " + c;
        if (st < 0 || ru < 0 || st + ru <= 0 || Double.isNaN(st + ru)) return "Invalid amount for " + c;
        if (st > max || ru > max) return "Bet on " + c + " exceeds the maximum of " + num(max);
        if (st > 0 && st < min || ru > 0 && ru < min) return "Bet on " + c + " is below the minimum of " + num(min);
        if (ru > 0 && sorted(digits(b)).chars().distinct().count() == 1) return "Rumble is not allowed on " + c;
        return null;
    }

    double exposure(JSONObject cur, String side, String key) {
        double sum = 0;
        List<JSONObject> all = new ArrayList<>(tickets);
        all.add(cur);
        for (JSONObject t : all) {
            if (!(t.optString("gameid") + t.optString("datedraw") + t.optString("draw")).equals(cur.optString("gameid") + cur.optString("datedraw") + cur.optString("draw"))) continue;
            JSONArray b = t.optJSONArray("bets");
            for (int i = 0; i < b.length(); i++) {
                String d = digits(b.optJSONObject(i));
                if ((side.equals("straight") ? d : sorted(d)).equals(key)) sum += amt(b.optJSONObject(i), side);
            }
        }
        return sum;
    }

    JSONObject newTicket(JSONObject me, JSONObject g, String datedraw, String draw, String referenceno, String appreference,
                         String terminalno, JSONArray bets, boolean offline) throws JSONException {
        LocalDateTime now = now();
        JSONObject t = new JSONObject().put("transactionno", String.format(Locale.US, "%s%05d", now.format(TRN), ++seq))
                .put("referenceno", referenceno).put("appreference", appreference).put("terminalno", terminalno)
                .put("userid", me.optString("accountid")).put("gameid", g.optString("gameid")).put("datedraw", datedraw).put("draw", draw)
                .put("sequence", draw(g, draw).optInt("sequence")).put("created", now.toString()).put("offline", offline).put("claimed", false)
                .put("bets", new JSONArray());
        double limit = prizes.optDouble("soldout_limit", Double.MAX_VALUE);
        for (int i = 0; i < bets.length(); i++) {
            JSONObject in = bets.getJSONObject(i), b = new JSONObject().put("combination", in.optString("combination"))
                    .put("straight", in.optDouble("straight", 0)).put("rumble", in.optDouble("rumble", 0));
            String d = digits(b);
            b.put("soldout_straight", !offline && b.optDouble("straight") > 0 && exposure(t, "straight", d) + b.optDouble("straight") > limit);
            b.put("soldout_rumble", !offline && b.optDouble("rumble") > 0 && exposure(t, "rumble", sorted(d)) + b.optDouble("rumble") > limit);
            t.getJSONArray("bets").put(b);
        }
        tickets.add(t);
        return t;
    }

    JSONObject ticketJson(JSONObject t) throws JSONException {
        JSONArray entries = new JSONArray(), bets = t.getJSONArray("bets");
        double ts = 0, tr = 0;
        for (int i = 0; i < bets.length(); i++) {
            JSONObject b = bets.getJSONObject(i);
            double st = amt(b, "straight"), ru = amt(b, "rumble");
            ts += st;
            tr += ru;
            entries.put(new JSONObject().put("combination", b.optString("combination")).put("straight", b.optDouble("straight"))
                    .put("rumble", b.optDouble("rumble")).put("return_straight", st * prizes.optDouble("straight"))
                    .put("return_rumble", ru * rumbleMult(digits(b))).put("soldout_straight", b.optBoolean("soldout_straight"))
                    .put("soldout_rumble", b.optBoolean("soldout_rumble")));
        }
        JSONObject g = game(t.optString("gameid"));
        LocalDateTime c = LocalDateTime.parse(t.optString("created"));
        JSONObject head = new JSONObject().put("transactionno", t.optString("transactionno")).put("referenceno", t.optString("referenceno"))
                .put("userid", t.optString("userid")).put("fullname", accounts.get(t.optString("userid")).optString("fullname"))
                .put("terminalno", t.optString("terminalno")).put("gameid", g.optString("gameid")).put("gamename", g.optString("gamename"))
                .put("gamelogo", g.optString("icon_url")).put("date_draw", LocalDate.parse(t.optString("datedraw")).format(LONG_DATE))
                .put("draw", t.optString("draw")).put("totaltrn", String.valueOf(bets.length())).put("totalamount", num(ts + tr))
                .put("dateprinted", c.format(LONG_DATE)).put("timeprinted", c.format(TIME))
                .put("totalstraight", num(ts)).put("totalrumble", num(tr));
        return new JSONObject().put("bet_ticket", new JSONArray().put(head)).put("bet_entries", entries);
    }

    JSONObject profileRow(JSONObject a) throws JSONException {
        JSONObject gen = upline(a, "gencoor"), coord = is(a, "teller") ? upline(a, "coordinator") : null;
        return new JSONObject().put("accountid", a.optString("accountid")).put("sessionid", a.optString("sessionid"))
                .put("username", a.optString("username")).put("fullname", a.optString("fullname")).put("mobilenumber", a.optString("mobilenumber"))
                .put("isadmin", is(a, "admin")).put("isverifier", a.optBoolean("verifier")).put("isgencoor", is(a, "gencoor"))
                .put("iscoordinator", is(a, "coordinator")).put("gencoorid", gen == null ? "" : gen.optString("accountid"))
                .put("coordinatorid", coord == null ? "" : coord.optString("accountid"))
                .put("coordinatorname", coord == null ? "" : coord.optString("fullname")).put("commission", num(a.optDouble("commission", 0)))
                .put("tokenid", a.optString("tokenid")).put("datelogin", a.optString("datelogin")).put("timelogin", a.optString("timelogin"))
                .put("photourl", a.optString("photourl"));
    }

    JSONObject accountRow(JSONObject a) throws JSONException {
        return new JSONObject().put("accountid", a.optString("accountid")).put("fullname", a.optString("fullname"))
                .put("commission", num(a.optDouble("commission", 0))).put("commissionrate", num(a.optDouble("commission", 0)))
                .put("status", a.optBoolean("blocked") ? "BLOCKED" : "ACTIVE").put("mobilenumber", a.optString("mobilenumber"))
                .put("username", a.optString("username")).put("muncode", a.optString("muncode")).put("brgycode", a.optString("brgycode"))
                .put("municipal", name(municipal, "muncode", a.optString("muncode"), "municipal"))
                .put("barangay", name(barangay, "brgycode", a.optString("brgycode"), "barangay"))
                .put("isgencoor", is(a, "gencoor")).put("iscoordinator", is(a, "coordinator")).put("blocked", a.optBoolean("blocked"))
                .put("lastlogindate", a.optString("datelogin")).put("current_timestamp", now().toString());
    }

    static String name(JSONArray list, String key, String code, String field) {
        for (int i = 0; i < list.length(); i++) if (list.optJSONObject(i).optString(key).equals(code)) return list.optJSONObject(i).optString(field);
        return "";
    }

    JSONObject accountList(JSONObject me, String keyword) throws JSONException {
        JSONArray rows = new JSONArray();
        String k = keyword.toLowerCase(Locale.ROOT);
        for (JSONObject a : children(me))
            if ((a.optString("fullname") + "\n" + a.optString("username") + "\n" + a.optString("accountid")).toLowerCase(Locale.ROOT).contains(k))
                rows.put(accountRow(a));
        return new JSONObject().put("account", rows);
    }

    JSONArray areaRows(JSONArray list, String filterKey, String filter, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i), r = new JSONObject();
            if (filter != null && !o.optString(filterKey).equals(filter)) continue;
            for (String k : keys) r.put(k, o.optString(k));
            out.put(r);
        }
        return out;
    }


    public synchronized JSONObject session(Map<String, String> p) {
        JSONObject a = accounts.get(s(p, "userid"));
        String sid = s(p, "sessionid");
        need(a != null && !sid.isEmpty() && sid.equals(a.optString("sessionid")), "session_expired", "Your session has expired. Please log in again.");
        need(!a.optBoolean("blocked"), "session_expired", "Your account has been blocked. Please log in again.");
        return a;
    }

    public synchronized JSONObject login_access(Map<String, String> p) throws JSONException {
        need(!maintenance, "maintenance", "The system is under maintenance. Please try again later.");
        double version;
        try { version = Double.parseDouble(s(p, "appversion")); } catch (NumberFormatException e) { version = 0; }
        if (version < Double.parseDouble(latestVersion))
            return new JSONObject().put("status", "UPDATE").put("apkupdateurl", baseUrl + apkPath)
                    .put("message", "A new version (" + latestVersion + ") of the app is available. Please download the update.");
        JSONObject a;
        if ("true".equals(s(p, "autologin"))) {
            a = accounts.get(s(p, "userid"));
            need(a != null && a.optString("username").equalsIgnoreCase(s(p, "username")) && !s(p, "sessionid").isEmpty()
                    && s(p, "sessionid").equals(a.optString("sessionid")), "session_expired", "Your session has expired. Please log in again.");
        } else {
            a = byUsername(s(p, "username"));
            need(a != null && a.optString("password").equals(p.getOrDefault("password", "")), "invalid_login", "Invalid username or password.");
        }
        need(!a.optBoolean("blocked"), "access_blocked", "Your account has been blocked" + (a.optString("reason").isEmpty() ? "." : ": " + a.optString("reason")));
        LocalDateTime now = now();
        a.put("sessionid", UUID.randomUUID().toString().replace("-", "")).put("datelogin", now.toLocalDate().toString())
                .put("timelogin", now.format(HMS)).put("appreference", s(p, "appreference")).put("deviceid", s(p, "deviceid"));
        JSONArray gameRows = new JSONArray(), schedule = new JSONArray();
        for (JSONObject g : games) {
            JSONObject c = currentDraw(g);
            gameRows.put(new JSONObject().put("gameid", g.optString("gameid")).put("gamename", g.optString("gamename"))
                    .put("icon_url", g.optString("icon_url")).put("banner_url", g.optString("banner_url"))
                    .put("drawdate", LocalDate.parse(c.getString("datedraw")).format(LONG_DATE)).put("datedraw", c.getString("datedraw"))
                    .put("minbet", num(g.optDouble("minbet"))).put("maxbet", num(g.optDouble("maxbet")))
                    .put("drawsched", c.getString("drawname")).put("draw_sequence", c.getInt("sequence"))
                    .put("videoid", g.optString("videoid")).put("video_title", g.optString("video_title")));
            for (JSONObject d : draws(g))
                schedule.put(new JSONObject().put("gameid", g.optString("gameid")).put("sequence", d.optInt("sequence"))
                        .put("drawname", d.optString("drawname")).put("cutoff_offline", d.optString("cutoff_offline")).put("cutoff_live", d.optString("cutoff_live")));
        }
        return new JSONObject().put("message", "Welcome, " + a.optString("fullname")).put("profile", new JSONArray().put(profileRow(a)))
                .put("settings", new JSONArray().put(new JSONObject(settings.toString()))).put("games", gameRows).put("schedule", schedule);
    }

    public synchronized JSONObject today_result(Map<String, String> p, JSONObject me) throws JSONException {
        JSONObject g = game(s(p, "gameid"));
        need(g != null, "invalid_game", "Unknown game.");
        JSONObject out = new JSONObject();
        for (int back = 0; back <= 1; back++) {
            LocalDate day = today().minusDays(back);
            JSONArray rows = new JSONArray();
            for (JSONObject d : draws(g)) {
                String r = getResult(g.optString("gameid"), day.toString(), d.optString("drawname"));
                if (r != null) rows.put(new JSONObject().put("draw", d.optString("drawname")).put("result", r));
            }
            out.put(back == 0 ? "today" : "yesterday", day.format(LONG_DATE)).put(back == 0 ? "result_today" : "result_yesterday", rows);
        }
        List<JSONObject> cur = new ArrayList<>();
        for (JSONObject t : tickets)
            if (t.optString("gameid").equals(g.optString("gameid")) && t.optString("datedraw").equals(s(p, "datedraw")) && t.optString("draw").equals(s(p, "draw"))) cur.add(t);
        double st = 0, ru = 0;
        for (JSONObject t : cur) for (int i = 0; i < t.getJSONArray("bets").length(); i++) {
            st += amt(t.getJSONArray("bets").getJSONObject(i), "straight");
            ru += amt(t.getJSONArray("bets").getJSONObject(i), "rumble");
        }
        return out.put("current_draw", new JSONArray().put(new JSONObject().put("totalstraight", num(st)).put("totalrumble", num(ru)).put("totalbet", num(st + ru))));
    }

    public synchronized JSONObject post_bet(Map<String, String> p, JSONObject me) throws JSONException {
        need(!is(me, "admin"), "access_denied", "Admin accounts cannot sell tickets.");
        JSONObject g = game(s(p, "gameid"));
        need(g != null, "invalid_game", "Unknown game.");
        JSONObject d = draw(g, s(p, "draw")), cur = currentDraw(g);
        need(d != null, "invalid_draw", "Unknown draw " + s(p, "draw") + ".");
        need(d.optInt("sequence") >= cur.optInt("sequence"), "draw_closed", "The " + d.optString("drawname") + " draw is closed (cutoff " + d.optString("cutoff_live") + ").");
        for (JSONObject t : tickets)
            if (!s(p, "appreference").isEmpty() && t.optString("appreference").equals(s(p, "appreference")) && t.optString("userid").equals(me.optString("accountid")) && !t.optBoolean("offline"))
                return ticketJson(t);
        JSONArray bets;
        try { bets = new JSONObject(s(p, "data")).getJSONArray("bets"); } catch (JSONException e) { throw new Fail("invalid_bet", "Bets could not be read."); }
        need(bets.length() > 0, "invalid_bet", "The ticket has no bets.");
        for (int i = 0; i < bets.length(); i++) {
            String bad = badBet(g, bets.getJSONObject(i));
            need(bad == null, "invalid_bet", bad);
        }
        return ticketJson(newTicket(me, g, cur.optString("datedraw"), d.optString("drawname"), s(p, "referenceno"), s(p, "appreference"), s(p, "terminalno"), bets, false));
    }

    public synchronized JSONObject fetch_ticket(Map<String, String> p, JSONObject me) throws JSONException {
        JSONObject t = lookup(s(p, "transactionno"));
        need(t != null && (is(me, "admin") || subtree(me).contains(t.optString("userid"))), "ticket_not_found", "Ticket not found.");
        return ticketJson(t);
    }

    public synchronized JSONObject fetch_ticket_info(Map<String, String> p, JSONObject me) throws JSONException {
        need(me.optBoolean("verifier") || !is(me, "teller"), "access_denied", "This account cannot verify tickets.");
        JSONObject t = lookup(s(p, "transactionno"));
        need(t != null, "ticket_not_found", "Ticket not found.");
        return ticketJson(t);
    }

    JSONObject winner(String raw) {
        JSONObject t = lookup(raw);
        need(t != null, "ticket_not_found", "Invalid winning ticket!");
        need(getResult(t.optString("gameid"), t.optString("datedraw"), t.optString("draw")) != null, "no_result", "The draw of this ticket has no result yet.");
        need(hits(t) > 0, "not_winning", "This ticket did not win.");
        return t;
    }

    public synchronized JSONObject fetch_winning_ticket(Map<String, String> p, JSONObject me) throws JSONException {
        JSONObject t = winner(s(p, "transactionno"));
        return new JSONObject().put("winning_ticket", new JSONArray().put(new JSONObject().put("transactionno", t.optString("transactionno"))
                .put("customer", accounts.get(t.optString("userid")).optString("fullname"))
                .put("date_draw", LocalDate.parse(t.optString("datedraw")).format(LONG_DATE)).put("draw", t.optString("draw"))
                .put("total", num(hits(t))).put("claimed", t.optBoolean("claimed"))));
    }

    public synchronized JSONObject confirm_winning_ticket(Map<String, String> p, JSONObject me) throws JSONException {
        JSONObject t = winner(s(p, "transactionno"));
        need(s(p, "qrcodenumber").isEmpty() || lookup(s(p, "qrcodenumber")) == t, "ticket_mismatch", "The scanned code does not match this ticket.");
        need(!t.optBoolean("claimed"), "already_claimed", "Ticket " + t.optString("transactionno") + " was already claimed.");
        t.put("claimed", true).put("claimedby", me.optString("accountid")).put("dateclaimed", now().toString());
        return new JSONObject().put("message", "Ticket " + t.optString("transactionno") + " claimed. Winnings: " + num(hits(t)));
    }

    public synchronized JSONObject transaction_history(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject t : select(subtree(me), p))
            rows.put(new JSONObject().put("userid", t.optString("userid")).put("gameid", t.optString("gameid")).put("appreference", t.optString("appreference"))
                    .put("transactionno", t.optString("transactionno")).put("datedraw", t.optString("datedraw")).put("draw", t.optString("draw")).put("totalamount", num(gross(t))));
        return new JSONObject().put("bet_transaction", rows);
    }

    public synchronized JSONObject current_transaction(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject t : select(Set.of(me.optString("accountid")), new HashMap<>())) {
            if (!t.optString("created").startsWith(today().toString())) continue;
            double st = 0, ru = 0;
            for (int i = 0; i < t.getJSONArray("bets").length(); i++) {
                st += amt(t.getJSONArray("bets").getJSONObject(i), "straight");
                ru += amt(t.getJSONArray("bets").getJSONObject(i), "rumble");
            }
            rows.put(new JSONObject().put("userid", t.optString("userid")).put("gameid", t.optString("gameid")).put("appreference", t.optString("appreference"))
                    .put("transactionno", t.optString("transactionno")).put("datedraw", t.optString("datedraw")).put("draw", t.optString("draw"))
                    .put("totalstraight", num(st)).put("totalrumble", num(ru)).put("totalamount", num(st + ru)));
        }
        return new JSONObject().put("bet_transaction", rows);
    }

    public synchronized JSONObject winning_report(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        if (is(me, "gencoor") || is(me, "coordinator")) {
            for (List<JSONObject> grp : group(select(subtree(me), p), t -> branchOf(t.optString("userid"), me).optString("accountid") + "|" + t.optString("datedraw") + "|" + t.optString("draw")).values()) {
                double total = sum(grp, this::hits);
                if (total > 0) rows.put(new JSONObject().put("fullname", branchOf(grp.get(0).optString("userid"), me).optString("fullname"))
                        .put("datedraw", grp.get(0).optString("datedraw")).put("draw", grp.get(0).optString("draw")).put("total", num(total)));
            }
        } else for (JSONObject t : select(subtree(me), p)) {
            if (hits(t) > 0) rows.put(new JSONObject().put("userid", t.optString("userid")).put("gameid", t.optString("gameid"))
                    .put("appreference", t.optString("appreference")).put("transactionno", t.optString("transactionno")).put("datedraw", t.optString("datedraw"))
                    .put("draw", t.optString("draw")).put("total", num(hits(t))).put("status", t.optBoolean("claimed") ? "CLAIMED" : "UNCLAIMED"));
        }
        return new JSONObject().put("winning_report", rows);
    }

    public synchronized JSONObject teller_reports(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (List<JSONObject> grp : group(select(subtree(me), p), t -> t.optString("datedraw") + "|" + t.optString("draw")).values())
            rows.put(new JSONObject().put("datedraw", grp.get(0).optString("datedraw")).put("draw", grp.get(0).optString("draw"))
                    .put("gross", num(sum(grp, Store::gross))).put("hits", num(sum(grp, this::hits))));
        return new JSONObject().put("commission", num(me.optDouble("commission", 0))).put("current_reports", rows);
    }

    public synchronized JSONObject downline_reports(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (List<JSONObject> grp : group(select(subtree(me), p), t -> branchOf(t.optString("userid"), me).optString("accountid") + "|" + t.optString("datedraw") + "|" + t.optString("draw")).values()) {
            JSONObject who = branchOf(grp.get(0).optString("userid"), me);
            double gross = sum(grp, Store::gross);
            rows.put(new JSONObject().put("fullname", who.optString("fullname")).put("datedraw", grp.get(0).optString("datedraw")).put("draw", grp.get(0).optString("draw"))
                    .put("gross", num(gross)).put("share", num(who == me ? 0 : gross * who.optDouble("commission", 0) / 100)).put("hits", num(sum(grp, this::hits))));
        }
        return new JSONObject().put("commission", num(me.optDouble("commission", 0))).put("current_reports", rows);
    }

    double gencoorShare(JSONObject t) {
        JSONObject seller = accounts.get(t.optString("userid")), gen = is(seller, "gencoor") ? seller : upline(seller, "gencoor");
        return gen == null ? 0 : gross(t) * gen.optDouble("commission", 0) / 100;
    }

    public synchronized JSONObject sales_report(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (List<JSONObject> grp : group(select(null, p), t -> t.optString("datedraw")).values()) {
            double gross = sum(grp, Store::gross), hits = sum(grp, this::hits);
            rows.put(new JSONObject().put("datedraw", grp.get(0).optString("datedraw")).put("gross", num(gross)).put("hits", num(hits))
                    .put("profit", num(gross - hits - sum(grp, this::gencoorShare))));
        }
        return new JSONObject().put("admin_reports", rows);
    }

    public synchronized JSONObject admin_winning_report(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (List<JSONObject> grp : group(select(null, p), t -> branchOf(t.optString("userid"), me).optString("accountid") + "|" + t.optString("datedraw") + "|" + t.optString("draw")).values()) {
            double total = sum(grp, this::hits);
            if (total > 0) rows.put(new JSONObject().put("fullname", branchOf(grp.get(0).optString("userid"), me).optString("fullname"))
                    .put("datedraw", grp.get(0).optString("datedraw")).put("draw", grp.get(0).optString("draw")).put("total", num(total)));
        }
        return new JSONObject().put("admin_reports", rows);
    }

    public synchronized JSONObject remittance_reports(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (List<JSONObject> grp : group(select(null, p), t -> branchOf(t.optString("userid"), me).optString("accountid")).values())
            rows.put(new JSONObject().put("fullname", branchOf(grp.get(0).optString("userid"), me).optString("fullname"))
                    .put("gross", num(sum(grp, Store::gross))).put("share", num(sum(grp, this::gencoorShare))).put("hits", num(sum(grp, this::hits))));
        return new JSONObject().put("admin_reports", rows);
    }

    public synchronized JSONObject gencoor_account(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject a : accounts.values())
            if (is(a, "gencoor")) rows.put(new JSONObject().put("accountid", a.optString("accountid")).put("fullname", a.optString("fullname"))
                    .put("commission", num(a.optDouble("commission", 0))).put("status", a.optBoolean("blocked") ? "BLOCKED" : "ACTIVE"));
        return new JSONObject().put("admin_reports", rows);
    }

    public synchronized JSONObject top_bets(Map<String, String> p, JSONObject me) throws JSONException {
        Matcher m = Pattern.compile("\\d+").matcher(s(p, "top_bets"));
        int n = m.find() ? Integer.parseInt(m.group()) : Integer.MAX_VALUE;
        JSONObject g = game(s(p, "gameid")) != null ? game(s(p, "gameid")) : games.get(0), cur = currentDraw(g);
        Map<String, double[]> agg = new HashMap<>();
        for (JSONObject t : tickets) {
            if (!t.optString("gameid").equals(g.optString("gameid")) || !t.optString("datedraw").equals(cur.optString("datedraw")) || !t.optString("draw").equals(cur.optString("drawname"))) continue;
            JSONArray b = t.getJSONArray("bets");
            for (int i = 0; i < b.length(); i++) {
                double[] v = agg.computeIfAbsent(b.getJSONObject(i).optString("combination"), k -> new double[2]);
                v[0] += amt(b.getJSONObject(i), "straight");
                v[1] += amt(b.getJSONObject(i), "rumble");
            }
        }
        List<Map.Entry<String, double[]>> list = new ArrayList<>(agg.entrySet());
        list.sort((a, b) -> a.getValue()[0] + a.getValue()[1] != b.getValue()[0] + b.getValue()[1]
                ? Double.compare(b.getValue()[0] + b.getValue()[1], a.getValue()[0] + a.getValue()[1]) : a.getKey().compareTo(b.getKey()));
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, double[]> e : list.subList(0, Math.min(n, list.size())))
            rows.put(new JSONObject().put("combination", e.getKey()).put("straight", num(e.getValue()[0])).put("rumble", num(e.getValue()[1]))
                    .put("total", num(e.getValue()[0] + e.getValue()[1])));
        return new JSONObject().put("admin_reports", rows).put("datedraw", cur.optString("datedraw")).put("draw", cur.optString("drawname"));
    }

    public synchronized JSONObject load_accounts(Map<String, String> p, JSONObject me) throws JSONException {
        return accountList(me, s(p, "keyword"));
    }

    public synchronized JSONObject set_account_info(Map<String, String> p, JSONObject me) throws JSONException {
        String role = is(me, "admin") ? "gencoor" : is(me, "gencoor") ? "coordinator" : is(me, "coordinator") ? "teller" : null;
        need(role != null, "access_denied", "This account cannot manage accounts.");
        boolean add = !"edit".equals(s(p, "mode"));
        JSONObject a = add ? new JSONObject() : downline(me, s(p, "accountid"));
        String username = s(p, "username"), password = p.getOrDefault("password", "");
        double commission;
        try { commission = Double.parseDouble(s(p, "commission")); } catch (NumberFormatException e) { commission = -1; }
        need(!s(p, "fullname").isEmpty(), "invalid_input", "Full name is required.");
        need(username.length() >= 4 && !username.contains(" "), "invalid_input", "Username needs at least 4 characters and no spaces.");
        JSONObject other = byUsername(username);
        need(other == null || other == a, "username_exists", "Username " + username + " is already taken.");
        need(add ? password.length() >= 6 : password.isEmpty() || password.length() >= 6, "invalid_input", "Password needs at least 6 characters.");
        need(commission >= 0 && (is(me, "admin") || commission <= me.optDouble("commission", 0)), "invalid_commission",
                "Commission must be between 0 and " + num(me.optDouble("commission", 0)) + ".");
        if (add) {
            int max = 0;
            for (String id : accounts.keySet()) try { max = Math.max(max, Integer.parseInt(id)); } catch (NumberFormatException ignored) { }
            a.put("accountid", String.valueOf(max + 1)).put("role", role).put("upline", me.optString("accountid")).put("verifier", false).put("blocked", false)
                    .put("sessionid", "").put("tokenid", "").put("photourl", "");
            accounts.put(a.getString("accountid"), a);
        }
        a.put("fullname", s(p, "fullname")).put("mobilenumber", s(p, "mobilenumber")).put("username", username).put("commission", commission)
                .put("muncode", s(p, "muncode")).put("brgycode", s(p, "brgycode"));
        if (!password.isEmpty()) a.put("password", password);
        return accountList(me, "").put("message", "Account " + a.optString("fullname") + (add ? " was added." : " was updated."));
    }

    public synchronized JSONObject block_account(Map<String, String> p, JSONObject me) throws JSONException {
        JSONObject a = downline(me, s(p, "accountid"));
        need(!s(p, "reason").isEmpty(), "invalid_input", "A reason is required.");
        a.put("blocked", true).put("reason", s(p, "reason"));
        return accountList(me, "").put("message", a.optString("fullname") + " has been blocked.");
    }

    public synchronized JSONObject unblock_account(Map<String, String> p, JSONObject me) throws JSONException {
        JSONObject a = downline(me, s(p, "accountid"));
        a.put("blocked", false).remove("reason");
        return accountList(me, "").put("message", a.optString("fullname") + " has been unblocked.");
    }

    public synchronized JSONObject change_password(Map<String, String> p, JSONObject me, boolean own) throws JSONException {
        JSONObject a = own ? me : downline(me, s(p, "accountid"));
        String pass = p.getOrDefault("password", "");
        need(!own || me.optString("password").equals(p.getOrDefault("oldpass", "")), "invalid_password", "The old password is incorrect.");
        need(pass.length() >= 6 && !pass.contains(" "), "invalid_password", "The new password needs at least 6 characters and no spaces.");
        a.put("password", pass);
        return new JSONObject().put("message", "The password of " + a.optString("fullname") + " was changed.");
    }

    public synchronized JSONObject update_photo(Map<String, String> p, JSONObject me) throws JSONException {
        byte[] png;
        try { png = Base64.getMimeDecoder().decode(s(p, "encodedImage")); } catch (IllegalArgumentException e) { png = new byte[0]; }
        need(png.length > 0, "invalid_image", "The photo could not be read.");
        String name = "photo_" + me.optString("accountid") + "_" + (files.size() + 1) + ".png";
        files.put(name, png);
        me.put("photourl", baseUrl + "/files/" + name);
        return new JSONObject().put("profile", new JSONArray().put(profileRow(me))).put("message", "Your profile photo was updated.");
    }

    public synchronized JSONObject update_token(Map<String, String> p, JSONObject me, boolean firebase) throws JSONException {
        if (firebase) settings.put("firebasetoken", s(p, "token"));
        else me.put("tokenid", s(p, "token"));
        return new JSONObject().put("message", "Token updated.");
    }

    public synchronized JSONObject load_area(Map<String, String> p, boolean mun, boolean brgy) throws JSONException {
        JSONObject out = new JSONObject();
        if (mun) out.put("municipal", areaRows(municipal, null, null, "muncode", "municipal"));
        if (brgy) out.put("barangay", areaRows(barangay, "muncode", s(p, "muncode"), "brgycode", "barangay"));
        return out;
    }

    String offlineProblem(JSONObject t) {
        JSONObject g = game(t.optString("gameid"));
        if (g == null) return "REJECTED: UNKNOWN GAME";
        if (draw(g, t.optString("draw")) == null) return "REJECTED: UNKNOWN DRAW";
        try { LocalDate.parse(t.optString("datedraw")); } catch (RuntimeException e) { return "REJECTED: INVALID DATE"; }
        if (getResult(g.optString("gameid"), t.optString("datedraw"), t.optString("draw")) != null) return "REJECTED: DRAW ALREADY HAS A RESULT";
        JSONArray b = t.optJSONArray("bets");
        if (b == null || b.length() == 0) return "REJECTED: NO BETS";
        for (int i = 0; i < b.length(); i++) if (badBet(g, b.optJSONObject(i)) != null) return "REJECTED: " + badBet(g, b.optJSONObject(i)).toUpperCase(Locale.ROOT);
        return null;
    }

    public synchronized JSONObject upload_bets(Map<String, String> p, JSONObject me) throws JSONException {
        JSONArray in;
        try { in = new JSONObject(s(p, "data")).getJSONArray("ticket"); } catch (JSONException e) { throw new Fail("invalid_data", "The uploaded bets could not be read."); }
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (int i = 0; i < in.length(); i++) groups.computeIfAbsent(in.getJSONObject(i).optString("datedraw") + "|" + in.getJSONObject(i).optString("draw"), k -> new ArrayList<>()).add(in.getJSONObject(i));
        JSONArray rows = new JSONArray();
        for (List<JSONObject> grp : groups.values()) {
            double total = 0;
            String problem = null;
            for (JSONObject t : grp) {
                JSONArray b = t.optJSONArray("bets");
                for (int i = 0; b != null && i < b.length(); i++) total += b.getJSONObject(i).optDouble("straight", 0) + b.getJSONObject(i).optDouble("rumble", 0);
                if (problem == null) problem = offlineProblem(t);
            }
            if (problem == null) for (JSONObject t : grp) {
                boolean seen = false;
                for (JSONObject old : tickets) seen |= old.optBoolean("offline") && old.optString("userid").equals(me.optString("accountid")) && old.optString("referenceno").equals(t.optString("referenceno"));
                if (!seen) newTicket(me, game(t.optString("gameid")), t.optString("datedraw"), t.optString("draw"), t.optString("referenceno"),
                        s(p, "appreference"), s(p, "terminalno"), t.getJSONArray("bets"), true);
            }
            rows.put(new JSONObject().put("datedraw", grp.get(0).optString("datedraw")).put("draw", grp.get(0).optString("draw"))
                    .put("total", String.valueOf(total)).put("accepted", problem == null).put("status", problem == null ? "ACCEPTED" : problem));
        }
        LocalDateTime now = now();
        return new JSONObject().put("dateuploaded", now.format(LONG_DATE)).put("timeuploaded", now.format(TIME)).put("bets", rows)
                .put("message", "Upload processed.");
    }

    public synchronized JSONObject report_bets(Map<String, String> p, JSONObject me) throws JSONException {
        Object data;
        try { data = new JSONObject(s(p, "data")); } catch (JSONException e) { data = s(p, "data"); }
        betReports.add(new JSONObject().put("userid", me.optString("accountid")).put("received", now().toString()).put("data", data));
        return new JSONObject().put("message", "Offline bets report received.");
    }
}
