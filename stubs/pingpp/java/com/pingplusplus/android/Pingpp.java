// Stand-in for the Ping++ Android SDK's Pingpp entry point: a billing service, so it always
// answers unpaid. createPayment starts no payment; it hands the activity, on the main thread, the
// result of a channel whose app is not installed: onActivityResult(REQUEST_CODE_PAYMENT,
// RESULT_OK, data) with pay_result "invalid", an error_msg and an extra_msg.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Pingpp {
    /** The request code the payment result comes back with. */
    public static final int REQUEST_CODE_PAYMENT = 0x2F01;

    /**
     * @param activity      receives the result in onActivityResult
     * @param charge        the charge object (JSON) from the app's server; its "channel" names the
     *                      payment app
     * @param qwalletScheme the app's QQ Wallet callback scheme (unused: nothing is paid)
     */
    public static void createPayment(final Activity activity, String charge, String qwalletScheme) {
        String channel = "";
        try {
            channel = new JSONObject(charge).optString("channel");
        } catch (JSONException e) {
            // No channel to name in the message.
        }
        final Intent data = new Intent();
        data.putExtra("pay_result", "invalid");
        data.putExtra("error_msg", "app_not_installed");
        data.putExtra("extra_msg", "未安装支付渠道 " + channel + " 的客户端，未发起支付");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, data);
            }
        });
    }

    // onActivityResult is protected in Activity; the real SDK reaches it by returning from its own
    // payment activity, which the stand-in does not have.
    private static void deliver(Activity activity, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
