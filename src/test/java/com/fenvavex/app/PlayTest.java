/*
 * Exercises the seller's and admin's Home and Play pages. On Home the tests check result balls and
 * the live video, the admin's draw totals and the picking of one of several games. On Play they
 * cover the pending-bet list, posting and printing a ticket online, refusals from the server and
 * from the local cut-off, entry messages, offline tickets, and page state after rotation or
 * repeated visits. Tests seed server.store with games, results and bets before logging in, since
 * the pages read them as they load. keys strings go to the keypad; in them "12310" is combination
 * 1-2-3 with an amount of 10, and "+" adds the bet.
 */
package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import androidx.lifecycle.LifecycleRegistry;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Dialog.dialog_ticket_viewer;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Home.Play;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PlayTest extends SellerTestBase {

    @Test
    public void sellerHomeShowsGameResultsAsBallsAndVideo() {
        at(0, 21);
        server.store.setResult(LocalDate.now(), "2PM", "345");
        MainActivity main = seller();
        assertEquals("PCSO 3D LOTTO", text(main, R.id.tv_gamename));
        DateTimeFormatter date = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US);
        // The expected next draw is tomorrow's 2PM, written in the US month-name pattern.
        assertEquals(LocalDate.now().plusDays(1).format(date) + " - 2PM", text(main, R.id.tv_datedraw));
        waitFor(() -> text(main, R.id.tv_result_yesterday).equals(LocalDate.now().minusDays(1).format(date)));
        // Today's 2PM result has ball images, today's 5PM has none yet, and yesterday's 9PM has
        // them.
        assertNotNull(((ImageView) view(main, R.id.iv_today_2pm_digit3)).getDrawable());
        assertNull(((ImageView) view(main, R.id.iv_today_5pm_digit1)).getDrawable());
        assertNotNull(((ImageView) view(main, R.id.iv_yday_9pm_digit1)).getDrawable());
        assertTrue(view(main, R.id.group_video).isShown());
        assertFalse(view(main, R.id.group_trends).isShown());
        assertEquals("3D LOTTO LIVE DRAW", text(main, R.id.tv_video_title));
    }

    @Test
    public void adminHomeShowsTheCurrentDrawTotals() {
        at(0, 10);
        // Each bet is combination:straight:rumble for the given account and draw.
        bet("4002", "2PM", "1-2-3:400:300");
        bet("4001", "2PM", "4-5-6:100:0");
        bet("4001", "5PM", "4-5-6:50:0");
        MainActivity main = login("admin", "admin123");
        // The 2PM totals: gross 800 = 400 + 300 + 100, straight 500 = 400 + 100 and rumble 300.
        // The 5PM bet of 50 is left out.
        waitFor(() -> text(main, R.id.tv_gross).equals("800"));
        assertEquals("500", text(main, R.id.tv_straight));
        assertEquals("300", text(main, R.id.tv_rumble));
        assertFalse(view(main, R.id.group_video).isShown());
    }

    @Test
    public void severalGamesArePickedBeforePlay() throws Exception {
        // A copy of the first game with a new id and name makes two games, so Home shows nodata
        // and Play opens a list of games instead of one game.
        server.store.games.add(new JSONObject(server.store.games.get(0).toString()).put("gameid", "S3").put("gamename", "SWERTRES"));
        MainActivity main = seller();
        assertTrue(view(main, R.id.nodata).isShown());
        ListView games = view(play(main), R.id.lv_result);
        assertEquals(2, games.getAdapter().getCount());
        // The test builds the adapter's second row and clicks its banner, which picks SWERTRES.
        games.getAdapter().getView(1, null, games).findViewById(R.id.iv_banner).performClick();
        assertEquals("PCSO SWERTRES", text(main, R.id.tv_gamename));
    }

    @Test
    public void pendingBetsAreListedDeletedAndCancelled() {
        at(0, 10);
        MainActivity main = play(seller());
        keys(main, "12310");
        tap(main, R.id.tv_rumble);
        // After tapping rumble, 5 becomes the rumble amount of 1-2-3 and is added; 7-7-7 with 20
        // is then added as the second bet.
        keys(main, "5+77720+");
        assertEquals("2", text(main, R.id.tv_bet_indicator));
        tap(main, R.id.rb_transaction);
        ListView list = view(main, R.id.lv_temp_bet);
        // The list has three rows for two bets; the third row holds the total, 35 = 10 + 5 + 20.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("35", text(list.getAdapter().getView(2, null, list).findViewById(R.id.tv_total)));
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        // After deleting row 0, the remaining bet is 7-7-7 at the top, next to the total row.
        assertEquals("7-7-7", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_combination)));
        tap(main, R.id.btn_cancel_ticket);
        confirm();
        assertEquals("Bet successfully cancelled", toast());
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(view(main, R.id.rv_bet_indicator).isShown());
    }

    @Test
    public void sellerPostsTicketOnTheChosenDrawGetsReceiptAndPrints() throws Exception {
        at(0, 15);
        MainActivity main = play(seller());
        // At this time the first draw button is disabled and the second is enabled.
        assertFalse(view(main, R.id.btn_draw_01).isEnabled());
        assertTrue(view(main, R.id.btn_draw_02).isEnabled());
        keys(main, "12310");
        tap(main, R.id.tv_rumble);
        keys(main, "5+77720");
        tap(main, R.id.btn_draw_03);
        // An empty key string adds nothing, so the ticket carries the two bets already pending, on
        // the 9PM draw chosen above.
        ticket(main, "");
        String html = html(viewer());
        JSONObject t = server.store.tickets.get(0);
        assertEquals("9PM", t.getString("draw"));
        assertEquals(2, t.getJSONArray("bets").length());
        assertTrue(html.contains("Ticket: " + t.getString("transactionno")) && html.contains("data:image/png"));
        // The receipt row for 1-2-3 shows straight 10 and rumble 5.
        assertTrue(html.contains("<td>1-2-3</td><td>10</td><td>5</td>") && html.contains("7-7-7"));
        // The receipt contains no "[", so no raw array text is printed.
        assertFalse(html.contains("["));
        assertTrue(printed(main).contains(t.getString("transactionno")));
        // Reprint must print the same transaction number again.
        dialog_ticket_viewer.myDialog.findViewById(R.id.btn_reprint).performClick();
        assertTrue(printed(main).contains(t.getString("transactionno")));
    }

    @Test
    public void ticketRefusedByTheServerKeepsItsBets() {
        at(0, 13);
        MainActivity main = play(seller());
        // Play is opened at one time and the clock moves before posting, so the server's own
        // cut-off, 13:55, refuses the ticket.
        at(0, 14);
        ticket(main, "12310");
        waitFor(() -> alert().equals("The 2PM draw is closed (cutoff 13:55:00)."));
        // The refused bet stays pending (indicator 1), and the server stores nothing.
        assertEquals("1", text(main, R.id.tv_bet_indicator));
        assertTrue(server.store.tickets.isEmpty());
    }

    @Test
    public void wrongEntriesAreRefusedWithTheirMessages() {
        at(0, 10);
        MainActivity main = play(seller());
        keys(main, "+");
        assertEquals("Please enter combination!", toast());
        keys(main, "12+");
        assertEquals("You have entered invalid combination!", toast());
        keys(main, "3+");
        assertEquals("Please enter at least one bet either straight amount or rumble amount!", toast());
        keys(main, "501+");
        assertEquals("Maximum straight bet is 500!", toast());
        assertFalse(view(main, R.id.rv_bet_indicator).isShown());
        keys(main, "bbbbbb777");
        tap(main, R.id.tv_rumble);
        keys(main, "5");
        assertEquals("5", text(main, R.id.tv_straight));
        assertEquals("", text(main, R.id.tv_rumble));
    }

    @Test
    public void offlineTicketIsStoredLocallyWithReceiptAndReport() throws Exception {
        at(0, 21);
        MainActivity main = offline();
        ticket(main, "45650");
        String html = html(viewer());
        assertTrue(html.contains("<td>4-5-6</td><td>50</td>"));
        // Splitting on "data:image/png" gives 4 pieces, so the receipt embeds three images.
        assertEquals(4, html.split("data:image/png").length);
        assertTrue(printed(main).contains("4-5-6"));
        assertTrue(new MainModule(main).getSecretFileReport().contains("\"combination\":\"4-5-6\""));
        assertTrue(server.store.tickets.isEmpty());
    }

    @Test
    public void offlineBettingGoesOnUntilTheLastDrawsCutoff() throws Exception {
        at(0, 1); // today's draws; on the app's clock 2PM's offline cut-off has passed, the later ones not
        JSONArray draws = server.store.games.get(0).getJSONArray("draws");
        // Index 0 is the 2PM draw, whose offline cut-off is already over; the two later draws stay
        // open until 23:59:59.
        for (int i = 0; i < 3; i++) draws.getJSONObject(i).put("cutoff_offline", i == 0 ? "00:00:00" : "23:59:59");
        MainActivity main = offline();
        assertEquals(Play.class, page(main).getClass());
        assertFalse(view(main, R.id.btn_draw_01).isEnabled());
        tap(main, R.id.btn_draw_02);
        ticket(main, "45650");
        assertTrue(html(viewer()).contains("<td>4-5-6</td><td>50</td>"));
        // The local ticket is stored under 5PM, the draw behind btn_draw_02.
        assertEquals(1, new MainModule(main).CountQry(MainModule.globalTableOfflineTickets, "draw='5PM'"));
    }

    @Test
    public void afterTheOfflineCutoffPlayIsRefused() throws Exception {
        at(-1, 10);
        MainActivity main = offline();
        assertEquals("Offline Bets", text(main, R.id.page_title));
        play(main);
        // Play is refused with a toast, and the Offline Bets page stays in place.
        assertEquals("Offline bet is cut-off, Please upload if you have pending bets", toast());
        assertEquals("Offline Bets", text(main, R.id.page_title));
    }

    @Test
    public void offlineTicketPastItsDrawsCutoffIsRefusedInAZoneEastOfGmt() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is set to GMT+12 and restored in finally so that later tests keep the
        // old zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+12:00"));
        try {
            at(0, 1); // the current draw is 2PM; its offline cut-off passed a minute ago on the device's clock
            java.time.LocalTime passed = java.time.LocalTime.now().minusMinutes(1);
            JSONArray draws = server.store.games.get(0).getJSONArray("draws");
            // If one minute ago falls in hour 23, the current time is just past midnight, and a
            // 23:59 cut-off would still lie ahead; "00:00:00" keeps the cut-off in the past.
            draws.getJSONObject(0).put("cutoff_offline", passed.getHour() == 23 ? "00:00:00" : passed.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            for (int i = 1; i < 3; i++) draws.getJSONObject(i).put("cutoff_offline", "23:59:59");
            MainActivity main = offline();
            assertFalse(view(main, R.id.btn_draw_01).isEnabled());
            keys(main, "45650+");
            tap(main, R.id.rb_transaction);
            // The bet is added, then confirmed from the transaction tab, and the device's own
            // cut-off check refuses it.
            tap(main, R.id.btn_confirm_ticket);
            assertEquals("Bets not accepted! Cut-off 2PM draw", alert());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void homeGamePickerAndPlayOutliveARotation() throws Exception {
        server.store.games.add(new JSONObject(server.store.games.get(0).toString()).put("gameid", "S3").put("gamename", "SWERTRES"));
        // The activity is recreated on Home and again on Play; the game picker must still work
        // after both rotations.
        MainActivity main = recreate(play(recreate(seller())));
        ListView games = view(play(main), R.id.lv_result);
        games.getAdapter().getView(1, null, games).findViewById(R.id.iv_banner).performClick();
        assertEquals("PCSO SWERTRES", text(main, R.id.tv_gamename));
        // After a game is picked, one more rotation lands on Home.
        assertEquals(Home.class, page(recreate(main)).getClass());
    }

    @Test
    public void homeLeftAndOpenedAgainKeepsNoOldVideoPlayer() {
        MainActivity main = seller();
        // Going to Play and back to Home three times must leave the same number of lifecycle
        // observers, so each Home that is left must not keep its video player's observer.
        int observers = ((LifecycleRegistry) main.getLifecycle()).getObserverCount();
        for (int i = 0; i < 3; i++) {
            play(main);
            tap(main, R.id.btn_menu_home);
        }
        assertEquals(Home.class, page(main).getClass());
        assertEquals(observers, ((LifecycleRegistry) main.getLifecycle()).getObserverCount());
    }
}
