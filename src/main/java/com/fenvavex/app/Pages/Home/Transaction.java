/*
 * Shows today's transactions, or the offline bets when MainModule.globalOfflineMode is set, as
 * HTML in a web view that SQLRecords.LoadCurrentTransaction fills. The page calls back through a
 * ClickJavascriptInterface exposed as "transaction", whose listener is set to this fragment, so
 * those calls reach ViewTicket and CancelTicket. Clearing all offline bets and cancelling one
 * ticket both delete rows from the offline tickets and bets tables through the database opened in
 * onCreateView, then reload the list. Each load first hides the result area and shows the progress
 * spinner.
 */
package com.fenvavex.app.Pages.Home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Interface.interface_viewer;
import com.fenvavex.app.Libraries.Others.ClickJavascriptInterface;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.Receipts;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Profile.profile;
import com.fenvavex.app.R;

import es.dmoral.toasty.Toasty;

public class Transaction extends Fragment implements interface_viewer {

    View rootView;
    RelativeLayout mainView;
    LinearLayout result, btn_profile;
    WebView webview;
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    Context context;
    ProgressBar reloading;
    MainModule mod;
    TextView clear_offline, page_title;
    Information info;
    SQLRecords sql;
    Receipts receipts;

    public Transaction() {
    }

    public Transaction(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
        setHasOptionsMenu(true);
        mainView = rootView.findViewById(R.id.mainView);
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        mod = new MainModule(context);
        info = new Information(context);
        sql = new SQLRecords(context);
        receipts = new Receipts(context);

        btn_profile = rootView.findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(view -> {
            btn_profile.setClickable(false);
            Fragment fragment;
            fragment = new profile(context);
            MainModule.BackwardFragment(context, fragment);

            new Handler().postDelayed(() -> btn_profile.setClickable(true), 1000);
        });

        result = rootView.findViewById(R.id.result);

        reloading = rootView.findViewById(R.id.reloading);
        reloading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorSmokeWhite), PorterDuff.Mode.MULTIPLY);

        clear_offline = rootView.findViewById(R.id.clear_offline);
        page_title = rootView.findViewById(R.id.page_title);

        // In offline mode the clear button is visible and the title's layout weight drops to 65;
        // otherwise the button is gone and the title takes weight 100.
        if (MainModule.globalOfflineMode) {
            clear_offline.setVisibility(View.VISIBLE);
            page_title.setText("Offline Bets");
            ((LinearLayout.LayoutParams) page_title.getLayoutParams()).weight = 65;
        } else {
            clear_offline.setVisibility(View.GONE);
            page_title.setText("Today's Transaction");
            ((LinearLayout.LayoutParams) page_title.getLayoutParams()).weight = 100;
        }
        clear_offline.setOnClickListener(view -> {
            MainModule.SoundFX("btn_click");
            // Only the offline bets table is counted: when it has zero rows nothing is deleted,
            // and an error toast is shown instead of the confirmation.
            if (mod.CountRecord(MainModule.globalTableOfflineBets) == 0) {
                MainModule.SoundFX("error_confirm");
                Toasty.error(context, "No ticket available to clear!", Toast.LENGTH_SHORT, true).show();
            } else {
                SweetAlertDialog pd = mod.ShowConfirmationDialog("WARNING", "Are you sure you want to delete all bets forever?", "Confirm");
                pd.setConfirmClickListener(sDialog -> {
                    MainModule.SoundFX("popup_push");
                    sDialog.dismissWithAnimation();
                    // Tickets are deleted before bets, then ExecuteReport reloads the now empty
                    // list.
                    db.execSQL("DELETE FROM " + MainModule.globalTableOfflineTickets );
                    db.execSQL("DELETE FROM " + MainModule.globalTableOfflineBets );
                    ExecuteReport();
                });
                pd.setCancelButton("Cancel", sweetAlertDialog -> {
                    MainModule.SoundFX("popup_push");
                    sweetAlertDialog.dismissWithAnimation();
                });
                pd.show();
            }
        });

        webview = rootView.findViewById(R.id.wv_result);
        // Software rendering and a transparent background draw the page over the fragment's own
        // background.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false);
        // JavaScript must be on for the page to call into the "transaction" interface registered
        // below.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        ClickJavascriptInterface cls = new ClickJavascriptInterface(context);
        webview.addJavascriptInterface(cls, "transaction");
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // An initial scale of 1 together with the wide viewport and overview mode loads the page
        // zoomed out to fit its full width.
        webview.setInitialScale(1);
        // Registered through a static call on the class, which routes the interface's callbacks to
        // this fragment.
        ClickJavascriptInterface.setListener(this);

        new Handler().postDelayed(this::ExecuteReport, 500);

        return rootView;
    }

    public void ExecuteReport() {
        // Hides the previous result and shows the spinner before the load, and passes both views
        // to LoadCurrentTransaction along with the web view and the current user id.
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.LoadCurrentTransaction(webview, Information.globalUserid, result, reloading);
    }

    @Override
    public void ViewTicket(String userid, String gameid, String appreference, String transactionno) {
        // Offline mode asks Receipts for the ticket by transaction number alone; online lookups
        // send user, game, app reference and transaction number with a new progress dialog.
        if (MainModule.globalOfflineMode) {
            receipts.FetchOfflineTicket(transactionno, true);
        } else {
            SweetAlertDialog pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            sql.FetchTransactionTicket(pd, true, userid, gameid, appreference, transactionno, true);
        }
    }

    @Override
    public void CancelTicket(String Reference) {
        SweetAlertDialog pd = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Cancel Ticket #" + Reference + "?", "Confirm");
        pd.setConfirmClickListener(sDialog -> {
            MainModule.SoundFX("popup_push");
            sDialog.dismissWithAnimation();

            // The reference is bound as a parameter, so its text is not spliced into the SQL; for
            // Reference "A123", every row whose referenceno is "A123" is removed from both tables.
            db.execSQL("DELETE FROM " + MainModule.globalTableOfflineTickets + " where referenceno=?", new Object[]{Reference});
            db.execSQL("DELETE FROM " + MainModule.globalTableOfflineBets + " where referenceno=?", new Object[]{Reference});

            // The reload is posted to the main looper's queue, so it runs after this click handler
            // returns, and the success toast below is shown before the posted reload runs.
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(() -> {
                    result.setVisibility(View.GONE);
                    reloading.setVisibility(View.VISIBLE);
                    sql.LoadCurrentTransaction(webview, Information.globalUserid, result, reloading);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toasty.success(context, "Ticket " + Reference + " successfully cancelled!", Toast.LENGTH_SHORT, true).show();
        });
        pd.setCancelButton("Cancel", sweetAlertDialog -> {
            MainModule.SoundFX("popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        pd.show();
    }

    @Override
    public void ViewAccount(String accountid) {

    }
}
