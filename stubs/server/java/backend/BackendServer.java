package backend;

// Stands in for the app's real backend: an HTTP server (JDK com.sun.net.httpserver) answering every service code of api-contract.md from Store.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    interface Code { JSONObject run(Map<String, String> p, JSONObject me) throws Exception; }

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static BackendServer running;

    public final Store store;
    public final int port;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Code> codes = new HashMap<>();

    private BackendServer(int port) throws Exception {
        this.port = port;
        store = new Store(readSeed(), "http://127.0.0.1:" + port);
        Store s = store;
        on("login", "login_access", (p, me) -> s.login_access(p));
        on("firebase", "update_token", (p, me) -> s.update_token(p, me, true));
        on("profile", "update_token", (p, me) -> s.update_token(p, me, false));
        on("profile", "change_password", (p, me) -> s.change_password(p, me, true));
        on("profile", "update_photo", s::update_photo);
        on("upload_bet", "report_bets", s::report_bets);
        on("upload_bet", "upload_bets", s::upload_bets);
        on("games", "today_result", s::today_result);
        on("games", "fetch_ticket", s::fetch_ticket);
        on("games", "fetch_winning_ticket", s::fetch_winning_ticket);
        on("games", "fetch_ticket_info", s::fetch_ticket_info);
        on("games", "confirm_winning_ticket", s::confirm_winning_ticket);
        on("post_bet", "post_bet", s::post_bet);
        on("account", "load_municipal", (p, me) -> s.load_area(p, true, false));
        on("account", "load_barangay", (p, me) -> s.load_area(p, false, true));
        on("account", "load_area", (p, me) -> s.load_area(p, true, true));
        on("account", "load_accounts", s::load_accounts);
        on("account", "set_account_info", s::set_account_info);
        on("account", "block_account", s::block_account);
        on("account", "unblock_account", s::unblock_account);
        on("account", "change_password", (p, me) -> s.change_password(p, me, false));
        on("reports", "transaction_history", s::transaction_history);
        on("reports", "current_transaction", s::current_transaction);
        on("reports", "winning_report", s::winning_report);
        on("reports", "teller_reports", s::teller_reports);
        on("reports", "gencoor_reports", s::downline_reports);
        on("reports", "coordinator_reports", s::downline_reports);
        on("admin", "sales_report", s::sales_report);
        on("admin", "winning_report", s::admin_winning_report);
        on("admin", "remittance_reports", s::remittance_reports);
        on("admin", "gencoor_account", s::gencoor_account);
        on("admin", "top_bets", s::top_bets);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-" + port); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void on(String path, String code, Code c) { codes.put(path + " " + code, c); }

    static String readSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        for (String f : new String[]{prop, "stubs/server/seed.json", "seed.json"})
            if (f != null && Files.isRegularFile(Path.of(f))) return Files.readString(Path.of(f));
        throw new IOException("seed.json not found (set -Dbackend.seed=path)");
    }

    public static synchronized BackendServer start(int port) {
        if (running != null) return running;
        try { running = new BackendServer(port); } catch (IOException e) { throw new UncheckedIOException(e); } catch (Exception e) { throw new IllegalStateException(e); }
        return running;
    }

    public static synchronized BackendServer current() { return running; }

    public void stop() {
        synchronized (BackendServer.class) { if (running == this) running = null; }
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("files/")) { serveFile(ex, path.substring(6)); return; }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            JSONObject out;
            try {
                String code;
                try { code = new String(Base64.getDecoder().decode(p.getOrDefault("x", "").trim()), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { code = ""; }
                Code c = codes.get(path + " " + code);
                if (c == null) throw new Store.Fail("invalid_request", "Unknown service " + path + "/" + code);
                synchronized (store) {
                    JSONObject me = code.equals("login_access") ? null : store.session(p);
                    if (path.equals("admin") && !Store.is(me, "admin")) throw new Store.Fail("access_denied", "Admin accounts only.");
                    out = c.run(p, me);
                }
                if (!out.has("status")) out.put("status", "OK");
                if (!out.has("message")) out.put("message", "Success");
            } catch (Store.Fail f) {
                out = new JSONObject().put("status", "ERROR").put("errorcode", f.code).put("message", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8", ("{\"status\":\"ERROR\",\"errorcode\":\"server_error\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] body;
        synchronized (store) { body = store.files.get(name); }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        if (body == null && name.endsWith(".png")) body = PNG;
        if (body == null && name.endsWith(".apk")) body = ("Placeholder package " + name + " served by the local backend.\n").getBytes(StandardCharsets.UTF_8);
        if (body == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend listening on http://127.0.0.1:" + s.port + "/");
    }
}
