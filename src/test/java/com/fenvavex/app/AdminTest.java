/*
 * Checks the admin's report pages against text known from the seeded data. Each test logs in as
 * admin, opens a report through its menu button or by creating the page or dialog directly, and
 * compares the report's visible text. Two tests recreate the activity to check that report pages
 * survive a rotation.
 */
package com.fenvavex.app;

import static org.junit.Assert.*;

import android.widget.*;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Pages.Admin.admin_gencoor_report;
import com.fenvavex.app.Pages.Dialog.dialog_web_report;

import org.junit.Test;

public class AdminTest extends SeededTest {

    /** Logs in as the admin, opens the report from its menu button and widens it to yesterday. */
    static String fromYesterday(int button) {
        MainActivity main = login("admin", "admin123");
        tap(main, button);
        // Hands the opened page to the superclass's MainActivity overload, which widens the range
        // so both seeded days appear.
        return fromYesterday(main);
    }

    @Test
    public void salesReportGivesEachDaysGrossHitsAndProfit() {
        seedDays();
        String t = fromYesterday(R.id.btn_menu_sales);
        // The totals sum the two days: gross 14.00 + 222.00 = 236.00, and profit -4,788.10 +
        // 188.70 = -4,599.40.
        has(t, YESTERDAY + " 14.00 4,800.00 -4,788.10 " + TODAY + " 222.00 0.00 188.70 TOTAL 236.00 4,800.00 -4,599.40");
    }

    @Test
    public void winningsReportGivesEachGencoorsHitsPerDraw() {
        seedDays();
        String t = fromYesterday(R.id.btn_menu_winnings);
        has(t, "Gloria Gencoor " + YESTERDAY + " 2PM 4,500.00 Gloria Gencoor " + YESTERDAY + " 5PM 300.00 TOTAL 4,800.00");
    }

    @Test
    public void remittanceReportGivesEachGencoorsNet() {
        seedDays();
        String t = fromYesterday(R.id.btn_menu_remittance);
        // Net is gross less commission less hits: 236.00 − 35.40 − 4,800.00 = −4,599.40.
        has(t, "Gloria Gencoor 236.00 35.40 4,800.00 -4,599.40 TOTAL", "TOTAL COMMISSION -35.40 TOTAL HITS -4,800.00 TOTAL REMITTANCE -4,599.40");
    }

    @Test
    public void topBetsRanksTheCurrentDrawsCombinationsUpToTheChosenCount() {
        // For i from 1 to 11 this builds 0-0-1 to 0-1-1, each with a straight of i. For example, i
        // = 11 gives 0-1-1 at 11.00, which ranks second.
        for (int i = 1; i <= 11; i++) bet("4002", "2PM", "0-" + (i / 10) + "-" + (i % 10) + ":" + i + ":0");
        // This adds 5 straight and 4 rumble to 0-0-3, giving 3 + 5 = 8.00 and a total of 12.00,
        // enough to rank first.
        bet("4001", "2PM", "0-0-3:5:4");
        bet("4001", "5PM", "9-9-9:400:0");
        // The static selection is set before login, so the page opens on TOP 10.
        MainModule.globalAdminTopBets = "TOP 10";
        MainActivity main = login("admin", "admin123");
        tap(main, R.id.btn_menu_top_bets);
        String ten = report(main, null);
        has(ten, "1 0-0-3 8.00 4.00 12.00 2 0-1-1 11.00 0.00 11.00 3 0-1-0 10.00 0.00 10.00");
        // 0-0-1 has the smallest total (1.00) and ranks eleventh, outside the top ten. 9-9-9 is
        // bet on the 5PM draw and never appears.
        assertFalse(ten, ten.contains("0-0-1") || ten.contains("9-9-9"));
        ((Spinner) main.findViewById(R.id.spin_top_bets)).setSelection(1);
        String twenty = report(main, ten);
        // Choosing the spinner's second entry writes the choice back to the static field, and the
        // reload now includes rank 11.
        assertEquals("TOP 20", MainModule.globalAdminTopBets);
        has(twenty, "11 0-0-1 1.00 0.00 1.00");
    }

    @Test
    public void gencoorAccountsPageCreatedDirectlyListsTheGencoors() {
        MainActivity main = login("admin", "admin123");
        // The page is pushed without its menu button, so it must load its report on its own.
        MainModule.ForwardFragment(main, new admin_gencoor_report(main));
        waitFor(() -> page(main).getView() != null && page(main) instanceof admin_gencoor_report);
        String t = report(main, null);
        has(t, "ID ACCOUNT NAME SHARED % STATUS 2001 Gloria Gencoor 15.00 ACTIVE");
    }

    @Test
    public void webReportDialogCreatedDirectlyShowsItsReport() {
        seedDays();
        MainActivity main = login("admin", "admin123");
        new dialog_web_report(main).PopupWebReport("Sales Report", "sales_report");
        String t = report(dialog().getWindow().getDecorView(), null);
        has(t, TODAY + " 222.00 0.00 188.70");
    }

    @Test
    public void adminReportPagesOutliveARotation() {
        MainActivity main = login("admin", "admin123");
        for (int button : new int[]{R.id.btn_menu_sales, R.id.btn_menu_top_bets, R.id.btn_menu_winnings, R.id.btn_menu_remittance}) {
            tap(main, button);
            main = recreate(main);
        }
        MainModule.ForwardFragment(main, new admin_gencoor_report(main));
        // Once the gencoor page is also pushed, the recreated activity shows Home.
        assertEquals("Home", page(recreate(main)).getClass().getSimpleName());
    }
}
