/*
 * Opens a dialog that shows a sales report for a date range in a WebView. Both date buttons start
 * at today's date in yyyy-MM-dd, and each opens a DatePickerDialog seeded from its current text,
 * then writes the picked date back in the same format. The button texts are the only date state.
 * The first load runs 500 ms after setup, and each Go tap hides result, shows reloading and passes
 * both dates with the WebView and those views to SQLRecords.LoadAdminSalesReport.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class dialog_web_report {

    Dialog myDialog;

    LinearLayout result;
    ProgressBar reloading;
    Button btnGo;

    SwipeRefreshLayout pullRefresh;

    MainModule mod;

    LinearLayout popup;
    WebView webview;

    SQLRecords sql;

    Context context;

    Button btn_exit;

    Button btnLedgerFrom, btnLedgerTo;
    /**
     * Formats the initial date and every picked date, while parsing uses a separate
     * SimpleDateFormat with the same pattern, so the button text always round-trips.
     */
    SimpleDateFormat dateformat;

    public dialog_web_report(Context context) {
        this.context = context;
    }

    public void PopupWebReport(String title, String filename) {
        myDialog = new Dialog(context, R.style.DialogTheme);
        myDialog.setContentView(R.layout.dialog_web_report);
        myDialog.setCanceledOnTouchOutside(false);

        popup = myDialog.findViewById(R.id.PopupForm);

        mod = new MainModule(context);
        sql = new SQLRecords(context);

        btn_exit = myDialog.findViewById(R.id.btn_exit);

        pullRefresh = myDialog.findViewById(R.id.pullToRefresh);
        // Pull-to-refresh is off, so the report reloads only through the initial load or Go.
        pullRefresh.setEnabled(false);

        result = myDialog.findViewById(R.id.result);
        reloading = myDialog.findViewById(R.id.reloading);

        btnLedgerFrom = myDialog.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo = myDialog.findViewById(R.id.txtLedgerTo);
        btnGo = myDialog.findViewById(R.id.txtLedgerGo);

        webview = myDialog.findViewById(R.id.wv_result);

        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Together with the wide viewport and overview mode, a scale of 1 lets the page start
        // zoomed out to fit the view's width.
        webview.setInitialScale(1);

        Date date = new Date();
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateformat.format(date.getTime());

        btnLedgerFrom.setText(currentDate);
        btnLedgerTo.setText(currentDate);

        btnLedgerFrom.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");

            Calendar calendar = Calendar.getInstance();

            // If the text does not parse, calendar keeps today's date, and the picker opens on
            // today.
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = df.parse(btnLedgerFrom.getText().toString());
                calendar.setTime(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePicker = new DatePickerDialog(context, R.style.DialogTheme, (view1, year, month, dayOfMonth) -> {
                Calendar calendar1 = Calendar.getInstance();
                // The picker's month is 0-based, as Calendar.set expects, so month 2 is formatted
                // as 03.
                calendar1.set(year, month, dayOfMonth);
                btnLedgerFrom.setText(dateformat.format(calendar1.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            datePicker.show();
        });

        btnLedgerTo.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");

            Calendar calendar = Calendar.getInstance();

            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = df.parse(btnLedgerTo.getText().toString());
                calendar.setTime(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePicker = new DatePickerDialog(context, R.style.DialogTheme, (view1, year, month, dayOfMonth) -> {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(year, month, dayOfMonth);
                btnLedgerTo.setText(dateformat.format(calendar1.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            datePicker.show();
        });

        // The delay lets myDialog.show() at the end of this method run first, so the dialog is
        // already visible when the report starts loading.
        new Handler().postDelayed(() -> {
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            sql.LoadAdminSalesReport(webview, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString(), result, reloading);
        }, 500);

        btnGo.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");

            // Go is disabled for a fixed 3000 ms after each tap, whether or not the load has
            // finished, which keeps quick repeat taps from starting overlapping loads.
            btnGo.setClickable(false);
            result.setVisibility(View.GONE);
            reloading.setVisibility(View.VISIBLE);
            sql.LoadAdminSalesReport(webview, btnLedgerFrom.getText().toString(), btnLedgerTo.getText().toString(), result, reloading);

            new Handler().postDelayed(() -> {
                btnGo.setClickable(true);
            }, 3000);
        });

        // Button Close Event
        btn_exit.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            myDialog.dismiss();
        });

        mod.PopupSizeConfig(myDialog, popup, 0);
        // The caller's title is shown in the dialog header, and the height comes from the
        // popup_default_height dimension.
        mod.layout_dialog_control(myDialog, popup, title, (int) context.getResources().getDimension(R.dimen.popup_default_height), true);
        myDialog.show();
    }

}
