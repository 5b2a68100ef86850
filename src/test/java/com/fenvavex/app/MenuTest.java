package com.fenvavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Pages.Admin.admin_remittance_report;
import com.fenvavex.app.Pages.Admin.admin_sales_report;
import com.fenvavex.app.Pages.Admin.admin_top_bets_report;
import com.fenvavex.app.Pages.Admin.admin_winnings_report;
import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Home.Play;
import com.fenvavex.app.Pages.Home.Reports;
import com.fenvavex.app.Pages.Home.Ticket;
import com.fenvavex.app.Pages.Home.Transaction;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each role's main menu opens each of its pages and then the profile page, with no crash and no error shown. */
public class MenuTest extends AppTestBase {

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the menu button, lets the page's requests come back, and checks what it shows. */
    static void opens(MainActivity main, int button, Class<? extends Fragment> cls) {
        main.findViewById(button).performClick();
        long start = System.nanoTime();
        waitFor(() -> System.nanoTime() - start > 1_500_000_000L);
        assertEquals(cls, page(main).getClass());
        assertTrue(page(main).isVisible());
        assertFalse(main.findViewById(button).isClickable());
        Dialog d = LoginTest.dialog();
        assertTrue(d == null || ((SweetAlertDialog) d).getAlertType() != SweetAlertDialog.ERROR_TYPE);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    static void opensProfile(MainActivity main, String role) {
        assertEquals(role, LoginTest.openProfile(main).getView().<android.widget.TextView>findViewById(R.id.tv_commission).getText().toString());
        assertTrue(page(main).isVisible());
    }

    @Test
    public void sellerOpensHomeReportsPlayTransactionTicketAndProfile() {
        MainActivity main = login("teller2", "teller123");
        assertEquals(Home.class, page(main).getClass());
        opens(main, R.id.btn_menu_reports, Reports.class);
        opens(main, R.id.btn_menu_play, Play.class);
        opens(main, R.id.btn_menu_transaction, Transaction.class);
        opens(main, R.id.btn_menu_ticket, Ticket.class);
        opens(main, R.id.btn_menu_home, Home.class);
        opensProfile(main, "TELLER (10%)");
    }

    @Test
    public void coordinatorAndGencoorOpenTheirPagesAndProfile() {
        for (String[] account : new String[][]{{"coordinator", "coord123", "COORDINATOR (12%)"}, {"gencoor", "gencoor123", "GEN COOR (15%)"}}) {
            MainActivity main = login(account[0], account[1]);
            opens(main, R.id.btn_menu_reports, Reports.class);
            opens(main, R.id.btn_menu_transaction, Transaction.class);
            opens(main, R.id.btn_menu_play, Play.class);
            opens(main, R.id.btn_menu_ticket, Ticket.class);
            opensProfile(main, account[2]);
            LoginTest.logout(main);
        }
    }

    @Test
    public void adminOpensTheFourReportsAndProfile() {
        MainActivity main = login("admin", "admin123");
        assertTrue(main.findViewById(R.id.btn_menu_home).isShown());
        assertFalse(main.findViewById(R.id.btn_menu_play).isShown());
        opens(main, R.id.btn_menu_sales, admin_sales_report.class);
        opens(main, R.id.btn_menu_top_bets, admin_top_bets_report.class);
        opens(main, R.id.btn_menu_winnings, admin_winnings_report.class);
        opens(main, R.id.btn_menu_remittance, admin_remittance_report.class);
        opens(main, R.id.btn_menu_home, Home.class);
        opensProfile(main, "ADMINISTRATOR");
    }

    @Test
    public void offlineModeOpensPlayTransactionAndProfile() throws Exception {
        server.store.clock = Clock.fixed(LocalDate.now().atTime(21, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        server.store.settings.put("enable_offline_mode", "true");
        android.app.Activity form = LoginTest.logout(login("teller2", "teller123"));
        form.findViewById(R.id.btn_offline).performClick();
        MainActivity main = nextMain(form);
        assertEquals(Play.class, page(main).getClass());
        opens(main, R.id.btn_menu_transaction, Transaction.class);
        opens(main, R.id.btn_menu_play, Play.class);
        LoginTest.openProfile(main);
        assertNotEquals(android.view.View.VISIBLE, page(main).getView().findViewById(R.id.iv_Profile).getVisibility());
        assertFalse(page(main).getView().findViewById(R.id.btn_password).isShown());
        assertTrue(page(main).getView().findViewById(R.id.btn_logout).isShown());
    }
}
