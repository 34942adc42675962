/*
 * Summarises a finished trip. onCreate drops the first entry of app.tripList and closes at once
 * when app.tripOrderList is empty. Otherwise it walks every order and adds up passengers and net
 * fare, but only for orders in FinishPay or Evaluate status. Both totals are shown with just the
 * number coloured orange. onClick finishes the screen for the return and OK buttons.
 */
package com.talnovio.chuxing.baima;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.tools.typefilter.DoubleToString;

/**
 * 已完成行程
 */
public class TripFinishActivity extends AppActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_finish);

        // The finished trip leaves the trip list whether or not it had orders.
        app.tripList.remove(0);
        // finish() does not stop the rest of onCreate; it is the else branch that keeps the views
        // unfilled when the list is empty.
        if (app.tripOrderList.size() == 0) {
            finish();
        } else {
            int sum = 0;
            double pay = 0.0;

            for (DataTripOrder o : app.tripOrderList.get()) {
                // Orders in any other status add neither passengers nor money.
                if (EnumOrderStatus.FinishPay == o.status.get() || EnumOrderStatus.Evaluate == o.status.get()) {
                    sum += o.people_num.get();
                    pay += o.server_price.get() * o.people_num.get();
                    // The fee is taken per order, as TripOrderFinishActivity shows it and the
                    // wallet is credited. A fee below 1 counts as 0. For example, orders of
                    // 30.0 × 2 and 30.0 × 1 give 90.0, and a fee of 5 leaves 80.00.
                    pay -= (1 > app.cashServerFee ? 0 : app.cashServerFee);
                }
            }

            int color = ContextCompat.getColor(this, R.color.colorOrange);
            String msg = "本次搭载乘客" + sum + "人";
            SpannableStringBuilder builder = new SpannableStringBuilder(msg);
            // Index 6 is the length of the six-character prefix, and length-1 drops the trailing
            // 人, so only the count is orange. For 3 passengers the text has 8 characters and the
            // span [6,7) covers "3".
            builder.setSpan(new ForegroundColorSpan(color), 6, msg.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.text_pay)).setText(builder);

            msg = "获得分摊的车费" + DoubleToString.format(pay, 2) + "元";
            builder = new SpannableStringBuilder(msg);
            // The prefix here has seven characters. For "80.00" the 13-character text gets the
            // span [7,12), which leaves 元 uncoloured.
            builder.setSpan(new ForegroundColorSpan(color), 7, msg.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.text_server)).setText(builder);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
            case R.id.button_ok:
                finish();
                break;
        }
    }
}
