/*
 * Shows the settlement of one finished order. onCreate reads the DataTripOrder stored in shared
 * app data under "charge_order_id" and closes if it is missing or has no unit price. Otherwise it
 * fills in the passenger's name, sex icon, brief text and avatar, and OrderPrice then writes the
 * fare, the fee and the net amount.
 */
package com.talnovio.chuxing.baima;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.LoadImage;
import com.tools.typefilter.DoubleToString;
import com.widget.CustomImageView;

/**
 * 已完成订单
 */
public class TripOrderFinishActivity extends AppActivity implements View.OnClickListener {
    private TextView textPrice;
    private DataTripOrder order;
    private TextView textPay, textSum, textServer;
    private CustomImageView imageHead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_order_finish);

        order = (DataTripOrder) app.getSharedData("charge_order_id");
        // The entry is cleared right after it is read, so the caller has to store the order again
        // before each launch of this screen.
        app.removeSharedData("charge_order_id");

        if (null == order) {
            finish();
        } else if (order.server_price.isEmpty()) {
            finish();
        } else {
            imageHead = (CustomImageView) findViewById(R.id.image_head);
            ((TextView) findViewById(R.id.text_name)).setText(order.name.get());
            OtherUtil.showSex((ImageView) findViewById(R.id.image_sex), order.sex.get());
            ((TextView) findViewById(R.id.text_msg)).setText(OtherUtil.formatBrief(order.home.get(), order.birthday.get(), order.work.get()));

            textPay = (TextView) findViewById(R.id.text_pay);
            textSum = (TextView) findViewById(R.id.text_sum);
            textServer = (TextView) findViewById(R.id.text_server);
            textPrice = (TextView) findViewById(R.id.text_price);

            LoadImage.get().load(order.pic.get(), new LoadImage.LoadingListener(imageHead));
            // This call must come after the four text views are bound, because it writes to all of
            // them.
            OrderPrice();
        }
    }

    private void OrderPrice() {
        // The gross fare is the unit price times the passenger count. For example, 30.0 × 2 gives
        // 60.00 in both textPay and textPrice.
        Double price = order.server_price.get() * order.people_num.get();
        textPay.setText(DoubleToString.format(price, 2) + "元");
        textPrice.setText(DoubleToString.format(price, 2));

        // The check is on app.cashFee, while the amount comes from app.cashServerFee. When cashFee
        // is null, textServer keeps its layout text and the net equals the gross.
        if (null != app.cashFee) {
            // A fee below 1 counts as 0. A fee of 5 on 60.0 shows 5.00元 and a net of 55.00元.
            double server = (1 > app.cashServerFee ? 0 : app.cashServerFee);
            textServer.setText(DoubleToString.format(server, 2) + "元");
            textSum.setText(DoubleToString.format(price - server, 2) + "元");
        } else {
            textSum.setText(DoubleToString.format(price, 2) + "元");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;
        }
    }
}
