/*
 * Shows a trip order's passenger, per-person price, people count and total, then waits for that
 * order to be paid. The order is handed over through app shared data under charge_order_id and
 * removed at once; a missing order or price closes the screen. While resumed, the screen listens
 * on RefreshTripOrder. When an event reports this order with status FinishPay, it puts the order
 * back under the same key and opens TripOrderFinishActivity. The call button opens the dialer with
 * the passenger's mobile number.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.other.OtherUtil;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshTripOrder;
import com.tools.image.LoadImage;
import com.tools.typefilter.DoubleToString;
import com.widget.CustomImageView;

public class ChargeActivity extends AppActivity implements View.OnClickListener {
    private CustomImageView imageHead;
    private DataTripOrder   order;
    private double          amount = 0.0;

//----------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        // The shared entry is consumed here, so if the activity is created again it finds nothing
        // and closes.
        order = (DataTripOrder) app.getSharedData("charge_order_id");
        app.removeSharedData("charge_order_id");
        if (order == null) {
            finish();
        }
        else {
            Double price = order.server_price.get();
            if (null == price) {
                finish();
            }
            else {
                imageHead = (CustomImageView) findViewById(R.id.image_head);

                ((TextView) findViewById(R.id.text_name)).setText(order.name.get());
                OtherUtil.showSex((ImageView) findViewById(R.id.image_sex), order.sex.get());
                ((TextView) findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(order.home.get(), order.birthday.get(), order.work.get()));
                ((TextView) findViewById(R.id.text_price)).setText(DoubleToString.format(price, 2) + "元/人");
                ((TextView) findViewById(R.id.text_people)).setText(String.valueOf(order.people_num.get()) + "人");

                // Total is price times people, with the count narrowed to short first. For 35.5
                // per person and 3 people, the total is 106.5.
                amount = price * order.people_num.get().shortValue();
                ((TextView) findViewById(R.id.text_sum)).setText(DoubleToString.format(amount, 2) + "元");

                LoadImage.get().load(order.pic.get(), new LoadImage.LoadingListener(imageHead));
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;

            case R.id.button_call:
                buttonCall(order);
                break;

        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Listening is tied to resume and pause, so a payment event that arrives while the screen
        // is in the background is not seen here.
        RefreshTripOrder.get().addOnEvent(listener);
    }

    @Override
    protected void onPause() {
        RefreshTripOrder.get().removeOnEvent(listener);
        super.onPause();
    }

    /*
        当确认支付成功时，做相关的其它操作
     */
    private void paySuccess() {
        // Reuses the key this screen consumed to pass the order to TripOrderFinishActivity, then
        // closes so back does not return here.
        app.putSharedData("charge_order_id", order);
        startActivity(new Intent(this, TripOrderFinishActivity.class));
        finish();
    }

//----------------------------------------------------------------------------------------------------------------------

    /*
        监听当前订单的支付完成事件
     */
    private Refresh.OnEventListener<DataTripOrder> listener = new Refresh.OnEventListener<DataTripOrder>() {
        @Override
        public boolean onEvent(DataTripOrder events) {
            // Reacts only to an event with the same order id and status FinishPay; the listener
            // returns false in every case.
            if (events.order_id.equals(order.order_id.get()) && EnumOrderStatus.FinishPay == events.status.get()) {
                paySuccess();
            }

            return false;
        }
    };

    /*
        给 乘客打电话
     */
    private void buttonCall(DataTripOrder item) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
        // placing the call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.mobile.get()));
        startActivity(intent);
    }
}
