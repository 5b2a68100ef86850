/*
 * Exercises the Ticket, Transaction, Claim and scan screens as teller1 or teller2 against the fake
 * server. Each test starts at 10:00 today with one winning ticket of teller2. No camera runs, so
 * scan flows build activity_scan from the intent the page started and call SQLRecords' lookups
 * with an encrypted transaction number; the Claim page's scanner is fed through the stub's decode.
 * Robolectric keeps dialog and toast state globally, so tests reset it before a check that must
 * see a fresh one. Three tests stop the server mid-flow and check that the progress dialog closes
 * on the connection error.
 */
package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.budiyev.android.codescanner.CodeScanner;
import com.fenvavex.app.Activity.activity_scan;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Dialog.dialog_ticket_viewer;
import com.fenvavex.app.Pages.Home.Claim;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Home.Scan;
import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TicketTest extends SellerTestBase {
    /**
     * After the claim its claimed flag is expected to be true, so this must be the server's own
     * record of the ticket rather than a copy.
     */
    JSONObject win;

    /** A winning ticket of teller2 (1-2-3 straight 10 on today's 2PM draw, result 123). */
    @Before
    public void winningTicket() throws Exception {
        // 10:00 is before the 2PM cutoff, so the bet is accepted for today's 2PM draw.
        at(0, 10);
        win = bet("4002", "2PM", "1-2-3:10:0");
        // Result 123 makes the straight 10 on 1-2-3 a winner of 4,500.00, as the claim checks
        // expect.
        server.store.setResult(LocalDate.now(), "2PM", "123");
    }

    /** The claim dialog's status once it shows. */
    static String status() {
        // A progress dialog shows first during the lookup; waiting for tv_status skips past it to
        // the claim dialog.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_status) != null);
        return text(dialog(), R.id.tv_status);
    }

    static void validate(MainActivity main, String number) {
        // Clears Robolectric's latest dialog so that status() cannot read the dialog of an earlier
        // validation.
        ShadowDialog.reset();
        ((TextView) view(main, R.id.tv_ticketno)).setText(number);
        tap(main, R.id.btn_validate);
    }

    static MainActivity ticketPage() {
        MainActivity main = login("teller1", "teller123");
        main.findViewById(R.id.btn_menu_ticket).performClick();
        return main;
    }

    /** activity_scan as the Ticket page's button opens it: ML Kit's provider started as the system does, no camera in this host. */
    static activity_scan scan(MainActivity main, int button) {
        // getInstance throws IllegalStateException until ML Kit is initialised, so the provider is
        // set up only then and a second scan in the same test does not set it up again.
        try {
            MlKitContext.getInstance();
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(MlKitInitProvider.class, "com.fenvavex.app.mlkitinitprovider");
        }
        // With camera permission denied, activity_scan is created without camera access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tap(main, button);
        // getNextStartedActivity takes the intent the tapped button started off Robolectric's
        // queue, and the activity is built from it.
        return Robolectric.buildActivity(activity_scan.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void onlineTransactionsListTodaysTicketsAndReprintOne() throws Exception {
        MainActivity main = seller();
        main.findViewById(R.id.btn_menu_transaction).performClick();
        assertEquals("Today's Transaction", text(main, R.id.page_title));
        // The pattern matches any ticket; teller2 has only the winning ticket today, so the one
        // viewed must be it.
        assertEquals(win.getString("transactionno"), viewTicket(main, ".*?"));
        assertTrue(html(viewer()).contains("Ticket: " + win.getString("transactionno")));
        // Reprint is offered when viewing from the transaction list, and the printout must list
        // the 1-2-3 bet.
        dialog_ticket_viewer.myDialog.findViewById(R.id.btn_reprint).performClick();
        assertTrue(printed(main).contains("1-2-3"));
    }

    @Test
    public void offlineTicketsAreViewedCancelledAndCleared() throws Exception {
        at(0, 21);
        MainActivity main = offline();
        // The keys 11110 become the bet 1-1-1 for 10, as the viewer check below confirms.
        ticket(main, "11110");
        ticket(main, "22220");
        main.findViewById(R.id.btn_menu_transaction).performClick();
        assertEquals("Offline Bets", text(main, R.id.page_title));
        // Two offline tickets give two CancelTicket calls in the page, so splitting on that text
        // yields three pieces.
        assertEquals(3, html(main).split("CancelTicket\\('").length);
        // myDialog is static and outlives earlier views, so it is cleared before the next view
        // opens a new one.
        dialog_ticket_viewer.myDialog = null;
        String first = viewTicket(main, ".*?");
        assertTrue(html(viewer()).contains("<td>1-1-1</td><td>10</td>"));
        // Calls the page's script interface directly, then lets the UI thread run so that the
        // confirm dialog exists before confirm() is called.
        script(main).CancelTicket(first);
        idle();
        confirm();
        assertEquals("Ticket " + first + " successfully cancelled!", toast());
        assertFalse(html(main).contains(first));
        // The second ticket is still listed.
        assertTrue(html(main).contains("CancelTicket('"));
        tap(main, R.id.clear_offline);
        confirm();
        assertFalse(html(main).contains("CancelTicket('"));
        // A second clear on the now empty list is refused with a toast.
        tap(main, R.id.clear_offline);
        assertEquals("No ticket available to clear!", toast());
    }

    @Test
    public void typedWinningTicketIsClaimedOnceAndOthersAreRefused() throws Exception {
        JSONObject lose = bet("4002", "2PM", "4-5-6:10:0");
        MainActivity main = ticketPage();
        validate(main, "1234567");
        assertEquals("Please enter valid ticket number", toast());
        // Resets the toast record so the second refusal is seen on its own, not as the first
        // refusal's leftover.
        ShadowToast.reset();
        validate(main, "1234 5678");
        assertEquals("Please enter valid ticket number", toast());
        validate(main, win.getString("transactionno"));
        assertEquals("AVAILABLE", status());
        assertEquals("4,500.00", text(dialog(), R.id.tv_win_amount));
        dialog().findViewById(R.id.btn_confirm).performClick();
        confirm();
        // The alert gives the winnings as 4500.00, without the grouping comma the claim dialog
        // shows.
        waitFor(() -> alert().equals("Ticket " + win.optString("transactionno") + " claimed. Winnings: 4500.00"));
        assertTrue(win.getBoolean("claimed"));
        validate(main, win.getString("transactionno"));
        assertEquals("ALREADY CLAIMED", status());
        // For an already claimed ticket, the dialog hides the confirm button.
        assertFalse(dialog().findViewById(R.id.btn_confirm).isShown());
        validate(main, lose.getString("transactionno"));
        // 4-5-6 does not match the 123 result, so the lookup ends in the refusal toast.
        waitFor(() -> "Invalid winning ticket! Please try again".equals(toast()));
    }

    @Test
    public void scanningVerifiesAndClaimsTickets() throws Exception {
        // The QR content is the encrypted transaction number, which the lookups below take in
        // place of a camera scan.
        String qr = MainModule.Encrypt(win.getString("transactionno"));
        MainActivity main = ticketPage();
        activity_scan scan = scan(main, R.id.btn_verify);
        assertEquals("Verify Ticket", scan.getTitle().toString());
        new SQLRecords(scan).FetchTicketInfo(new SweetAlertDialog(scan, SweetAlertDialog.PROGRESS_TYPE), qr);
        assertTrue(html(viewer()).contains("Ticket: " + win.getString("transactionno")));
        // When the ticket is viewed through verify, the dialog hides Reprint.
        assertFalse(dialog_ticket_viewer.myDialog.findViewById(R.id.btn_reprint).isShown());
        scan = scan(main, R.id.btn_claim);
        assertEquals("Claim Winning Ticket", scan.getTitle().toString());
        new SQLRecords(scan).FetchWinningTicket(new SweetAlertDialog(scan, SweetAlertDialog.PROGRESS_TYPE), qr);
        assertEquals("AVAILABLE", status());
    }

    @Test
    public void claimPageValidatesAndItsScanPageLooksUpTheScannedCode() throws Exception {
        MainActivity main = login("teller1", "teller123");
        MainModule.ForwardFragment(main, new Claim(main));
        validate(main, win.getString("transactionno"));
        assertEquals("AVAILABLE", status());
        dialog().findViewById(R.id.btn_close).performClick();
        tap(main, R.id.btn_scan);
        ShadowDialog.reset();
        // mCodeScanner is private, so it is read by reflection from the Scan page now shown.
        Field scanner = Scan.class.getDeclaredField("mCodeScanner");
        scanner.setAccessible(true);
        CodeScanner camera = (CodeScanner) scanner.get(page(main));
        // The stub's decode returns false unless startPreview ran and a callback is set, so a true
        // result shows that the page started its scanner; the callback then opens the claim
        // dialog.
        assertTrue(camera.decode(new Result(MainModule.Encrypt(win.getString("transactionno")), null, null, BarcodeFormat.QR_CODE)));
        assertEquals("AVAILABLE", status());
    }

    @Test
    public void failedWinningTicketLookupClosesItsProgressDialog() throws Exception {
        MainActivity main = ticketPage();
        // Stopping the server makes the lookup fail with a connection error.
        server.stop();
        validate(main, win.getString("transactionno"));
        // Taken at once, before the request fails, this is the progress dialog that the lookup
        // opened.
        android.app.Dialog progress = dialog();
        waitFor(() -> String.valueOf(toast()).contains("NoConnectionError"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedScannedTicketLookupClosesItsProgressDialog() throws Exception {
        activity_scan scan = scan(ticketPage(), R.id.btn_verify);
        server.stop();
        SweetAlertDialog progress = new SweetAlertDialog(scan, SweetAlertDialog.PROGRESS_TYPE);
        new SQLRecords(scan).FetchTicketInfo(progress, MainModule.Encrypt(win.getString("transactionno")));
        waitFor(() -> String.valueOf(toast()).contains("NoConnectionError"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedTicketViewFromTheTransactionsClosesItsProgressDialog() throws Exception {
        MainActivity main = seller();
        main.findViewById(R.id.btn_menu_transaction).performClick();
        // Waits for the transaction list to load before the server stops, so that only the ticket
        // view fails.
        html(main);
        server.stop();
        viewTicket(main, ".*?");
        // Lets the view's progress dialog appear before it is read.
        idle();
        android.app.Dialog progress = dialog();
        waitFor(() -> String.valueOf(toast()).contains("NoConnectionError"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void ticketTransactionClaimAndScanPagesOutliveARotation() {
        // Rotates each page in turn (Ticket, Transaction, Claim, then Scan); after the Scan page
        // is rotated, Home is expected.
        MainActivity main = recreate(ticketPage());
        main.findViewById(R.id.btn_menu_transaction).performClick();
        main = recreate(main);
        MainModule.ForwardFragment(main, new Claim(main));
        main = recreate(main);
        MainModule.ForwardFragment(main, new Claim(main));
        tap(main, R.id.btn_scan);
        assertEquals(Home.class, page(recreate(main)).getClass());
    }
}
