/*
 * Logs in as each role and drives the main menu of the MainActivity that opens: the seller,
 * coordinator, gen-coor and admin tests tap menu buttons through opens and then open the profile
 * page. On the profile page they check the role's commission label and which buttons that role can
 * see. opens is the check every tap shares: it waits 1.5 seconds of wall time, then expects the
 * given page class, a visible page, the tapped button no longer clickable, no error-type alert and
 * no toast. Each test does its own login and shares no activity with the others.
 */
package com.fenvavex.app;

import static org.junit.Assert.*;

import android.view.View;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Pages.Admin.*;
import com.fenvavex.app.Pages.Home.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each role's main menu opens each of its pages and the profile page, with no crash and no error shown. */
public class MenuTest extends AppTestBase {

    /** Taps the menu button, lets the page's requests come back, and checks the page is shown with no error. */
    static void opens(MainActivity main, int button, Class<? extends Fragment> cls) {
        main.findViewById(button).performClick();
        // The wait uses wall-clock nanoseconds (1_500_000_000 is 1.5 seconds) so that a page's
        // requests can answer before the checks run; the condition turns true only once that time
        // has passed.
        long start = System.nanoTime();
        waitFor(() -> System.nanoTime() - start > 1_500_000_000L);
        assertEquals(cls, page(main).getClass());
        // The menu marks the current page by making its button unclickable, so the tapped button
        // must stop taking clicks once its page shows.
        assertTrue(page(main).isVisible() && !main.findViewById(button).isClickable());
        SweetAlertDialog d = (SweetAlertDialog) dialog();
        // A dialog may still be open after the page loads; only an error-type alert fails, so no
        // dialog or any other alert type passes.
        assertTrue(d == null || d.getAlertType() != SweetAlertDialog.ERROR_TYPE);
        // The toast count covers the whole test, so a toast raised at any point since login fails
        // this check, not only one raised by this page.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void sellerOpensHomeReportsPlayTransactionTicketProfileAndBackHome() {
        MainActivity main = login("teller2", "teller123");
        assertEquals(Home.class, page(main).getClass());
        opens(main, R.id.btn_menu_reports, Reports.class);
        opens(main, R.id.btn_menu_play, Play.class);
        opens(main, R.id.btn_menu_transaction, Transaction.class);
        opens(main, R.id.btn_menu_ticket, Ticket.class);
        openProfile(main);
        assertEquals("TELLER (10%)", text(main, R.id.tv_commission));
        assertTrue(shown(main, R.id.txtEnvironment) && text(main, R.id.txtEnvironment).equals("TEST ENVIRONMENT"));
        // Pressing back on the profile page must return to Home, and Home's button must then be
        // the disabled one.
        main.onBackPressed();
        idle();
        assertEquals(Home.class, page(main).getClass());
        assertFalse(main.findViewById(R.id.btn_menu_home).isClickable());
    }

    @Test
    public void coordinatorAndGencoorOpenTheirPagesAndProfile() {
        // Each row holds the username, the password, the expected commission label and the
        // expected account number.
        for (String[] a : new String[][]{{"coordinator", "coord123", "COORDINATOR (12%)", "3001"}, {"gencoor", "gencoor123", "GEN COOR (15%)", "2001"}}) {
            MainActivity main = login(a[0], a[1]);
            opens(main, R.id.btn_menu_reports, Reports.class);
            opens(main, R.id.btn_menu_transaction, Transaction.class);
            opens(main, R.id.btn_menu_play, Play.class);
            opens(main, R.id.btn_menu_ticket, Ticket.class);
            View p = openProfile(main).getView();
            assertEquals(a[2], text(main, R.id.tv_commission));
            assertEquals("Account #: " + a[3], text(main, R.id.txtUserid));
            assertTrue(p.findViewById(R.id.txtEnvironment).isShown() && p.findViewById(R.id.iv_Profile).isShown());
            assertTrue(p.findViewById(R.id.btn_downline_summary).isShown());
            // Only gen-coor sees the agent list and only the coordinator sees the player list;
            // each assertion compares visibility with the role test.
            assertEquals(a[0].equals("gencoor"), p.findViewById(R.id.btn_agent_list).isShown());
            assertEquals(a[0].equals("coordinator"), p.findViewById(R.id.btn_player_list).isShown());
            // Logging out lets the next row's login start fresh.
            logout(main);
        }
    }

    @Test
    public void adminOpensTheFourReportsAndProfile() {
        MainActivity main = login("admin", "admin123");
        // The admin menu has no play button, so the admin's pages are the four reports plus Home.
        assertFalse(main.findViewById(R.id.btn_menu_play).isShown());
        opens(main, R.id.btn_menu_sales, admin_sales_report.class);
        opens(main, R.id.btn_menu_top_bets, admin_top_bets_report.class);
        opens(main, R.id.btn_menu_winnings, admin_winnings_report.class);
        opens(main, R.id.btn_menu_remittance, admin_remittance_report.class);
        opens(main, R.id.btn_menu_home, Home.class);
        openProfile(main);
        assertEquals("ADMINISTRATOR", text(main, R.id.tv_commission));
        // The settings button stays hidden on the admin's profile page.
        assertFalse(page(main).getView().findViewById(R.id.btn_settings).isShown());
    }
}
