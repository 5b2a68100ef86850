/*
 * Lists the coordinator or teller accounts under the signed-in user in a WebView, with a search
 * box and an add-account button. ExecuteReport passes the search text, the WebView, the result
 * layout and the spinner to SQLRecords.FetchAccounts. RefreshAccount reloads the page from
 * SQLRecords.GenerateAccountHtml whenever a registered dialog calls ActionRefresh. Page clicks
 * arrive through ClickJavascriptInterface as ViewAccount, which opens the user menu dialog.
 * isAgent is kept in the fragment arguments, so a fragment recreated through the empty constructor
 * still reads it in onAttach.
 */
package com.fenvavex.app.Pages.Profile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenvavex.app.Interface.interface_accounts;
import com.fenvavex.app.Interface.interface_viewer;
import com.fenvavex.app.Libraries.Others.ClickJavascriptInterface;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.Module.SQLDatabase;
import com.fenvavex.app.Module.SQLRecords;
import com.fenvavex.app.Pages.Dialog.dialog_block_account;
import com.fenvavex.app.Pages.Dialog.dialog_registration;
import com.fenvavex.app.Pages.Dialog.dialog_user_menu;
import com.fenvavex.app.R;

import net.skoumal.fragmentback.BackFragment;

public class profile_accounts extends Fragment implements BackFragment, interface_accounts, interface_viewer {

    Context context;
    SQLiteDatabase db;
    MainModule mod;
    Information info;
    SQLRecords sql;
    profile profileMain;

    View rootView;
    WebView webview;
    ProgressBar reloading;

    EditText tv_search;
    Button btn_search,btn_add_account;
    LinearLayout result;
    /**
     * true lists coordinator accounts and false teller accounts; it picks the title and is passed
     * on to the registration and user menu dialogs.
     */
    boolean isAgent;

    public Handler mHandler;

    public profile_accounts(){
    }

    /**
     * Puts isAgent in the arguments because onAttach reads it back from there; requireArguments
     * throws if the fragment has no arguments at all.
     */
    public profile_accounts(Context context, boolean isAgent){
        this.context = context;
        this.isAgent = isAgent;
        Bundle args = new Bundle();
        args.putBoolean("isAgent", isAgent);
        setArguments(args);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        isAgent = requireArguments().getBoolean("isAgent");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile_accounts, container, false);
        setHasOptionsMenu(true);

        // A new profile fragment serves as the back target, both for SetupFragment's header and
        // for onBackPressed.
        profileMain = new profile(context);
        MainModule.SetupFragment(context, rootView, profileMain,"PROFILE", isAgent ? "COORDINATOR ACCOUNTS" :"TELLER ACCOUNTS", true);
        mHandler = new Handler();

        try{
            db = (new SQLDatabase.FeedReaderDbHelper(context)).getReadableDatabase();
            sql = new SQLRecords(context);
            info = new Information(context);
            mod = new MainModule(context);

            LinearLayout fragment = rootView.findViewById(R.id.fragment);
            fragment.setBackground(null);

            tv_search = rootView.findViewById(R.id.tv_search);

            btn_search = rootView.findViewById(R.id.btn_search);
            btn_search.setOnClickListener(view -> {
                MainModule.SoundFX("btn_click");
                ExecuteReport();
            });

            btn_add_account = rootView.findViewById(R.id.btn_add_account);
            btn_add_account.setOnClickListener(view -> {
                MainModule.SoundFX("btn_click");
                new dialog_registration(context, isAgent, "add", "").PopupRegistration();
            });

            result = rootView.findViewById(R.id.result);
            reloading = rootView.findViewById(R.id.reloading);
            reloading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorSmokeWhite), PorterDuff.Mode.MULTIPLY);

            webview = rootView.findViewById(R.id.wv_result);
            // Software layer plus a transparent background colour lets the fragment background
            // show through the page.
            webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            webview.setBackgroundColor(Color.TRANSPARENT);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webview.setVerticalScrollBarEnabled(false);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);

            ClickJavascriptInterface jsInterface  = new ClickJavascriptInterface(context);
            // Page scripts reach this object under the global name account.
            webview.addJavascriptInterface(jsInterface, "account");

            webview.getSettings().setBuiltInZoomControls(false);
            webview.getSettings().setUseWideViewPort(true); //Basic Needed stuff to load the page properly.
            webview.getSettings().setLoadWithOverviewMode(true); //Basic Needed stuff to load the page properly.
            // Together with wide viewport and overview mode, the minimal initial scale lets the
            // page shrink to the width of the view.
            webview.setInitialScale(1);

            // Each dialog and the JS interface holds one static listener, so their refresh and
            // view-account callbacks reach the fragment that registered last.
            dialog_user_menu.setListener(this);
            dialog_block_account.setListener(this);
            dialog_registration.setListener(this);

            ClickJavascriptInterface.setListener(this);

            // The first load runs 500 ms after the view is created, not inline.
            new Handler().postDelayed(profile_accounts.this::ExecuteReport, 500);
        }catch (Exception ignore){}

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

    /**
     * Hides the result and shows the spinner before fetching; an empty search box passes an empty
     * string as the filter.
     */
    public void ExecuteReport() {
        result.setVisibility(View.GONE);
        reloading.setVisibility(View.VISIBLE);
        sql.FetchAccounts(webview, Information.globalUserid, tv_search.getText().toString(), result, reloading);
    }

    public void RefreshAccount(){
        String html = sql.GenerateAccountHtml();
        // A null base URL gives the generated page no origin against which to resolve relative
        // links.
        webview.loadDataWithBaseURL(null, html,"text/html", "utf-8", null);
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        MainModule.BackwardFragment(context, profileMain);
        return false;
    }

    @Override
    public void ActionRefresh() {
        RefreshAccount();
    }

    @Override
    public void ViewAccount(String userid) {
        SweetAlertDialog pd  = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        MainModule.ProcessDialog(pd, "Please wait while processing your request");
        // The progress dialog appears first; after 500 ms a user menu dialog for this userid is
        // built with it and shown.
        new Handler().postDelayed(() -> {
            dialog_user_menu popup = new dialog_user_menu(pd, context, isAgent, userid);
            popup.ShowAccountOption();
        }, 500);
    }

    @Override
    public void CancelTicket(String referenceno) {

    }

    @Override
    public void UpdateName(String name) {

    }

    @Override
    public void ViewTicket(String userid, String gameid, String appreference, String transactionno) {

    }

}
