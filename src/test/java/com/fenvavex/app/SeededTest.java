package com.fenvavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** Report and account tests: the server's clock at 10:00 today (before the 2PM cutoff), bets seeded through the replacement's post_bet. */
public abstract class SeededTest extends AppTestBase {
    static final String TODAY = LocalDate.now().toString(), YESTERDAY = LocalDate.now().minusDays(1).toString();

    @Before
    public void morning() {
        at(0, 10);
        // spinners tell their listener of a selection after layout, as on a device, not at once as Robolectric's default does
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Yesterday's tickets of teller1 (seeded results 2PM 123, 5PM 456), today's of teller1 and teller2; returns yesterday's 2PM one. */
    JSONObject seedDays() {
        at(-1, 10);
        bet("4001", "5PM", "4-6-5:0:4");
        JSONObject won = bet("4001", "2PM", "1-2-3:10:0");
        at(0, 10);
        bet("4001", "2PM", "1-2-3:100:2");
        bet("4001", "5PM", "7-8-9:50:0");
        bet("4002", "5PM", "7-8-9:70:0");
        return won;
    }

    /** Logs in and opens the profile page from the Reports page, as a seller, coordinator or gencoor does. */
    static MainActivity profile(String username, String password) {
        MainActivity main = login(username, password);
        tap(main, R.id.btn_menu_reports);
        openProfile(main);
        return main;
    }

    static void pickDate(MainActivity main, int id, LocalDate d) {
        tap(main, id);
        DatePickerDialog dpd = (DatePickerDialog) dialog();
        dpd.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        tap(dpd, android.R.id.button1);
    }

    static void pickDraw(MainActivity main, int index) {
        tap(main, R.id.btn_draw);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Waits for the page's first report, sets its from-date to yesterday, taps Go and returns the new report. */
    static String fromYesterday(MainActivity main) {
        String first = report(main, null);
        pickDate(main, R.id.txtLedgerFrom, LocalDate.now().minusDays(1));
        tap(main, R.id.txtLedgerGo);
        return report(main, first);
    }

    /** Asserts that the text holds each part. */
    static void has(String text, String... parts) {
        for (String p : parts) Assert.assertTrue(text, text.contains(p));
    }
}
