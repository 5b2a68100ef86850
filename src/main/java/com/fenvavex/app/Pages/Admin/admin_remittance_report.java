/*
 * Shows a remittance summary for a date range that the admin picks. onCreateView builds the screen
 * from the shared admin reports layout: a profile button, WebView setup, two date buttons whose
 * labels hold the range as yyyy-MM-dd, and a Go button. Both dates start as today, a first report
 * runs 500 ms later, and each later run comes from Go. ExecuteReport reads the range straight from
 * the button labels, so those labels are the only state the date pickers and the loader share.
 */
package com.fenvavex.app.Pages.Admin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class admin_remittance_report extends Fragment {
    Context context;
    TextView page_title;
    LinearLayout result, btn_profile;
    ProgressBar reloading;
    WebView webview;
    Button btnLedgerFrom, btnLedgerTo, btnGo;
    SimpleDateFormat dateformat;

    SQLRecords sql;
    public admin_remittance_report() {}
    public admin_remittance_report(Context context) {this.context = context;}
    @Override
    public void onAttach(Context context) {super.onAttach(context); this.context = context;}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_reports, container, false);
        sql = new SQLRecords(context);
        {
            page_title          = view.findViewById(R.id.page_title);
            page_title.setText("Remittance Summary");
        }
        btn_profile             = view.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(v -> {
            // The button is unclickable for one second, so quick repeat taps open only one profile
            // fragment.
            btn_profile.setClickable(false);
            MainModule.BackwardFragment(context, new profile(context));

            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        result                  = view.findViewById(R.id.result);
        reloading               = view.findViewById(R.id.reloading);
        btnLedgerFrom           = view.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo             = view.findViewById(R.id.txtLedgerTo);
        btnGo                   = view.findViewById(R.id.txtLedgerGo);
        webview                 = view.findViewById(R.id.wv_result);
        // A software layer with a transparent background lets the fragment's own background show
        // behind the loaded page.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport, overview mode and an initial scale of 1 together let the page zoom out to
        // show its full width.
        webview.setInitialScale(1);


        Date date = new Date();
        // Every date label must keep this yyyy-MM-dd form, because the pickers parse it back with
        // the same pattern and ExecuteReport passes it on unchanged.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        btnLedgerFrom.setText(dateformat.format(date.getTime()));
        btnLedgerTo.setText(dateformat.format(date.getTime()));
        btnLedgerFrom.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");
            Calendar mcurrentDate=Calendar.getInstance();
            // Seeding the calendar from the current label opens the picker on the date already
            // shown; if parsing fails, the calendar keeps the current date.
            try {
                mcurrentDate.setTime(new SimpleDateFormat("yyyy-MM-dd")
                        .parse(btnLedgerFrom.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog mdp = new DatePickerDialog(context, R.style.DialogTheme, (datePicker, i, i1, i2) -> {
                Calendar newDate = Calendar.getInstance();
                // DatePickerDialog months are zero-based like Calendar's, so i1 goes in unchanged:
                // choosing the fifth day of the third month gives i1 = 2 and a label ending in
                // -03-05. Only the date part reaches the label, since the format drops the time.
                newDate.set(i, i1, i2);
                btnLedgerFrom.setText(dateformat.format(newDate.getTime()));
            },mcurrentDate.get(Calendar.YEAR),mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            mdp.show();
        });
        btnLedgerTo.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");
            Calendar mcurrentDate=Calendar.getInstance();
            try {
                mcurrentDate.setTime(new SimpleDateFormat("yyyy-MM-dd")
                        .parse(btnLedgerTo.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog mdp = new DatePickerDialog(context, R.style.DialogTheme, (datePicker, i, i1, i2) -> {
                Calendar newDate = Calendar.getInstance();
                newDate.set(i, i1, i2);
                btnLedgerTo.setText(dateformat.format(newDate.getTime()));
            },mcurrentDate.get(Calendar.YEAR),mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            mdp.show();
        });

        // The first report uses today for both ends of the range and runs once the view is in
        // place.
        new Handler().postDelayed(this::ExecuteReport, 500);
        btnGo.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");
            // Go stays disabled for three seconds, so taps within that window don't start another
            // request.
            btnGo.setClickable(false);
            ExecuteReport();
            new Handler().postDelayed(() -> btnGo.setClickable(true), 3000);
        });
        return view;
    }

    public void ExecuteReport(){
        // This class never reverses these two visibility changes.
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.LoadAdminRemittance(webview,
                btnLedgerFrom.getText().toString(),
                btnLedgerTo.getText().toString(),
                result, reloading);
    }
}
