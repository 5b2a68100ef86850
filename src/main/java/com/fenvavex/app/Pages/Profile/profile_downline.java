/*
 * Shows a downline sales summary for a chosen date range and draw, rendered into a WebView by
 * sql.LoadAgentSalesReports. onCreateView wires the controls, sets both date buttons to today in
 * yyyy-MM-dd and the draw to "ALL", and runs the first report 500 ms later. The Go button runs it
 * again with whatever the buttons currently show. The date buttons double as storage: their text
 * is parsed back when a picker opens and is sent as is to the report. A readable database is
 * opened in onCreateView and closed in onDestroyView.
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

public class profile_downline extends Fragment implements BackFragment {
    MainModule mod;
    Information info;
    Context context;
    LinearLayout result;
    ProgressBar reloading;
    Button btnLedgerFrom, btnLedgerTo, btnDraw, btnGo;
    /**
     * Current draw filter, passed straight to the report query; it changes only through the draw
     * dialog, whose items are "ALL", "2PM", "5PM" and "9PM".
     */
    String draw = "ALL";
    WebView webview;
    /**
     * Shared "yyyy-MM-dd" pattern; the date button text must stay in this form because the click
     * handlers parse it back and ExecuteReport sends it unchanged.
     */
    SimpleDateFormat dateformat;

    /**
     * Opened anew on every onCreateView and closed in onDestroyView, so it is valid only while the
     * view exists.
     */
    SQLiteDatabase db;
    SQLRecords sql;


    profile  profileMain;

    public profile_downline() {
    }

    /**
     * onAttach overwrites this value with the attaching context, so both constructors end up with
     * the same context.
     */
    public profile_downline(Context mcontext) {
        context = mcontext;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile_report, container, false);

        // Page that onBackPressed navigates back to.
        profileMain = new profile(context);
        MainModule.SetupFragment(context,rootView,profileMain,"PROFILE","DOWNLINE SUMMARY",true);

        LinearLayout layout_registered = rootView.findViewById(R.id.fragment);
        layout_registered.setBackground(null);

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

        webview = rootView.findViewById(R.id.wv_result);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false); //Set to false to hide scrollbar
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);

        Date CurrentDate = new Date();
        dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String today = dateformat.format(CurrentDate.getTime());

        btnLedgerFrom.setText(today);
        btnLedgerTo.setText(today);

        btnLedgerFrom.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            Calendar mcurrentDate = Calendar.getInstance();
            // If the button text fails to parse, the stack trace is printed and mcurrentDate keeps
            // the current time, so the picker opens on today.
            try {
                mcurrentDate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerFrom.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int mYear=mcurrentDate.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so no
            // adjustment is needed.
            int mMonth=mcurrentDate.get(Calendar.MONTH);
            int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePicker = new DatePickerDialog(context, R.style.DialogTheme, (datepicker, selectedyear, selectedmonth, selectedday) -> {
                Calendar myCalendar = Calendar.getInstance();
                // selectedmonth is zero-based like Calendar.set, e.g. picking March gives 2, which
                // formats back as "-03-".
                myCalendar.set(selectedyear, selectedmonth, selectedday);
                btnLedgerFrom.setText(dateformat.format(myCalendar.getTime()));
            }, mYear, mMonth, mDay);
            mDatePicker.show();
        });

        btnLedgerTo.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            Calendar mcurrentDate = Calendar.getInstance();
            try {
                mcurrentDate.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(btnLedgerTo.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int mYear=mcurrentDate.get(Calendar.YEAR);
            int mMonth=mcurrentDate.get(Calendar.MONTH);
            int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePicker = new DatePickerDialog(context, R.style.DialogTheme, (datepicker, selectedyear, selectedmonth, selectedday) -> {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(selectedyear, selectedmonth, selectedday);
                btnLedgerTo.setText(dateformat.format(myCalendar.getTime()));
            }, mYear, mMonth, mDay);
            mDatePicker.show();
        });

        btnDraw.setText(draw);
        btnDraw.setOnClickListener(view -> {
            final  AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Select Draw");
            final String[] items = new String[]{"ALL","2PM", "5PM", "9PM"};
            alert.setItems(items, (dialog, which) -> {
                dialog.dismiss();
                // which is the index into items, e.g. tapping the third entry sets draw to "5PM".
                draw = items[which];
                btnDraw.setText(draw);
            });
            alert.show();
        });

        // The first report runs without a tap, using today's dates and "ALL", once the view has
        // had 500 ms to settle.
        new Handler().postDelayed(this::ExecuteReport, 500);

        btnGo.setOnClickListener(view -> {
            // reject double click
            MainModule.SoundFX("btn_click");
            // The button stays unclickable for 3000 ms, so taps inside that window start no second
            // report.
            btnGo.setClickable(false);
            ExecuteReport();
            new Handler().postDelayed(() -> btnGo.setClickable(true), 3000);
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the database opened in onCreateView.
        db.close();
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Navigation back to the profile page is done here directly rather than left to the
        // default back handling.
        MainModule.BackwardFragment(context,profileMain);
        return false;
    }

    /**
     * Hides the result area, shows the progress bar, and hands both views to the loader together
     * with the WebView, the current draw and the two button dates.
     */
    public void ExecuteReport(){
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.LoadAgentSalesReports(webview, info.globalIsGencoor ,false, Information.globalUserid,draw,btnLedgerFrom.getText().toString(),btnLedgerTo.getText().toString() ,result,reloading);
    }
}
