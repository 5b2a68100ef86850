package com.fenvavex.app.Libraries.Layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Page 0 of Reports: the user's own sales of the current draws.
 */
public class FragmentMyReport extends Fragment {

    SQLRecords sql;
    LinearLayout result;
    ProgressBar reloading;
    WebView webview;

    public FragmentMyReport() {
    }

    public FragmentMyReport(Fragment fragment) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_report, container, false);
        sql = new SQLRecords(getActivity());
        result = rootView.findViewById(R.id.result);
        reloading = rootView.findViewById(R.id.reloading);
        webview = rootView.findViewById(R.id.wv_result);
        return rootView;
    }

    public void ExecuteReport() {
        // Reports may ask before the pager has built this page
        if (webview == null) return;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        LoadReport(today);
    }

    void LoadReport(String today) {
        sql.LoadTellerSalesReports(webview, true, Information.globalUserid, "ALL", today, today, result, reloading);
    }
}
