package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Libraries.Others.ClickJavascriptInterface;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Dialog.dialog_ticket_viewer;
import com.fenvavex.app.Pages.Profile.profile;
import com.squareup.picasso.PicassoProvider;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend replacement and the app the way a user does: login screen, permissions granted; the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        server = BackendServer.start(android.net.Uri.parse(url).getPort());
        MainModule.globalMainMenuSelected = 0;
        MainModule.globalOfflineMode = false;
        MainModule.globalSessionExpired = false;
        dialog_ticket_viewer.myDialog = null;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Fixes the replacement's clock at that hour, days from today, so the current draw does not follow the real time. */
    void at(int days, int hour) {
        ZoneId zone = ZoneId.systemDefault();
        server.store.clock = Clock.fixed(LocalDate.now().plusDays(days).atTime(hour, 0).atZone(zone).toInstant(), zone);
    }

    /** A ticket the replacement stores for the account on its clock's draw, as sold from another device; each bet reads "combination:straight:rumble". */
    JSONObject bet(String accountid, String draw, String... bets) {
        try {
            JSONArray list = new JSONArray();
            for (String b : bets) {
                String[] f = b.split(":");
                list.put(new JSONObject().put("combination", f[0]).put("straight", f[1]).put("rumble", f[2]));
            }
            Map<String, String> p = Map.of("gameid", "3D", "draw", draw, "data", new JSONObject().put("bets", list).toString());
            JSONObject answer = server.store.post_bet(p, server.store.accounts.get(accountid));
            return server.store.findTicket(answer.getJSONArray("bet_ticket").getJSONObject(0).getString("transactionno"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Offline mode allowed, the account logged in online once, logged out and started again with the offline button. */
    MainActivity offline(String username, String password) throws Exception {
        server.store.settings.put("enable_offline_mode", "true");
        activity_login login = logout(login(username, password));
        login.findViewById(R.id.btn_offline).performClick();
        return nextMain(login);
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, as network answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    public static ActivityController<activity_login> startLogin() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(activity_login.class).setup();
    }

    /** Types the account into the login form and taps login. */
    public static activity_login type(activity_login login, String username, String password) {
        ((EditText) login.findViewById(R.id.tv_username)).setText(username);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Types the account into the login form, taps login and opens what the app opens next. */
    public static MainActivity login(String username, String password) {
        return nextMain(type(startLogin().get(), username, password));
    }

    public static MainActivity nextMain(android.app.Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        return main;
    }

    /** The next started activity of that class, skipping others (the launcher's HOME intent). */
    static Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    static boolean profileIsDefault(android.content.Context c) {
        return new MainModule(c).CountQry(MainModule.globalTableProfile, "_default='true'") > 0;
    }

    /** Mounted storage for downloads; FileProvider's static root cache may hold an earlier test's files dir. */
    static void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static boolean shown(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    public static String userid() {
        return Information.globalUserid;
    }

    /** The page MainActivity shows. */
    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A view of the shown page, once what was posted has run. */
    static <T extends View> T view(MainActivity main, int id) {
        idle();
        return page(main).getView().findViewById(id);
    }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    static String text(MainActivity main, int id) { return text(view(main, id)); }

    static String text(Dialog d, int id) { return text(d.findViewById(id)); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** Taps the view under root and runs what the tap posts. */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void tap(Dialog d, int id) {
        tap(d.getWindow().getDecorView(), id);
    }

    /** Taps a view of the shown page, or a menu button beside it. */
    static void tap(MainActivity main, int id) {
        View v = view(main, id);
        tap(v != null ? v : main.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the SweetAlert dialog shown last, or "". */
    static String alert() {
        Dialog d = dialog();
        View content = d == null || !d.isShowing() ? null : d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return content == null ? "" : text(content);
    }

    /** Waits until the latest dialog is a shown SweetAlert of the given type. */
    static SweetAlertDialog sweet(int type) {
        waitFor(() -> dialog() instanceof SweetAlertDialog && dialog().isShowing() && ((SweetAlertDialog) dialog()).getAlertType() == type);
        return (SweetAlertDialog) dialog();
    }

    static void confirm(Dialog d) {
        tap(d, cn.pedant.SweetAlert.R.id.confirm_button);
    }

    /** Taps the confirm button of the latest SweetAlert dialog. */
    static void confirm() {
        confirm(dialog());
    }

    static profile openProfile(MainActivity main) {
        tap(main, R.id.btn_profile);
        return (profile) page(main);
    }

    /** Logs out from the profile page and opens the login form the app starts (the latest started activity; earlier ones are dropped). */
    static activity_login logout(MainActivity main) {
        idle();
        if (!(page(main) instanceof profile)) openProfile(main);
        tap(main, R.id.btn_logout);
        confirm(sweet(SweetAlertDialog.WARNING_TYPE));
        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_login.class.getName(), login.getComponent().getClassName());
        while (shadowOf(main).getNextStartedActivity() != null) idle();
        return Robolectric.buildActivity(activity_login.class, login).setup().get();
    }

    /** The HTML the WebView loaded last, or null. */
    static String html(WebView wv) {
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /** The visible text of what the WebView loaded last, or null. */
    static String webText(WebView wv) {
        String html = html(wv);
        return html == null ? null : html.replaceAll("(?s)<(style|script)>.*?</\\1>", "")
                .replaceAll("<[^>]+>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    /** The visible text of the report that the WebView under root loads, once it differs from the given one. */
    static String report(View root, String after) {
        WebView wv = root.findViewById(R.id.wv_result);
        String[] t = new String[1];
        waitFor(() -> (t[0] = webText(wv)) != null && !t[0].equals(after));
        return t[0];
    }

    static String report(MainActivity main, String after) {
        idle();
        return report(page(main).getView(), after);
    }

    /** The HTML of the page's report once it has loaded. */
    static String html(MainActivity main) {
        report(main, null);
        return html((WebView) view(main, R.id.wv_result));
    }

    /** The page's "transaction" interface, which its links call. */
    static ClickJavascriptInterface script(MainActivity main) {
        return (ClickJavascriptInterface) shadowOf((WebView) view(main, R.id.wv_result)).getJavascriptInterface("transaction");
    }

    /** Taps the report's first ticket link whose number matches the pattern, as its script does; returns that number. */
    static String viewTicket(MainActivity main, String number) {
        Matcher link = Pattern.compile("ViewTicket\\('(.*?)','(.*?)','(.*?)','(" + number + ")'\\)").matcher(html(main));
        assertTrue(link.find());
        script(main).ViewTicket(link.group(1), link.group(2), link.group(3), link.group(4));
        return link.group(4);
    }

    /** The ticket viewer's WebView once the viewer shows. */
    static WebView viewer() {
        waitFor(() -> dialog_ticket_viewer.myDialog != null && dialog_ticket_viewer.myDialog.isShowing());
        return dialog_ticket_viewer.myDialog.findViewById(R.id.webview);
    }

    /** What the app sent to the outside print app. */
    static String printed(MainActivity main) {
        Intent print = shadowOf(main).getNextStartedActivity();
        assertEquals("org.escpos.intent.action.PRINT", print.getAction());
        assertEquals("com.loopedlabs.escposprintservice", print.getPackage());
        return new String(print.getByteArrayExtra("PRINT_DATA"));
    }

    /** Recreates the activity as a rotation does; returns the new one once its pages have settled. */
    static MainActivity recreate(MainActivity main) {
        idle();
        main.recreate();
        idle();
        return (MainActivity) MainActivity.xcontext;
    }
}
