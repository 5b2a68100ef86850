/*
 * Lists the user's winning tickets for a chosen date range and draw in a WebView, and lets the
 * page open any ticket shown. The from, to and draw buttons hold the filter as their label text,
 * and ExecuteReport reads it on each run. The first run is posted 500 ms after the view is built,
 * and later runs come from Go. A ClickJavascriptInterface is exposed to the page as "transaction",
 * and this fragment registers as that class's listener, so a tapped ticket leads to ViewTicket. A
 * readable database is held from onCreateView to onDestroyView.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Interface.interface_viewer;
import com.fenvavex.app.Libraries.Others.ClickJavascriptInterface;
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

public class profile_winning_ticket extends Fragment implements BackFragment, interface_viewer {
    Context context;
    MainModule mod;
    profile profileMain;
    SQLiteDatabase db;
    SQLRecords sql;
    SimpleDateFormat dateformat;
    Information info;
    Button btnLedgerFrom, btnLedgerTo, btnGo, btnDraw;
    /**
     * Draw filter for the winnings query. It starts as "ALL" and changes only through the draw
     * dialog's four choices.
     */
    String draw = "ALL";
    LinearLayout result;
    ProgressBar reloading;
    WebView webview;

    /**
     * Empty constructor the framework uses on recreation; context still arrives through onAttach.
     */
    public profile_winning_ticket() {
    }

    public profile_winning_ticket(Context c) {
        context = c;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces any constructor-supplied context, so dialogs and navigation always use the
        // attached host.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_report, container, false);
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain, "PROFILE", "WINNING TICKETS", true);
        rootView.findViewById(R.id.fragment).setBackground(null);

        // Paired with the close in onDestroyView; every new view opens its own handle.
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
        // The page calls this object as transaction. Routing to this fragment is done separately,
        // by the static setListener call near the end of onCreateView.
        ClickJavascriptInterface clickInterface = new ClickJavascriptInterface(context);
        webview.addJavascriptInterface(clickInterface, "transaction");
        webview.getSettings().setBuiltInZoomControls(false);
        // Wide viewport, overview mode and an initial scale of 1 let the page shrink so its whole
        // width fits on screen.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.setInitialScale(1);

        Date c = new Date();
        // Both ends default to today in yyyy-MM-dd, the format passed unchanged to
        // LoadWinningTickets.
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = dateformat.format(c.getTime());
        btnLedgerFrom.setText(formattedDate);
        btnLedgerTo.setText(formattedDate);

        btnLedgerFrom.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");

            final Calendar cal = Calendar.getInstance();
            // If the label fails to parse, the exception is printed and the picker falls back to
            // today.
            try {cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerFrom.getText().toString()));} catch (ParseException e) {e.printStackTrace();}

            DatePickerDialog dpd = new DatePickerDialog(context, R.style.DialogTheme, (view1, year, monthOfYear, dayOfMonth) -> {
                Calendar cal1 = Calendar.getInstance();
                // The picker month is zero-based like Calendar's, so the first month arrives as 0
                // and formats as 01.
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
            // which is the row index into array, so 1 selects 2PM.
            builder.setItems(array, (dialog, which) -> {
                dialog.dismiss();
                draw = array[which];
                btnDraw.setText(draw);
            });
            builder.show();
        });

        // Delayed so the first winnings load starts after onCreateView has returned.
        new Handler().postDelayed(this::ExecuteReport, 500);
        btnGo.setOnClickListener(v -> {
            MainModule.SoundFX("btn_click");
            // Disabling Go for 3000 ms keeps repeat taps from starting extra loads; the timer
            // re-enables it whatever the load does.
            btnGo.setClickable(false);

            ExecuteReport();

            new Handler().postDelayed(() -> btnGo.setClickable(true), 3000);
        });

        // Registered through the class rather than clickInterface, so page clicks reach this
        // fragment by way of ClickJavascriptInterface.
        ClickJavascriptInterface.setListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

    /**
     * Shows the spinner in place of the result panel, then passes both views, the WebView, the
     * user id and the filters to LoadWinningTickets. Switching them back is not done here.
     */
    public void ExecuteReport() {
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.LoadWinningTickets(webview, Information.globalUserid, draw, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString(), result, reloading);
    }

    @Override
    public boolean onBackPressed() {
        // Goes back to the profile page created in onCreateView and returns false to the
        // back-press library.
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    /**
     * Called from the page script.
     */
    @Override
    public void ViewTicket(String userid, String gameid, String appreference, String transactionno) {
        // Each tap builds a new progress-style dialog and hands it to FetchTransactionTicket with
        // the page's four identifiers unchanged.
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        sql.FetchTransactionTicket(pDialog, false, userid, gameid, appreference, transactionno, false);
    }

    /**
     * Part of interface_viewer; this page takes no action when asked to cancel a ticket or view an
     * account.
     */
    @Override
    public void CancelTicket(String referenceno) {}

    @Override
    public void ViewAccount(String accountid) {}

    @Override
    public int getBackPriority() {
        return 0;
    }
}
