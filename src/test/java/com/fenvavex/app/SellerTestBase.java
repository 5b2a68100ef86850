package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvavex.app.Activity.activity_login;
import com.fenvavex.app.Pages.Dialog.dialog_ticket_viewer;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of selling, tickets and offline uploads share: a seller's taps on the pages, dialogs and numpad. */
public abstract class SellerTestBase extends AppTestBase {
    @Before
    public void noViewer() {
        dialog_ticket_viewer.myDialog = null;
    }

    /** Fixes the replacement's clock at that hour, days from today, so the current draw does not follow the real time. */
    void at(int days, int hour) {
        ZoneId zone = ZoneId.systemDefault();
        server.store.clock = Clock.fixed(LocalDate.now().plusDays(days).atTime(hour, 0).atZone(zone).toInstant(), zone);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The view of the page MainActivity shows. */
    static View page(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    static <T extends View> T view(MainActivity main, int id) { return page(main).findViewById(id); }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    static String text(MainActivity main, int id) { return text(view(main, id)); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static void tap(MainActivity main, int id) {
        view(main, id).performClick();
        idle();
    }

    static MainActivity seller() { return login("teller2", "teller123"); }

    static MainActivity play(MainActivity main) {
        main.findViewById(R.id.btn_menu_play).performClick();
        return main;
    }

    /** Taps numpad keys: digits, "+" adds the bet, "b" is the back key. */
    static void keys(MainActivity main, String keys) {
        for (char c : keys.toCharArray())
            tap(main, main.getResources().getIdentifier("btn_num_" + (c == '+' ? "add" : c == 'b' ? "back" : c), "id", main.getPackageName()));
    }

    /** Taps the confirm button of the latest SweetAlert dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
    }

    /** The text of the SweetAlert dialog shown last, or "". */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        View content = d == null || !d.isShowing() ? null : d.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return content == null ? "" : text(content);
    }

    static String viewerHtml() {
        waitFor(() -> dialog_ticket_viewer.myDialog != null && dialog_ticket_viewer.myDialog.isShowing());
        return shadowOf((WebView) dialog_ticket_viewer.myDialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    static String printed(MainActivity main) {
        Intent print = shadowOf(main).getNextStartedActivity();
        assertEquals("org.escpos.intent.action.PRINT", print.getAction());
        return new String(print.getByteArrayExtra("PRINT_DATA"));
    }

    /** Logs out from the page's profile button (the caller starts the login screen afresh). */
    static void logout(MainActivity main) {
        tap(main, R.id.btn_profile);
        tap(main, R.id.btn_logout);
        confirm();
        while (shadowOf(main).getNextStartedActivity() != null) idle();
    }

    /** teller2 logged in online once, logged out and starts again with the offline button. */
    MainActivity offline() throws Exception {
        server.store.settings.put("enable_offline_mode", "true");
        logout(seller());
        activity_login login = startLogin().get();
        login.findViewById(R.id.btn_offline).performClick();
        return nextMain(login);
    }

    /** A ticket the replacement stores for that account, as sold from another device. */
    JSONObject sold(String accountid, String draw, String combination, int straight, int rumble) throws Exception {
        String bet = String.format("{\"bets\":[{\"combination\":\"%s\",\"straight\":%d,\"rumble\":%d}]}", combination, straight, rumble);
        server.store.post_bet(new HashMap<>(Map.of("gameid", "3D", "draw", draw, "data", bet)), server.store.accounts.get(accountid));
        return server.store.tickets.get(server.store.tickets.size() - 1);
    }

    /** Adds the bet typed by these keys and confirms the ticket. */
    static void ticket(MainActivity main, String keys) {
        keys(main, keys + "+");
        tap(main, R.id.rb_transaction);
        tap(main, R.id.btn_confirm_ticket);
        confirm();
    }
}
