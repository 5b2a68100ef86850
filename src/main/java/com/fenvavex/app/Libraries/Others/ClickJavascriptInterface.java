package com.fenvavex.app.Libraries.Others;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.fenvavex.app.Interface.interface_viewer;

public class ClickJavascriptInterface {

    // shared by every instance: the page that called setListener last receives the clicks
    static interface_viewer interfaceViewer;
    Handler handler = new Handler(Looper.getMainLooper());

    public ClickJavascriptInterface(Context context) {
    }

    public static void setListener(interface_viewer listener) {
        interfaceViewer = listener;
    }

    // page scripts run on the WebView's bridge thread, so each call is handed to the main thread
    @JavascriptInterface
    public void ViewTicket(String userid, String gameid, String appreference, String transactionno) {
        handler.post(() -> interfaceViewer.ViewTicket(userid, gameid, appreference, transactionno));
    }

    @JavascriptInterface
    public void CancelTicket(String referenceno) {
        handler.post(() -> interfaceViewer.CancelTicket(referenceno));
    }

    @JavascriptInterface
    public void ViewAccount(String accountid) {
        handler.post(() -> interfaceViewer.ViewAccount(accountid));
    }
}
