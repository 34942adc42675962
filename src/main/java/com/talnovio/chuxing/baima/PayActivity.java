/*
 * Shows the payment screen for the first order in the app's order list. It first prices the order
 * locally, then asks the server for a quote that may apply the cheapest discount. Alipay and
 * WeChat send a payment request on a background task and hand the server's charge to the Ping++
 * SDK, whose outcome returns through onActivityResult; balance payment calls the account-pay
 * endpoint directly. Successful paths open OrderFinishActivity with the paid amount and close this
 * screen. The pricing step writes amount and discountsId, and the payment paths later read them.
 */
package com.talnovio.chuxing.baima;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataDiscounts;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPayChannel;
import com.talnovio.chuxing.network.HttpData;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetPay;
import com.talnovio.chuxing.other.Config;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshOrder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.Pingpp;
import com.tools.http.DataParam;
import com.tools.http.HttpClient;
import com.tools.http.StringSuccess;
import com.tools.type.TypeArray;
import com.tools.type.TypeString;
import com.tools.typefilter.DoubleToString;

import java.net.URLDecoder;

public class PayActivity extends AppActivity implements View.OnClickListener {

    private static final String TAG = PayActivity.class.getName();

    /**
     * First entry of app.orderList, captured in onCreate; the status check in orderStatusChange
     * and the balance payment both use this instance.
     */
    private DataOrder order;
    private DataOrder.DataTrip trip;

    private RadioButton radioAlipay;
    private RadioButton radioWechatPay;
    private RadioButton radioOfflinePay;

    private TextView textMoney;
    private TextView textPay;
    private TextView textPeople;
    private TextView textPrice;
    private TextView textCampaign;
    private TextView textSum;

    private Button buttonPay;

    /**
     * Server discount with the lowest amount to pay, or null when the quote offers none.
     */
    private DataDiscounts discount = null;
    private String discountId = null;
    /**
     * Amount shown to the user and sent to the finish screen as "pqy_amount": first price times
     * people, then the server's original amount, then the chosen discount's amount to pay.
     */
    private Double amount = 0.0;
    /**
     * Discount id sent with every payment request; "0" is kept when no discount was found.
     */
    private String discountsId = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // A missing or empty order list closes the screen before any view is bound, so the fields
        // stay null.
        if (app.orderList == null) {
            finish();
        } else if (app.orderList.size() == 0) {
            finish();
        } else {
            order = app.orderList.get(0);
            trip = order.trip.get();

            radioAlipay = (RadioButton) findViewById(R.id.radio_alipay);
            radioWechatPay = (RadioButton) findViewById(R.id.radio_wechat_pay);
            radioOfflinePay = (RadioButton) findViewById(R.id.radio_offline_pay);

            buttonPay = (Button) findViewById(R.id.button_pay);

            textMoney = (TextView) findViewById(R.id.text_money);
            textSum = (TextView) findViewById(R.id.text_sum);
            textCampaign = (TextView) findViewById(R.id.text_campaign);
            textPay = (TextView) findViewById(R.id.text_pay);
            textPeople = (TextView) findViewById(R.id.text_people);
            textPrice = (TextView) findViewById(R.id.text_price);

            // The balance option starts hidden and only showMoneyPay can reveal it.
            radioOfflinePay.setVisibility(View.GONE);
            getOrderPrice();
        }
    }

    /**
     * Shows a local price at once, e.g. 25.5 per person for 2 people gives 51.00 in the sum, pay
     * and money fields; the server quote is requested only when app.discounts is not empty.
     */
    private void getOrderPrice() {
        Double price = order.server_price.get();
        Integer num = order.people_num.get();
        textPeople.setText(num + "人");
        textPrice.setText(DoubleToString.format(price, 2) + "元/人");
        amount = (price * num);
        textSum.setText(DoubleToString.format(amount, 2) + "元");
        textPay.setText(DoubleToString.format(amount, 2) + "元");
        textMoney.setText(DoubleToString.format(amount, 2));
        showMoneyPay();
        if (0 != app.discounts.size()) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.show();
            new NetPay.GetOrderPrice(app) {
                @Override
                public void onHttpReturn(NetPay.GetOrderPriceReturn data) {
                    if (EnumNetworkCode.Return_Success == data.code.get()) {
                        NetPay.GetOrderPriceData orderPrice = data.data.get();
                        // Amount is reset to the server's original price before any discount, so a
                        // failed discount lookup still shows the undiscounted total.
                        amount = orderPrice.amount_original.get();
                        textSum.setText(DoubleToString.format(amount, 2) + "元");
                        if (orderPrice != null) {
                            discount = findDiscount(orderPrice.discounts);
                            if (discount != null) {
                                amount = discount.amount_pay.get();
                                discountsId = discount.discount_id.get();
                            }
                        }
                        // Shows the discount as a negative difference, e.g. original 51 and
                        // discounted 41 gives -10.00; with no discount it shows 0.00.
                        textCampaign.setText(DoubleToString.format((amount - orderPrice.amount_original.get()), 2) + "元");
                        textPay.setText(DoubleToString.format(amount, 2) + "元");
                        textMoney.setText(DoubleToString.format(amount, 2));
                        // Runs again because a discounted amount may now fit within the user's
                        // balance.
                        showMoneyPay();
                    } else {
                        Toast.makeText(PayActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
                    }
                    // The progress dialog is closed on both success and error codes.
                    dialog.dismiss();
                }
            }.get(order.order_id.get());

        }
    }

    /**
     * Reveals balance payment only when a balance is known and covers the amount, e.g. balance 50
     * against 51 stays hidden; it never hides the option again.
     */
    private void showMoneyPay() {
        if (!app.userInfo.amount.isEmpty() && app.userInfo.amount.get() >= amount) {
            radioOfflinePay.setText("余额支付　" + DoubleToString.format(app.userInfo.amount.get(), 2) + "元");
            radioOfflinePay.setVisibility(View.VISIBLE);
        }
    }

    // Picks the discount with the lowest amount to pay.
    private DataDiscounts findDiscount(TypeArray<DataDiscounts> discounts) {
        // Ties keep the earlier discount, and an empty list returns null.
        DataDiscounts select = null;
        for (DataDiscounts discount : discounts.get()) {
            if (select == null || discount.amount_pay.get() < select.amount_pay.get()) {
                select = discount;
            }
        }
        return select;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;
            case R.id.text_message:
                textMessage();
                break;
            case R.id.button_pay:
                buttonPay();
                break;
        }
    }

    /**
     * Explains cash payment in an OK-only dialog; pressing OK takes no further action.
     */
    private void textMessage() {
        new SystemDialog(this, SystemDialog.Style.Ok) {
            @Override
            public void init() {
                textTitle.setText("现金支付");
                textMessage.setText("现金支付无法使用优惠券，\n请按照小计金额向车主支付现金");
            }

            @Override
            public void onClick(Return code) {

            }
        }.show();
    }

    /**
     * Re-reads the first order from the list; if no payment option is checked, nothing happens.
     */
    private void buttonPay() {
        DataOrder order = app.orderList.get(0);
        if (radioAlipay.isChecked()) {
            new PaymentTask().execute(new PaymentRequest(EnumPayChannel.Alipay, order.order_id.get(), discountsId));
        } else if (radioWechatPay.isChecked()) {
            new PaymentTask().execute(new PaymentRequest(EnumPayChannel.Wechat, order.order_id.get(), discountsId));
        } else if (radioOfflinePay.isChecked()) {
            radioOfflinePay();
        }
    }

    /**
     * Pays from the account balance with the current discount id, showing a progress dialog until
     * the reply arrives.
     */
    private void radioOfflinePay() {

        final ProgressDialog dialog = new ProgressDialog(this) {
            @Override
            protected void init() {
                text_msg.setText("支付中．．．");
            }
        };
        dialog.show();
        new NetPay.AccountPay(app) {
            @Override
            public void onHttpReturn(NetPay.OfflinePayReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    // Copies the server's new order status into the local order before leaving, so
                    // other screens holding this order see the change.
                    order.status.set(data.data.get().order_status.get());
                    Intent intent = new Intent(PayActivity.this, OrderFinishActivity.class);
                    intent.putExtra("pqy_amount", amount);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PayActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }.get(order.order_id.get(), discountsId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the Ping++ result: success opens the finish screen, fail or invalid shows the
        // SDK's error texts, and any other result only re-enables the button.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("pay_result");
                if ("success".equals(result)) {
                    Intent intent = new Intent(this, OrderFinishActivity.class);
                    intent.putExtra("pqy_amount", amount);
                    startActivity(intent);
                    finish();
                } else if ("fail".equals(result) || "invalid".equals(result)) {
                    SystemDialog dialog = new SystemDialog(this, SystemDialog.Style.Ok) {
                        @Override
                        public void onClick(Return code) {

                        }
                    };
                    dialog.setTitle(bundle.getString("error_msg"));
                    dialog.setMessage(bundle.getString("extra_msg"));
                    dialog.show();
                }
            }
            // Re-enabled for every Ping++ result, since PaymentTask left the button disabled while
            // the SDK ran.
            buttonPay.setEnabled(true);
        }
    }

    /**
     * Called with a changed order; only its id is used, and the status comes from this screen's
     * own order.
     */
    private Refresh.OnEventListener<DataOrder> refreshEvent = new Refresh.OnEventListener<DataOrder>() {
        @Override
        public boolean onEvent(DataOrder events) {
            orderStatusChange(events.order_id.get());
            return true;
        }
    };

    @Override
    protected void onPause() {
        // The listener is registered only between onResume and onPause, so no event is delivered
        // while the screen is in the background.
        RefreshOrder.get().removeOnEvent(refreshEvent);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RefreshOrder.get().addOnEvent(refreshEvent);
    }

    private void orderStatusChange(String orderId) {
        // Leaves only when the event is for this screen's order and that order is already marked
        // paid, for example after the server confirms payment.
        if (order.order_id.equals(orderId)) {
            if (EnumOrderStatus.FinishPay == order.status.get()) {
                Intent intent = new Intent(this, OrderFinishActivity.class);
                intent.putExtra("pqy_amount", amount);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Request body for an online payment; user_id and token inherited from HttpData are filled in
     * just before posting.
     */
    class PaymentRequest extends HttpData {
        TypeString channel = new TypeString();
        TypeString order_id = new TypeString();
        TypeString discount_id = new TypeString();

        public PaymentRequest(EnumPayChannel channel, String order_id, String discount_id) {
            this.channel.set(channel.toString());
            this.order_id.set(order_id);
            this.discount_id.set(discount_id);
        }
    }

    public static class PayRetrun extends HttpReturn {
        TypeString data = new TypeString();
    }

    /**
     * Runs the payment request off the main thread and passes the raw reply string, or null, to
     * onPostExecute.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        @Override
        protected void onPreExecute() {
            // Disabling the button prevents a second payment request while one is pending.
            buttonPay.setEnabled(false);
        }

        @Override
        protected String doInBackground(PaymentRequest... params) {
            PaymentRequest paymentRequest = params[0];
            // A one-element array lets the anonymous callback store the reply; it stays null when
            // the success callback never runs.
            final String[] data = {null};
            HttpClient client = new HttpClient();
            client.setSuccess(new StringSuccess() {
                @Override
                public void onString(String string) {
                    data[0] = string;
                }
            });
            paymentRequest.user_id.set(app.user_id.get());
            paymentRequest.token.set(app.token.get());
            // The post must block so that data[0] has been set by the callback before it is
            // returned below.
            client.setAsync(false);
            client.post(Config.get().getUrlPay(), new DataParam(paymentRequest));

            discountId = paymentRequest.discount_id.get();

            return data[0];
        }

        @Override
        protected void onPostExecute(String data) {
            if (data == null) {
                Toast.makeText(PayActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                buttonPay.setEnabled(true);
            } else {
                String debug = data;
                try {
                    // Decoded only for the log in the finally block. If decoding throws, the raw
                    // string is logged.
                    debug = URLDecoder.decode(data, "UTF-8");
                    // Parses the raw reply, not the decoded copy kept for logging.
                    JsonObject json = new JsonParser().parse(data).getAsJsonObject();
                    if (EnumNetworkCode.Return_Success.getValue() == json.get("code").getAsInt()) {
                        // On a success code the reply's data object goes to Ping++ and the method
                        // returns early, leaving the button disabled until onActivityResult; the
                        // finally block still logs.
                        Pingpp.createPayment(PayActivity.this, json.get("data").toString(), "qwalletcom.talnovio.chuxing.baima");
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                } finally {
                    Log.i(TAG, debug);
                }

                // Reached when the code is not success or when parsing or decoding throws.
                Toast.makeText(PayActivity.this, "支付时出现错误！请稍后在试，或联系客服．", Toast.LENGTH_SHORT).show();
                buttonPay.setEnabled(true);
            }
        }
    }
}
