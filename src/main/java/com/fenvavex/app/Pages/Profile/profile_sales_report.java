/*
 * Shows a teller's sales report for a chosen date range and draw inside a WebView. The from-date,
 * to-date and draw controls only rewrite their own button labels. ExecuteReport reads those labels
 * when it runs, so the button text is where the filter state lives. The first report is posted
 * half a second after the view is built, and later reports run from the Go button. A readable
 * database is opened with the view and closed in onDestroyView.
 */
package com.fenvavex.app.Pages.Profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.skoumal.fragmentback.BackFragment;

public class profile_sales_report extends Fragment implements BackFragment {
    Context context;
    MainModule mod;
    profile profileMain;
    SQLiteDatabase db;
    SQLRecords sql;
    SimpleDateFormat dateformat;
    Information info;
    Button btnLedgerFrom, btnLedgerTo, btnGo, btnDraw;
    /**
     * Draw filter sent with every report. It starts as "ALL" and changes only when the user picks
     * one of ALL, 2PM, 5PM or 9PM in the draw dialog.
     */
    String draw = "ALL";
    LinearLayout result;
    ProgressBar reloading;
    WebView webview;

    /**
     * Empty constructor that the framework uses when it recreates the fragment; context is still
     * filled in by onAttach before onCreateView runs.
     */
    public profile_sales_report() {
    }

    public profile_sales_report(Context c) {
        context = c;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces any context given to the constructor, so every later call in this fragment uses
        // the host it is attached to.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_report, container, false);
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "PROFILE", "SALES REPORT", true);
        rootView.findViewById(R.id.fragment).setBackground(null);

        // Opened each time the view is created and closed in onDestroyView, so each open is paired
        // with one close as the view is built and torn down.
        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        sql = new SQLRecords(context);
        mod = new MainModule(context);
        info = new Information(context);
        info.LoadAppSettings();

        result = rootView.findViewById(R.id.result);
        reloading = rootView.findViewById(R.id.reloading);
        btnLedgerFrom = rootView.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo = rootView.findViewById(R.id.txtLedgerTo);
        btnDraw = rootView.findViewById(R.id.btn_draw);
        btnGo = rootView.findViewById(R.id.txtLedgerGo);
        webview= rootView.findViewById(R.id.wv_result);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);

        Date c = new Date();
        // ExecuteReport passes this yyyy-MM-dd text straight to the query. From and To both start
        // at today, so the first report covers a single day.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = dateformat.format(c.getTime());
        btnLedgerFrom.setText(formattedDate);
        btnLedgerTo.setText(formattedDate);

        btnLedgerFrom.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");

            final Calendar cal = Calendar.getInstance();
            // Starts the picker at the date on the button. If parsing fails, the exception is only
            // printed and the calendar stays at the current date.
            try {cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerFrom.getText().toString()));} catch (ParseException e) {e.printStackTrace();}

            DatePickerDialog dpd = new DatePickerDialog(context, R.style.DialogTheme, (view1, year, monthOfYear, dayOfMonth) -> {
                Calendar cal1 = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar.set expects, so the third month
                // arrives as 2 and formats back as 03. The time of day left over from getInstance
                // is dropped by the date-only pattern.
                cal1.set(year, monthOfYear, dayOfMonth);
                btnLedgerFrom.setText(dateformat.format(cal1.getTime()));}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        });

        btnLedgerTo.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");

            final Calendar cal = Calendar.getInstance();
            try {cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerTo.getText().toString()));} catch (ParseException e) {e.printStackTrace();}

            DatePickerDialog dpd = new DatePickerDialog(context, R.style.DialogTheme, (view1, year, monthOfYear, dayOfMonth) -> {
                Calendar cal1 = Calendar.getInstance();
                cal1.set(year, monthOfYear, dayOfMonth);
                btnLedgerTo.setText(dateformat.format(cal1.getTime()));}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        });

        btnDraw.setText(draw);
        btnDraw.setOnClickListener(v -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Select Draw");

            final String[] array = new String[]{"ALL", "2PM", "5PM", "9PM"};
            // which is the tapped row's index into array; for example, 2 selects 5PM.
            builder.setItems(array, (dialog, which) -> {
                dialog.dismiss();
                draw = array[which];
                btnDraw.setText(draw);
            });
            builder.show();
        });

        // The 500 ms post runs the first report after onCreateView has returned and the views are
        // laid out, on the thread that built the view.
        new Handler().postDelayed(this::ExecuteReport, 500);
        btnGo.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");
            // Go stays unclickable for 3000 ms after each tap, so repeat taps in that window start
            // no extra report. The re-enable is posted no matter how the report turns out.
            btnGo.setClickable(false);

            ExecuteReport();

            new Handler().postDelayed(() -> btnGo.setClickable(true), 3000);
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

    /**
     * Hides the result panel and shows the spinner, then hands both views, the WebView, the user
     * id and the filters to SQLRecords. This method never switches the views back itself. Nothing
     * here checks that From falls on or before To.
     */
    public void ExecuteReport() {
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.LoadTellerSalesReports(webview, false, Information.globalUserid, draw, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString(), result, reloading);
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the profile page built in onCreateView, then hands false back to the
        // back-press library.
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
