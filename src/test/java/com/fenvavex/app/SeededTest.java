package com.fenvavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.*;
import java.util.Map;

import org.json.*;
import org.junit.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Report and account tests: the server's clock at 10:00 today (before the 2PM cutoff), bets seeded through the replacement's post_bet. */
public abstract class SeededTest extends AppTestBase {
    static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();

    @Before
    public void morning() {
        server.store.clock = Clock.fixed(LocalDate.now().atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        // spinners tell their listener of a selection after layout, as on a device, not at once as Robolectric's default does
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Yesterday's tickets of teller1 (seeded results 2PM 123, 5PM 456), today's of teller1 and teller2; returns yesterday's 2PM one. */
    String seedDays() {
        server.store.clock = Clock.offset(server.store.clock, Duration.ofDays(-1));
        bet("4001", "5PM", "4-6-5:0:4");
        String won = bet("4001", "2PM", "1-2-3:10:0");
        morning();
        bet("4001", "2PM", "1-2-3:100:2");
        bet("4001", "5PM", "7-8-9:50:0");
        bet("4002", "5PM", "7-8-9:70:0");
        return won;
    }

    /** Posts a ticket of the account for the clock's day; each bet reads "combination:straight:rumble". Returns its transaction number. */
    String bet(String accountid, String draw, String... bets) {
        try {
            JSONArray list = new JSONArray();
            for (String b : bets) {
                String[] f = b.split(":");
                list.put(new JSONObject().put("combination", f[0]).put("straight", f[1]).put("rumble", f[2]));
            }
            Map<String, String> p = Map.of("gameid", "3D", "draw", draw, "data", new JSONObject().put("bets", list).toString());
            return server.store.post_bet(p, server.store.accounts.get(accountid)).getJSONArray("bet_ticket").getJSONObject(0).getString("transactionno");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    static void tap(Dialog d, int id) {
        tap(d.getWindow().getDecorView(), id);
    }

    /** Logs in and opens the profile page from the Reports page, as a seller, coordinator or gencoor does. */
    static MainActivity profile(String username, String password) {
        MainActivity main = login(username, password);
        tap(main, R.id.btn_menu_reports);
        tap(page(main).getView(), R.id.btn_profile);
        return main;
    }

    static void pickDate(MainActivity main, int id, LocalDate d) {
        tap(page(main).getView(), id);
        DatePickerDialog dpd = (DatePickerDialog) latest();
        dpd.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        tap(dpd, android.R.id.button1);
    }

    static void pickDraw(MainActivity main, int index) {
        tap(page(main).getView(), R.id.btn_draw);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Waits for the page's first report, sets its from-date to yesterday, taps Go and returns the new report. */
    static String fromYesterday(MainActivity main) {
        String first = report(main, null);
        pickDate(main, R.id.txtLedgerFrom, LocalDate.now().minusDays(1));
        tap(page(main).getView(), R.id.txtLedgerGo);
        return report(main, first);
    }

    /** Asserts that the text holds each part. */
    static void has(String text, String... parts) {
        for (String p : parts) Assert.assertTrue(text, text.contains(p));
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog is a shown SweetAlert of the given type. */
    static SweetAlertDialog sweet(int type) {
        waitFor(() -> latest() instanceof SweetAlertDialog && latest().isShowing() && ((SweetAlertDialog) latest()).getAlertType() == type);
        return (SweetAlertDialog) latest();
    }

    static void press(SweetAlertDialog d) {
        tap(d, cn.pedant.SweetAlert.R.id.confirm_button);
    }

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String report(MainActivity main, String after) {
        return report(page(main).getView(), after);
    }

    /** The visible text of the report that the WebView under root loads, once it differs from the given one. */
    static String report(View root, String after) {
        WebView wv = root.findViewById(R.id.wv_result);
        String[] t = new String[1];
        waitFor(() -> (t[0] = text(wv)) != null && !t[0].equals(after));
        return t[0];
    }

    static String text(WebView wv) {
        if (shadowOf(wv).getLastLoadDataWithBaseURL() == null) return null;
        return shadowOf(wv).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<(style|script)>.*?</\\1>", "")
                .replaceAll("<[^>]+>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }
}
