/*
 * Shows the top bets combination report for a category picked from a spinner. onCreateView
 * inflates the shared admin page layout, shows its top-bets row and fills the spinner from the
 * top_bets array resource. It then selects the category stored in MainModule.globalAdminTopBets
 * and sets up the WebView. Each spinner selection writes back to that static field and reloads the
 * report. Because the field is static, a new instance of this screen opens on the last category
 * chosen. A delayed call also runs the report 500 ms after creation.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

public class admin_top_bets_report extends Fragment {
    Context context;
    TextView page_title;
    LinearLayout result, layout_top_bets, btn_profile;
    ProgressBar reloading;
    WebView webview;
    ArrayAdapter<CharSequence> adapterTopBets;
    Spinner spin_top_bets;

    SQLRecords sql;
    public admin_top_bets_report() {}
    public admin_top_bets_report(Context context) {this.context = context;}
    @Override
    public void onAttach(Context context) {super.onAttach(context); this.context = context;}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_page, container, false);
        sql = new SQLRecords(context);
        {
            page_title          = view.findViewById(R.id.page_title);
            spin_top_bets       = view.findViewById(R.id.spin_top_bets);
            layout_top_bets     = view.findViewById(R.id.layout_top_bets);
            page_title.setText("Top Bets Combination");
            // The gencoor screen inflates this same layout but hides this row, so this screen must
            // make it visible.
            layout_top_bets.setVisibility(View.VISIBLE);
        }
        btn_profile             = view.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(v -> {
            // Blocking clicks for one second keeps rapid taps from pushing more than one profile
            // fragment.
            btn_profile.setClickable(false);
            MainModule.BackwardFragment(context, new profile(context));

            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        {
            adapterTopBets = ArrayAdapter.createFromResource(context, R.array.top_bets, R.layout.spinner_text_layout);
            adapterTopBets.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spin_top_bets.setAdapter(adapterTopBets);
            // getPosition looks up the stored category by text, so the saved value must match an
            // entry of the top_bets array exactly.
            spin_top_bets.setSelection(adapterTopBets.getPosition(MainModule.globalAdminTopBets));
        }

        result                  = view.findViewById(R.id.result);
        reloading               = view.findViewById(R.id.reloading);
        webview                 = view.findViewById(R.id.wv_result);
        // A software layer and a transparent background let the fragment's own background show
        // behind the page.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport, overview mode and a starting scale of 1 zoom the page out to fit its full
        // width.
        webview.setInitialScale(1);


        spin_top_bets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored globally before loading, so it also seeds the next
                // instance of this screen.
                MainModule.globalAdminTopBets = spin_top_bets.getSelectedItem().toString();
                // An empty selection text skips the request.
                if(MainModule.globalAdminTopBets.length() > 0) ExecuteReport(MainModule.globalAdminTopBets);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Unlike the listener, this first call passes the stored value without the empty-text
        // check.
        new Handler().postDelayed(() -> ExecuteReport(MainModule.globalAdminTopBets), 500);
        return view;
    }

    public void ExecuteReport(String top_bets){
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.LoadAdminTopBetsCombination(webview, result, top_bets, reloading);
    }
}
