package com.fenvavex.app.Libraries.Others;

import android.util.Log;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ssl_handler {

    // TLS context with the platform's own trust store as the default for HttpsURLConnection
    public void handleSSLHandshake() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            Log.e("ssl_handler", String.valueOf(e.getMessage()));
        }
    }
}
