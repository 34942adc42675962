/*
 * Shows a campaign web page with scripts enabled and exposes this activity to the page under the
 * name app. Page scripts can read the user id, fetch the share title, text, link and icon for a
 * campaign id, start QQ, Qzone, WeChat or WeChat Moments shares through Share, or close the
 * screen. The URL comes from the url intent extra, or from the current app.activity when the extra
 * is absent, with a {u} placeholder replaced by the user id. After each page load the page's
 * javacalljs() is called and the title bar copies the page title. The return button and the back
 * key walk back through web history before closing, and activity results go to the Tencent SDK for
 * QQ sharing.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.application.Share;
import com.tencent.tauth.Tencent;

/*
    活动页面，在这里可以拉起分享
 */
public class CampaignActivity extends AppActivity implements View.OnClickListener {
    private WebView  webView;
    private TextView textTitle;
    /**
     * Share helper built with this activity; every share method below delegates to it.
     */
    private Share    share;

//----------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);

        share = new Share(this);

        textTitle = (TextView) findViewById(R.id.text_title);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);  // 支持脚本的网页
        // Each method marked @JavascriptInterface below becomes callable from page script as
        // app.name(...).
        webView.addJavascriptInterface(this, "app");

        // Remote web debugging is enabled only in debug builds on API 19 or later, where
        // setWebContentsDebuggingEnabled exists.
        if (App.APP_DBG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);  // 支持调试安卓
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page load, including reloads and history steps;
                // evaluateJavascript itself needs API 19.
                view.evaluateJavascript("javacalljs()", null);    // 调用页面的 js 方法
                textTitle.setText(view.getTitle());
            }
        });

        String url = getIntent().getStringExtra("url");
        if (null == url) {
            // With neither an extra nor a current campaign, the URL is empty.
            if (null == app.activity){ url = ""; }
            else{
                url = app.activity.url.get();
            }
        }

        // A URL ending in ?uid={u} becomes ?uid=123 for user id 123. With no user id, the {u}
        // stays in the URL.
        if (!app.user_id.isEmpty()){
            url = url.replace("{u}", app.user_id.get());
        }
        webView.loadUrl(url);
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                buttonReturn();                     break;

            case R.id.button_refresh:
                webView.reload();                   break;
        }
    }

    private void buttonReturn() {
        // Same rule as the back key: step back in page history while possible, otherwise close.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            finish();
        }
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Consumes the back key only while the page has history. Other keys, or back on the first
        // page, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result is first passed to the Tencent SDK with no listener. The check below adds
        // the extra handling that QQ sharing needs for that request code and those result codes.
        Tencent.onActivityResultData(requestCode,resultCode,data,null);

        //QQ分享需要添加此代码
        if(requestCode== 10100){
            if(resultCode== 10103 || resultCode== 10104 || resultCode== 11103){
                Tencent.handleResultData(data, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

//----------------------------------------------------------------------------------------------------------------------

    @JavascriptInterface
    public void close() {
        // Page script can close the screen by calling app.close().
        finish();
    }

    /**
     * Returns the current user id to page script, the same value substituted for {u} in the URL.
     */
    @JavascriptInterface
    public String getUserId_2(){ return app.user_id.get(); }

    /*
        获得活动的 分享标题
        activity_id         活动ID
     */
    @JavascriptInterface
    public String getShareTitle(String activity_id){ return share.getShareTitle(activity_id); }

    /*
        获得活动的 分享内容
        activity_id         活动ID
     */
    @JavascriptInterface
    public String getShareContent(String activity_id){ return share.getShareContent(activity_id); }

    /*
        获得活动的 分享URL
        activity_id         活动ID
     */
    @JavascriptInterface
    public String getShareUrl(String activity_id){ return share.getShareUrl(activity_id);  }

    /*
        获得活动的 ICON 地址
        activity_id         活动ID
     */
    @JavascriptInterface
    public String getShareIconUrl(String activity_id){ return share.getShareIconUrl(activity_id);  }

    /*
        分享到QQ
     */
    @JavascriptInterface
    public boolean shareToQQ(String title, String content, String url, String icon_url)
        { return share.shareToQQ(title, content, url, icon_url, false); }

    /**
     * Lets page script share with just a campaign id instead of the four explicit values.
     */
    @JavascriptInterface
    public boolean shareToQQ(String activity_id)
        { return share.shareToQQ(activity_id); }

    /*
        分享到QQ空间
     */
    @JavascriptInterface
    public boolean shareToQzone(String title, String content, String url, String icon_url)
        { return share.shareToQzone(title, content, url, false, icon_url); }

    @JavascriptInterface
    public boolean shareToQzone(String activity_id)
        { return share.shareToQzone(activity_id); }

    /*
        分享到微信
     */
    @JavascriptInterface
    public boolean shareToWeChat(String title, String content, String url, String icon_url)
        { return share.shareToWeChat(title, content, url, icon_url, false); }

    @JavascriptInterface
    public boolean shareToWeChat(String activity_id)
        { return share.shareToWeChat(activity_id); }

    /*
        分享到朋友圈
     */
    @JavascriptInterface
    public boolean shareToFriend(String title, String content, String url, String icon_url)
        { return share.shareToFriend(title, content, url, icon_url, false); }

    @JavascriptInterface
    public boolean shareToFriend(String activity_id)
        { return share.shareToFriend(activity_id); }

    /*
        弹出对话框分享
     */
    @JavascriptInterface
    public boolean shareDialog(String title, String content, String url, String icon_url)
        { return share.shareDialog(title, content, url, icon_url); }

    /**
     * Campaign-id variant of the share dialog. Like the other one-argument share methods, it hands
     * only the id to Share and returns Share's boolean to the page.
     */
    @JavascriptInterface
    public boolean shareDialog(String activity_id)
        { return share.shareDialog(activity_id); }

}
