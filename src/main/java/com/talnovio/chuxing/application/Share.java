/*
 * Shares a titled link with a summary and thumbnail to QQ, Qzone, WeChat chat or WeChat Moments
 * through the Tencent and WeChat SDKs, or first lets the user pick one of these in a ShareDialog.
 * Each public share call stores its content in the m-prefixed fields and posts an EnumPublic
 * ordinal to the handler, whose dispatch then builds the platform request from those fields, so
 * every call overwrites that shared state. The WeChat paths load the thumbnail first and post only
 * once it arrives. Overloads taking an activity id look the entry up in the app's activity list,
 * fill the {u}, {o} and {t} placeholders from the user id, orderId and tripId, and delegate. A
 * completed QQ or Qzone share is reported back with that id.
 */
package com.talnovio.chuxing.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.ShareDialog;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetGetConfig.DataActivities;
import com.talnovio.chuxing.network.NetShare;
import com.talnovio.chuxing.other.Config;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tools.image.LoadImage;
import com.tools.typefilter.Md5Encoder;

import java.util.ArrayList;

/**
 * 分享
 */
public class Share {

    private static final String TAG = Share.class.getName();

    /**
     * Host activity used for dialogs and toasts, and passed to both SDKs as the caller; the
     * application context is taken from it.
     */
    private final Activity activity;

    /**
     * Stays null if creation in the constructor threw; each send checks for null and then does
     * nothing.
     */
    private Tencent mTencent;

    private App app;

    /**
     * Same null rule as mTencent.
     */
    private IWXAPI wxApi;

    /**
     * Progress dialog shown while a WeChat thumbnail loads; while it is non-null, further WeChat
     * and Moments shares are refused, so it also acts as an in-progress flag that the load
     * callback clears.
     */
    private ProgressDialog dialog = null;

    /**
     * Optional value substituted for {o} in activity URLs; when null the placeholder is left in
     * the URL unchanged. tripId below plays the same role for {t}.
     */
    private String orderId = null;

    private String tripId = null;

    /**
     * Both SDK instances are built from app ids in Config with the application context; any
     * exception is only logged, leaving the failed instance, and any not yet created, null.
     */
    public Share(Activity activity) {
        this.activity = activity;
        // The cast requires the application class to be App, which supplies user_id and the
        // activity list.
        app = (App) activity.getApplicationContext();
        try {
            mTencent = Tencent.createInstance(Config.get().getOpenAppId(), app);
            wxApi = WXAPIFactory.createWXAPI(app, Config.get().getWeChatAppId(), true);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Pending share content, written by each share call and read when the handler dispatches, so a
     * second call before dispatch replaces the first.
     */
    private String mTitle;

    private String mSummary;

    private String mTarget;

    /**
     * Qzone uses the whole array; the other platforms read only element 0.
     */
    private String[] mImageUrl;

    /**
     * Id of the last activity matched by getActivity, handed to the QQ listener so a completed
     * share can be reported. It is never cleared, so a direct share after an earlier lookup
     * reports that earlier id.
     */
    private String activityId;

    /**
     * Routes each posted ordinal to the matching builder method; posting instead of calling
     * directly defers the SDK call to a later turn of the message loop of the thread that created
     * this object.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Default handling runs first; ordinals matching none of the five constants are then
            // ignored.
            super.dispatchMessage(msg);
            if (EnumPublic.ShareWechatSuccess.ordinal() == msg.what) {
                shareWechatSuccess();
            } else if (EnumPublic.ShareFriendSuccess.ordinal() == msg.what) {
                shareFriendSuccess();
            } else if (EnumPublic.ShareQQSuccess.ordinal() == msg.what) {
                shareQQSuccess();
            } else if (EnumPublic.ShareQzoneSuccess.ordinal() == msg.what) {
                shareQzoneSuccess();
            } else if (EnumPublic.ShareDialogSuccess.ordinal() == msg.what) {
                shareDialogSuccess();
            }
        }
    };

    /**
     * 分享到QQ
     *
     * @param title    标题
     * @param summary  摘要
     * @param target   目标Url
     * @param imageUrl 缩略图Url
     */
    public boolean shareToQQ(String title, String summary, String target, String imageUrl, boolean isDirect) {
        // All four strings must be non-null, or nothing is stored or posted and false is returned;
        // true means only that the QQ request was queued.
        if (title != null && summary != null && target != null && imageUrl != null) {
            mTitle = title;
            mSummary = summary;
            mTarget = target;
            // Wrapped in a one-element array so the shared mImageUrl field serves both the
            // single-image paths and Qzone.
            mImageUrl = new String[1];
            mImageUrl[0] = imageUrl;
            handler.sendEmptyMessage(EnumPublic.ShareQQSuccess.ordinal());
        } else {
            return false;
        }
        return true;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * Looks up the activity, fills placeholders in its share and icon URLs and shares to QQ; false
     * if the id is unknown or either URL is null. For example, with user_id 42, tripId 7 and
     * orderId null, x?u={u}&o={o}&t={t} becomes x?u=42&o={o}&t=7, since String.replace swaps every
     * occurrence literally.
     */
    public boolean shareToQQ(String activitId) {
        boolean ok = false;
        DataActivities data = getActivity(activitId);
        if (data != null) {
            String targetUrl = data.share_url.get();
            if (targetUrl != null) {
                targetUrl = targetUrl.replace("{u}", app.user_id.get());
                if (orderId != null) {
                    targetUrl = targetUrl.replace("{o}", orderId);
                }
                if (tripId != null) {
                    targetUrl = targetUrl.replace("{t}", tripId);
                }
                String iconUrl = data.icon_url.get();
                if (iconUrl != null) {
                    iconUrl = iconUrl.replace("{u}", app.user_id.get());
                    if (orderId != null) {
                        iconUrl = iconUrl.replace("{o}", orderId);
                    }
                    if (tripId != null) {
                        iconUrl = iconUrl.replace("{t}", tripId);
                    }
                    // Title and content pass through unchecked, so a null in either makes the
                    // inner call return false.
                    ok = shareToQQ(data.title.get(), data.content.get(), targetUrl, iconUrl, false);
                }
            }
        }
        return ok;
    }

    /**
     * Builds the QQ bundle from the pending fields, with the app name from resources. The listener
     * captures activityId as it stands at dispatch time.
     */
    protected void shareQQSuccess() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mTitle);
        params.putString("summary", mSummary);
        params.putString("targetUrl", mTarget);
        params.putString("imageUrl", mImageUrl[0]);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("cflag", 2);
        if (mTencent != null) {
            mTencent.shareToQQ(activity, params, new QQIUiListener(activityId));
        }
    }

    /**
     * 分享到QQ空间
     *
     * @param title      标题
     * @param summary    摘要
     * @param target     目标Url
     * @param imageUrlAy 缩略图UrlAy
     */
    public boolean shareToQzone(String title, String summary, String target, boolean isDirect, String... imageUrlAy) {
        // Same null rule as shareToQQ; the varargs array itself is stored, so every URL given goes
        // to Qzone.
        if (title != null && summary != null && target != null && imageUrlAy != null) {
            mTitle = title;
            mSummary = summary;
            mTarget = target;
            mImageUrl = imageUrlAy;
            handler.sendEmptyMessage(EnumPublic.ShareQzoneSuccess.ordinal());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same lookup, substitution and false cases as shareToQQ(String), sharing the single icon URL
     * as a one-element image list.
     */
    public boolean shareToQzone(String activitId) {
        boolean ok = false;
        DataActivities data = getActivity(activitId);
        if (data != null) {
            String targetUrl = data.share_url.get();
            if (targetUrl != null) {
                targetUrl = targetUrl.replace("{u}", app.user_id.get());
                if (orderId != null) {
                    targetUrl = targetUrl.replace("{o}", orderId);
                }
                if (tripId != null) {
                    targetUrl = targetUrl.replace("{t}", tripId);
                }
                String iconUrl = data.icon_url.get();
                if (iconUrl != null) {
                    iconUrl = iconUrl.replace("{u}", app.user_id.get());
                    if (orderId != null) {
                        iconUrl = iconUrl.replace("{o}", orderId);
                    }
                    if (tripId != null) {
                        iconUrl = iconUrl.replace("{t}", tripId);
                    }
                    ok = shareToQzone(data.title.get(), data.content.get(), targetUrl, false, iconUrl);
                }
            }
        }
        return ok;
    }

    protected void shareQzoneSuccess() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mTitle);
        params.putString("summary", mSummary);
        params.putString("targetUrl", mTarget);
        // Copied into an ArrayList because the Qzone images go into the bundle as a string list.
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (String url : mImageUrl) {
            imageUrls.add(url);
        }
        params.putStringArrayList("imageUrl", imageUrls);
        if (mTencent != null) {
            mTencent.shareToQzone(activity, params, new QQIUiListener(activityId));
        }
    }

    /**
     * 分享到微信
     *
     * @param title    标题
     * @param summary  摘要
     * @param target   目标Url
     * @param imageUrl 缩略图Url
     */
    public boolean shareToWeChat(String title, String summary, String target, String imageUrl, boolean isDirect) {
        // Besides the null checks, refuses while a thumbnail load is pending (dialog non-null).
        // True means the load was started, not that anything was sent.
        if (title != null && summary != null && target != null && imageUrl != null && dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.show();
            mTitle = title;
            mSummary = summary;
            mTarget = target;
            mImageUrl = new String[1];
            mImageUrl[0] = imageUrl;
            // The send is posted from the load callback because shareWechatSuccess needs the
            // decoded bitmap, not the URL.
            LoadImage.get().load(imageUrl, new LoadImage.LoadingListener<Object>(null) {

                @Override
                protected void onLoadingFinish(String url, Drawable drawable, Object key) {
                    // On a failed load nothing is posted and the share is dropped, but the dialog
                    // is still dismissed so later shares are accepted again.
                    if (drawable != null) {
                        // The cast requires the loader to deliver a BitmapDrawable.
                        wechatBitmap = ((BitmapDrawable) drawable).getBitmap();
                        handler.sendEmptyMessage(EnumPublic.ShareWechatSuccess.ordinal());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * Thumbnail from the latest WeChat or Moments load, read by both send methods.
     */
    private Bitmap wechatBitmap;

    /**
     * Activity-id variant for WeChat chat, with the same lookup, substitution and false cases as
     * shareToQQ(String).
     */
    public boolean shareToWeChat(String activitId) {
        boolean ok = false;
        DataActivities data = getActivity(activitId);
        if (data != null) {
            String targetUrl = data.share_url.get();
            if (targetUrl != null) {
                targetUrl = targetUrl.replace("{u}", app.user_id.get());
                if (orderId != null) {
                    targetUrl = targetUrl.replace("{o}", orderId);
                }
                if (tripId != null) {
                    targetUrl = targetUrl.replace("{t}", tripId);
                }
                String iconUrl = data.icon_url.get();
                if (iconUrl != null) {
                    iconUrl = iconUrl.replace("{u}", app.user_id.get());
                    if (orderId != null) {
                        iconUrl = iconUrl.replace("{o}", orderId);
                    }
                    if (tripId != null) {
                        iconUrl = iconUrl.replace("{t}", tripId);
                    }
                    ok = shareToWeChat(data.title.get(), data.content.get(), targetUrl, iconUrl, false);
                }
            }
        }
        return ok;
    }

    /**
     * Sends a link card built from the pending fields and the loaded bitmap.
     */
    protected void shareWechatSuccess() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mTarget;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitle;
        msg.description = mSummary;
        msg.setThumbImage(wechatBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the MD5 of the package name plus the current millis, so requests
        // made in different milliseconds get distinct ids.
        req.transaction = Md5Encoder.encoder(app.getPackageName() + System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends to a chat; shareFriendSuccess differs only in using WXSceneTimeline
        // for Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (wxApi != null) {
            wxApi.sendReq(req);
        }
    }

    /**
     * 分享到朋友圈
     */
    public boolean shareToFriend(String title, String summary, String target, String imageUrl, boolean isDirect) {
        // Same guard and thumbnail loading as shareToWeChat; both use the one dialog field, so a
        // pending WeChat load also blocks a Moments share and the reverse.
        if (title != null && summary != null && target != null && imageUrl != null && dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.show();
            mTitle = title;
            mSummary = summary;
            mTarget = target;
            mImageUrl = new String[1];
            mImageUrl[0] = imageUrl;
            LoadImage.get().load(imageUrl, new LoadImage.LoadingListener<Object>(null) {

                @Override
                protected void onLoadingFinish(String url, Drawable drawable, Object key) {
                    if (drawable != null) {
                        wechatBitmap = ((BitmapDrawable) drawable).getBitmap();
                        handler.sendEmptyMessage(EnumPublic.ShareFriendSuccess.ordinal());
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        } else {
            return false;
        }
        return true;
    }

    private void shareFriendSuccess() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mTarget;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitle;
        msg.description = mSummary;
        msg.setThumbImage(wechatBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = Md5Encoder.encoder(app.getPackageName() + System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        if (wxApi != null) {
            wxApi.sendReq(req);
        }
    }

    /**
     * Activity-id variant for Moments, with the same rules as the other overloads.
     */
    public boolean shareToFriend(String activitId) {
        boolean ok = false;
        DataActivities data = getActivity(activitId);
        if (data != null) {
            String targetUrl = data.share_url.get();
            if (targetUrl != null) {
                targetUrl = targetUrl.replace("{u}", app.user_id.get());
                if (orderId != null) {
                    targetUrl = targetUrl.replace("{o}", orderId);
                }
                if (tripId != null) {
                    targetUrl = targetUrl.replace("{t}", tripId);
                }
                String iconUrl = data.icon_url.get();
                if (iconUrl != null) {
                    iconUrl = iconUrl.replace("{u}", app.user_id.get());
                    if (orderId != null) {
                        iconUrl = iconUrl.replace("{o}", orderId);
                    }
                    if (tripId != null) {
                        iconUrl = iconUrl.replace("{t}", tripId);
                    }
                    ok = shareToFriend(data.title.get(), data.content.get(), targetUrl, iconUrl, false);
                }
            }
        }
        return ok;
    }

    /**
     * Stores content and posts the dialog message; the platform is chosen later by the user.
     */
    public boolean shareDialog(String title, String summary, String target, String... imageUrlAy) {
        if (title != null && summary != null && target != null && imageUrlAy != null) {
            mTitle = title;
            mSummary = summary;
            mTarget = target;
            mImageUrl = imageUrlAy;
            handler.sendEmptyMessage(EnumPublic.ShareDialogSuccess.ordinal());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same lookup and substitution as the other activity-id overloads, written as early returns:
     * false for an unknown id or a null share or icon URL.
     */
    public boolean shareDialog(String activitId) {
        DataActivities data = getActivity(activitId);
        if (data == null) {
            return false;
        }
        String targetUrl = data.share_url.get();
        if (targetUrl == null) {
            return false;
        }
        targetUrl = targetUrl.replace("{u}", app.user_id.get());
        if (orderId != null) {
            targetUrl = targetUrl.replace("{o}", orderId);
        }
        if (tripId != null) {
            targetUrl = targetUrl.replace("{t}", tripId);
        }
        String iconUrl = data.icon_url.get();
        if (iconUrl == null) {
            return false;
        }
        iconUrl = iconUrl.replace("{u}", app.user_id.get());
        if (orderId != null) {
            iconUrl = iconUrl.replace("{o}", orderId);
        }
        if (tripId != null) {
            iconUrl = iconUrl.replace("{t}", tripId);
        }
        return shareDialog(data.title.get(), data.content.get(), targetUrl, iconUrl);
    }

    /**
     * Shows the platform picker; each choice re-enters the matching direct share method with the
     * stored fields, which writes them back into the same fields. QQ, WeChat and Moments take only
     * the first image URL, Qzone the whole array.
     */
    private void shareDialogSuccess() {
        new ShareDialog(activity) {
            @Override
            public void OnClick(Return key) {
                if (Return.QQ == key) {
                    shareToQQ(mTitle, mSummary, mTarget, mImageUrl[0], false);
                } else if (Return.QZone == key) {
                    shareToQzone(mTitle, mSummary, mTarget, false, mImageUrl);
                } else if (Return.WeChat == key) {
                    shareToWeChat(mTitle, mSummary, mTarget, mImageUrl[0], false);
                } else if (Return.Friend == key) {
                    shareToFriend(mTitle, mSummary, mTarget, mImageUrl[0], false);
                }

            }
        }.show();
    }

    /**
     * Tencent callback in which only completion acts; cancel and error do nothing. The id is
     * copied at creation because the outer activityId may change before the callback arrives.
     */
    class QQIUiListener implements IUiListener {

        String activityId;

        public QQIUiListener(String activityId) {
            this.activityId = activityId;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            // Reports the share to the server before the toast is shown.
            userShare(activityId);
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError arg0) {

        }

    }

    /**
     * Linear search of the app's activity list, returning the first entry whose id matches, or
     * null when the list is absent, empty or has no match. A match also sets activityId, so the
     * getters below change it as well.
     */
    public DataActivities getActivity(String activitId) {
        if (app.activity != null && !app.activity.activities.isEmpty()) {
            for (DataActivities dataActivities : app.activity.activities.get()) {
                if (dataActivities.id.equals(activitId)) {
                    activityId = activitId;
                    return dataActivities;
                }
            }
        }
        return null;
    }

    /**
     * Returns the activity title, or an empty string when no activity matches; getShareContent
     * follows the same rule.
     */
    public String getShareTitle(String activitId) {
        DataActivities data = getActivity(activitId);
        if (data != null) {
            return data.title.get();
        }
        return "";
    }

    public String getShareContent(String activitId) {
        DataActivities data = getActivity(activitId);
        if (data != null) {
            return data.content.get();
        }
        return "";
    }

    /**
     * Builds the share URL the same way the share overloads do, but returns an empty string where
     * they would return false.
     */
    public String getShareUrl(String activitId) {
        DataActivities data = getActivity(activitId);
        if (data != null) {
            String targetUrl = data.share_url.get();
            if (targetUrl != null) {
                targetUrl = targetUrl.replace("{u}", app.user_id.get());
                if (orderId != null) {
                    targetUrl = targetUrl.replace("{o}", orderId);
                }
                if (tripId != null) {
                    targetUrl = targetUrl.replace("{t}", tripId);
                }
                return targetUrl;
            }
        }
        return "";
    }

    /**
     * Same as getShareUrl, applied to the icon URL.
     */
    public String getShareIconUrl(String activitId) {
        DataActivities data = getActivity(activitId);
        if (data != null) {
            String iconUrl = data.icon_url.get();
            if (iconUrl != null) {
                iconUrl = iconUrl.replace("{u}", app.user_id.get());
                if (orderId != null) {
                    iconUrl = iconUrl.replace("{o}", orderId);
                }
                if (tripId != null) {
                    iconUrl = iconUrl.replace("{t}", tripId);
                }
                return iconUrl;
            }
        }
        return "";
    }

    /**
     * Sends the activity id through NetShare.Share; the response is ignored.
     */
    private void userShare(String activitId) {
        new NetShare.Share(app) {

            @Override
            protected void onReturn(HttpReturn data) {

            }

        }.send(activitId);
    }
}
