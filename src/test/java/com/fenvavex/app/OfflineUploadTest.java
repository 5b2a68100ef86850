/*
 * Checks how tickets sold offline reach the server once the seller is online again.
 * soldOfflineThenOnline builds the state most tests start from: two offline tickets, then a new
 * online session. The tests check the report sent at start and the notice that shows its total, an
 * upload where the server accepts one draw and refuses the other, an upload with nothing stored,
 * and a second notice opened over the first.
 */
package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Dialog.dialog_notification;
import com.fenvavex.app.Pages.Dialog.dialog_ticket_viewer;
import com.fenvavex.app.Pages.Dialog.dialog_upload_bets;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class OfflineUploadTest extends SellerTestBase {

    @Before
    public void noNotice() {
        // dialog_notification.dialog is static; clearing it keeps a notice left by an earlier test
        // from meeting a later test's wait.
        dialog_notification.dialog = null;
    }

    /** teller2 sells a 2PM ticket (1-2-3 for 10) and a 5PM one (4-5-6 for 20) offline, then logs in online again. */
    MainActivity soldOfflineThenOnline() throws Exception {
        at(0, 21);
        MainActivity main = offline();
        ticket(main, "12310");
        // The second ticket goes on the draw behind btn_draw_02, the 5PM one in the description
        // above.
        tap(main, R.id.btn_draw_02);
        ticket(main, "45620");
        // The receipt viewer of the second ticket is still open and is closed before logging out.
        dialog_ticket_viewer.myDialog.dismiss();
        logout(main);
        return seller();
    }

    @Test
    public void startShowsTheNoticeAndSendsTheOfflineReport() throws Exception {
        soldOfflineThenOnline();
        waitFor(() -> !server.store.betReports.isEmpty());
        JSONObject report = server.store.betReports.get(0);
        // The report's data.bets holds one entry for each offline bet, two in all.
        assertEquals(2, report.getJSONObject("data").getJSONArray("bets").length());
        waitFor(() -> dialog_notification.dialog != null && dialog_notification.dialog.isShowing());
        // 30.00 is the 10 of the 2PM ticket plus the 20 of the 5PM ticket.
        assertEquals("30.00", text(dialog_notification.dialog, R.id.tv_total_bets));
        dialog_notification.dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("30.00", text(dialog(), R.id.tv_totalbets));
    }

    @Test
    public void uploadStoresAcceptedDrawsDeletesThemLocallyAndKeepsRefusedOnes() throws Exception {
        MainActivity main = soldOfflineThenOnline();
        // Giving today's 5PM draw a result before the upload makes the server refuse the 20 on 5PM
        // and accept the 10 on 2PM.
        server.store.setResult(LocalDate.now(), "5PM", "999");
        openProfile(main);
        tap(main, R.id.btn_upload);
        dialog().findViewById(R.id.btn_confirm).performClick();
        confirm();
        String html = html(viewer());
        assertTrue(html.contains("Accepted: 10.00") && html.contains("Rejected: 20.00"));
        assertTrue(html.contains("REJECTED: DRAW ALREADY HAS A RESULT"));
        // Only the accepted 2PM ticket reaches the server's store, while the refused 5PM ticket
        // stays in the local offline table and the local report file is gone.
        assertEquals(1, server.store.tickets.size());
        assertEquals("2PM", server.store.tickets.get(0).getString("draw"));
        MainModule mod = new MainModule(main);
        assertEquals(1, mod.CountRecord(MainModule.globalTableOfflineTickets));
        assertEquals("5PM", mod.QuerySingleInfo("draw", MainModule.globalTableOfflineTickets));
        assertFalse(mod.isSecretFileReportExists());
    }

    @Test
    public void uploadWithoutOfflineTicketsIsNotSent() {
        MainActivity main = seller();
        new dialog_upload_bets(main).PopupUploadBets();
        // With no offline tickets stored, confirming shows a toast, and no SweetAlert opens.
        dialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("No offline bet available", toast());
        assertFalse(dialog() instanceof SweetAlertDialog);
    }

    @Test
    public void okOnAnEarlierNoticeClosesThatNotice() throws Exception {
        MainActivity main = soldOfflineThenOnline();
        waitFor(() -> dialog_notification.dialog != null && dialog_notification.dialog.isShowing());
        android.app.Dialog first = dialog_notification.dialog;
        // A second notice replaces the static field, so first keeps the older dialog; OK on it
        // must close only that one.
        new dialog_notification(main).ShowPopupNotification();
        first.findViewById(R.id.btn_ok).performClick();
        assertFalse(first.isShowing());
        assertTrue(dialog_notification.dialog.isShowing());
    }
}
