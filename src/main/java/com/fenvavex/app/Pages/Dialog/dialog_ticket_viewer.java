/*
 * Shows HTML in a WebView inside a title-less popup, with a close button and an optional reprint
 * button. The reprint button sends a separate content string to the EscPos printer.
 */
package com.fenvavex.app.Pages.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvavex.app.Libraries.Others.MyWebViewClient;
import com.fenvavex.app.Libraries.Printer.EscPos;
import com.fenvavex.app.Module.Information;
import com.fenvavex.app.Module.MainModule;
import com.fenvavex.app.R;

public class dialog_ticket_viewer {
    public dialog_ticket_viewer(Context context) {
        this.context = context;
    }

    Context context;
    /**
     * Static and overwritten by each PopupWebclient call, so it refers to the most recently opened
     * viewer.
     */
    public static Dialog myDialog;

    LinearLayout popup;
    Button btn_close, btn_reprint;
    WebView webview;
    SwipeRefreshLayout pullRefresh;
    MainModule mod;

    /**
     * html is what is displayed, while content is what reprint prints. An l_height of 0 means
     * globalScreenHeight minus 300.
     */
    public void PopupWebclient(String title, String html, String content, Boolean enable_reprint, String reprint_text, int l_height) {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_ticket_viewer);
        myDialog.setCanceledOnTouchOutside(false);

        btn_reprint = myDialog.findViewById(R.id.btn_reprint);
        btn_close = myDialog.findViewById(R.id.btn_close);
        popup = myDialog.findViewById(R.id.PopupForm);
        mod = new MainModule(context);

        btn_reprint.setText(reprint_text);
        // The button shows only when both enable_reprint and printing are enabled. The Boolean
        // argument is unboxed, so it must not be null.
        btn_reprint.setVisibility(enable_reprint && Information.globalEnablePrinting ? View.VISIBLE : View.GONE);
        btn_reprint.setOnClickListener(v->{
            MainModule.SoundFX("popup_push");
            new EscPos(context).PrintTicket(content);
        });

        // Captured locally so this close button dismisses its own dialog even after a later call
        // replaces myDialog.
        Dialog shown = myDialog;
        btn_close.setOnClickListener(v -> {
            MainModule.SoundFX("popup_push");
            shown.dismiss();
        });

        //Swipe refresh layout
        pullRefresh = myDialog.findViewById(R.id.pullToRefresh);
        pullRefresh.setRefreshing(false);
        pullRefresh.setEnabled(false);

        //Webview
        webview = myDialog.findViewById(R.id.webview);
        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setDomStorageEnabled(true);
        // The html argument is loaded as markup, not fetched as an address. With a null base
        // URL, relative links inside it do not resolve against any site.
        webview.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);

        //Scaling and Zoom Function
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Scale 0 leaves the WebView's default, which with wide viewport and overview mode fits
        // the page to the width.
        webview.setInitialScale(0);

        //Show Popup
        mod.PopupSizeConfig(myDialog, popup, l_height==0?MainModule.globalScreenHeight-300:l_height);
        mod.layout_dialog_control(myDialog, popup, title, l_height, true);

        myDialog.show();
    }


}
