package com.fenvavex.app.Libraries.Others;

import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
}
