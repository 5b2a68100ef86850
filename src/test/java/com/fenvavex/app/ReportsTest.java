/*
 * Checks the Reports page and the profile's report screens against bets seeded on yesterday and
 * today, reading each screen as text and matching fixed rows and totals. Each test logs in as one
 * role (teller, coordinator or gencoor), opens a report and compares gross, commission, hits and
 * net per draw. The expected numbers imply commission rates of 10% for tellers, 12% for the
 * coordinator and 15% for the gencoor. Any change to a seeded bet or a rate means recomputing the
 * expected strings here.
 */
package com.fenvavex.app;

import static org.junit.Assert.*;

import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.fenvavex.app.Pages.Home.Home;
import com.fenvavex.app.Pages.Home.Reports;

import java.time.LocalDate;

import org.junit.Test;

public class ReportsTest extends SeededTest {
    @Test
    public void reportsPageShowsOwnAndDownlineSalesOfTodaysDraws() {
        seedDays();
        // Only this test sets a result for today's 2PM draw; the other tests expect 0.00 hits for
        // today, as the sales report test does.
        server.store.setResult(LocalDate.now(), "2PM", "321");
        MainActivity main = login("coordinator", "coord123");
        tap(main, R.id.btn_menu_reports);
        Reports reports = (Reports) page(main);
        String my = report(reports.adapterReports.getFragmentMyReport().getView(), null);
        // The coordinator takes 12% of all downline gross: at 2PM, 102.00 gives 12.24 and a net of
        // 102.00 − 150.00 − 12.24 = −60.24; the 5PM 120.00 is teller1's 50.00 plus teller2's
        // 70.00.
        has(my, TODAY + " 2PM 102.00 150.00 12.24 -60.24 " + TODAY + " 5PM 120.00 0.00 14.40 105.60");
        // The totals add the rows: −(12.24 + 14.40) = −26.64 commission and −60.24 + 105.60 =
        // 45.36 remittance.
        has(my, "COMMISSION -26.64 TOTAL HITS -150.00 TOTAL REMITTANCE 45.36");
        // Yesterday's seeded bets must not appear, since this page covers only today's draws.
        assertFalse(my, my.contains(YESTERDAY));
        tap(main, R.id.rb_downline);
        String down = report(reports.adapterReports.getFragmentDownline().getView(), null);
        // Tellers earn 10% (10.20 on 102.00), so the coordinator keeps the 2% difference on 222.00
        // gross: 26.64 − 22.20 = 4.44.
        has(down, "Tina Teller " + TODAY + " 2PM 102.00 10.20 150.00 -58.20 Tina Teller " + TODAY + " 5PM 50.00 5.00 0.00 45.00 Tony Seller", "NET COMMISSION PROFIT 4.44");
        ((ViewPager) main.findViewById(R.id.pager_game)).setCurrentItem(0);
        // Moving the pager back to its first page must also re-check the My Report radio button.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_my_report)).isChecked());
    }

    @Test
    public void sellersReportsPageHasNoDownlineTabAndOnlyItsOwnSales() {
        seedDays();
        MainActivity main = login("teller1", "teller123");
        tap(main, R.id.btn_menu_reports);
        assertFalse(shown(main, R.id.rb_downline));
        String my = report(((Reports) page(main)).adapterReports.getFragmentMyReport().getView(), null);
        // 152.00 is teller1's 102.00 at 2PM plus 50.00 at 5PM today, and 10% of it is 15.20.
        has(my, "TOTAL GROSS 152.00 COMMISSION -15.20");
    }

    @Test
    public void salesReportTotalsTheChosenDatesAndDraw() {
        seedDays();
        MainActivity main = profile("teller1", "teller123");
        tap(main, R.id.btn_sales_report);
        String today = report(main, null);
        has(today, TODAY + " 2PM 102.00 0.00 10.20 91.80 " + TODAY + " 5PM 50.00 0.00 5.00 45.00 TOTAL 152.00");
        pickDate(main, R.id.txtLedgerFrom, LocalDate.now().minusDays(1));
        // Item 2 of the draw list is expected to be 5PM, since only 5PM rows follow.
        pickDraw(main, 2);
        tap(main, R.id.txtLedgerGo);
        // Passing the earlier text makes report wait for a report that differs from it.
        String t = report(main, today);
        // Yesterday's 5PM ticket of 4.00 paid 300.00 in hits: 4.00 − 300.00 − 0.40 = −296.40, and
        // remittance is −296.40 + 45.00 = −251.40.
        has(t, "NET " + YESTERDAY + " 5PM 4.00 300.00 0.40 -296.40 " + TODAY + " 5PM 50.00 0.00 5.00 45.00 TOTAL", "COMMISSION -5.40 TOTAL HITS -300.00 TOTAL REMITTANCE -251.40");
    }

    @Test
    public void ticketHistoryListsTicketsAndOpensOneFromItsRow() throws Exception {
        seedDays();
        String trn = bet("4001", "9PM", "3-3-3:20:0").getString("transactionno");
        MainActivity main = profile("teller1", "teller123");
        tap(main, R.id.btn_ticket_history);
        String t = report(main, null);
        // The added 20.00 ticket raises teller1's gross for today from 152.00 to 172.00.
        has(t, trn + " 3D " + TODAY + " 9PM 20.00 TOTAL GROSS 172.00");
        viewTicket(main, trn);
        has(webText(viewer()), trn, "Tina Teller", "3-3-3");
    }

    @Test
    public void winningTicketsListsHitsWithTheirClaimStatus() throws Exception {
        // Setting claimed on the returned ticket marks yesterday's 2PM win, which the list must
        // then show as CLAIMED.
        seedDays().put("claimed", true);
        MainActivity main = profile("teller1", "teller123");
        tap(main, R.id.btn_winning_tickets);
        String t = fromYesterday(main);
        has(t, "3D " + YESTERDAY + " 2PM 4,500.00 CLAIMED", "3D " + YESTERDAY + " 5PM 300.00 UNCLAIMED TOTAL 4,800.00");
    }

    @Test
    public void coordinatorsWinningTicketsSumEachTellersHitsPerDraw() {
        seedDays();
        MainActivity main = profile("coordinator", "coord123");
        tap(main, R.id.btn_winning_tickets);
        String t = fromYesterday(main);
        // Rows are per teller and draw; only Tina Teller has tickets from yesterday.
        has(t, "TELLER DATE DRAW TOTAL HITS Tina Teller " + YESTERDAY + " 2PM 4,500.00 Tina Teller " + YESTERDAY + " 5PM 300.00 TOTAL 4,800.00");
    }

    @Test
    public void downlineSummaryShowsEachCoordinatorsShareOfTheGencoorsSales() {
        seedDays();
        MainActivity main = profile("gencoor", "gencoor123");
        tap(main, R.id.btn_downline_summary);
        String t = report(main, null);
        // The gencoor's 15% of 222.00 is 33.30; subtracting the coordinator's 12% share (26.64)
        // leaves 6.66, and remittance is 222.00 − 33.30 = 188.70.
        has(t, "COORDINATOR DATE DRAW GROSS SHARE HITS NET Carlos Coordinator " + TODAY + " 2PM 102.00 12.24 0.00 89.76 Carlos Coordinator " + TODAY + " 5PM 120.00 14.40 0.00 105.60",
                "GROSS COMMISSION -33.30 TOTAL HITS 0.00 TOTAL REMITTANCE 188.70 NET COMMISSION PROFIT 6.66");
    }

    @Test
    public void reportPagesOutliveARotation() {
        MainActivity main = login("coordinator", "coord123");
        tap(main, R.id.btn_menu_reports);
        main = recreate(main);
        // Each report screen opened from the profile is rotated in turn; after the last rotation
        // the activity is expected back at Home.
        for (int button : new int[]{R.id.btn_sales_report, R.id.btn_ticket_history, R.id.btn_winning_tickets, R.id.btn_downline_summary}) {
            openProfile(main);
            tap(main, button);
            main = recreate(main);
        }
        assertEquals(Home.class, page(main).getClass());
    }
}
