/*
 * Web-based payment that gives the shared web view a payment page client and a file-chooser chrome
 * client, then loads a URL read from the charge credential.
 */
package com.pingplusplus.android.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.pingplusplus.android.WebPaymentBase;

import org.json.JSONObject;

public class WebPayment extends WebPaymentBase {

    public WebPayment(final Activity activity, JSONObject charge) {
        super(activity, charge);
    }

    boolean firstPage = true;

    @Override
    protected void initWebView() {
        webView.setWebViewClient(new PaymentWebViewClient(this, webView));

        webView.setWebChromeClient(new FileChooserChromeClient(this, webView));
    }

    /**
     * Keeps the page's callback in filePathCallback so the activity result can answer it. It then
     * starts a system chooser for openable image content with request code 2.
     */
    void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
        filePathCallback = uploadMsg;
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, content);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        activity.startActivityForResult(chooser, 2);
    }

    @Override
    protected void loadCredential(JSONObject credential) {

        channel = credential.optString("channel");
        JSONObject cred = credential.optJSONObject("credential");

        // For qgbc_wap the channel entry is an object holding a url field; for any other channel
        // the entry itself is the URL string.
        if ("qgbc_wap".equals(channel)) {
            url = cred.optJSONObject(channel).optString("url");
        } else {
            url = cred.optString(channel);
        }

        loadUrl(url, null);
    }

}
