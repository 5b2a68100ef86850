package com.fenvavex.app.Libraries.Layout;

import androidx.fragment.app.Fragment;

import com.fenvavex.app.Module.Information;

/**
 * Page 1 of Reports: the current sales of the user's downline (coordinators and gencoors), in the
 * same page as FragmentMyReport.
 */
public class FragmentDownline extends FragmentMyReport {

    public FragmentDownline() {
    }

    public FragmentDownline(Fragment fragment) {
        super(fragment);
    }

    @Override
    void LoadReport(String today) {
        sql.LoadAgentSalesReports(webview, Information.globalIsGencoor, true, Information.globalUserid, "ALL", today, today, result, reloading);
    }
}
