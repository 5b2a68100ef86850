/*
 * Shows the gencoor account report on an admin page. onCreateView inflates the shared admin page
 * layout, hides its top-bets row, wires the profile button and sets up the WebView. It then
 * schedules ExecuteReport half a second later. ExecuteReport switches the screen to its loading
 * state and passes the WebView, the result layout and the progress bar to
 * SQLRecords.LoadAdminGencoorAccount; nothing in this class switches those two views back.
 */
package com.fenvavex.app.Pages.Admin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

public class admin_gencoor_report extends Fragment {
    Context context;
    TextView page_title;
    LinearLayout result, layout_top_bets, btn_profile;
    ProgressBar reloading;
    WebView webview;

    SQLRecords sql;
    public admin_gencoor_report() {}
    public admin_gencoor_report(Context context) {this.context = context;}
    @Override
    public void onAttach(Context context) {super.onAttach(context); this.context = context;}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_page, container, false);
        sql = new SQLRecords(context);
        {
            layout_top_bets     = view.findViewById(R.id.layout_top_bets);
            page_title          = view.findViewById(R.id.page_title);
            page_title.setText("Gencoor Accounts");
            // The top bets screen inflates this same layout and shows this row, so it has to be
            // hidden here.
            layout_top_bets.setVisibility(View.GONE);
        }
        btn_profile             = view.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(v -> {
            // The button stays disabled until the delayed re-enable one second later, so repeated
            // taps cannot push several profile fragments.
            btn_profile.setClickable(false);
            MainModule.BackwardFragment(context, new profile(context));

            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        result                  = view.findViewById(R.id.result);
        reloading               = view.findViewById(R.id.reloading);
        webview                 = view.findViewById(R.id.wv_result);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);


        // The 500 ms delay makes the first load run after onCreateView has returned, by which
        // point sql and every view field above are assigned.
        new Handler().postDelayed(this::ExecuteReport, 500);
        return view;
    }

    public void ExecuteReport(){
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.LoadAdminGencoorAccount(webview, result, reloading);
    }
}
