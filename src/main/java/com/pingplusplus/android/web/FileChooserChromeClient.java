/*
 * Chrome client for the payment web view. It hands the page's file-picker requests to the owning
 * WebPayment. When the page closes its window, it destroys the view and triggers the activity's
 * back navigation.
 */
package com.pingplusplus.android.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.WebChromeClientBase;
import com.pingplusplus.android.WebViewEx;

class FileChooserChromeClient extends WebChromeClientBase {
    final WebPayment payment;

    FileChooserChromeClient(WebPayment webPayment, WebViewEx webView) {
        super(webView);
        payment = webPayment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        payment.openFileChooser(filePathCallback);
        // Returning true claims the request, so WebPayment's stored callback must answer it later.
        return true;
    }

    @Override
    public void onCloseWindow(WebView view) {
        super.onCloseWindow(view);
        view.destroy();
        payment.activity.onBackPressed();
    }
}
