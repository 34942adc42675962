/*
 * Lists the user's coupons from app.discounts, which MainActivity's load and MoneyActivity's
 * refresh fill. The adapter is built once in onCreate, so the list does not change while the
 * screen stays open.
 */
package com.talnovio.chuxing.baima;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.talnovio.chuxing.adapter.MoneyCouponAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataDiscounts;

public class MoneyCouponActivity extends AppActivity implements View.OnClickListener {

    private ListView listCoupon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_coupon);

        listCoupon = (ListView) this.findViewById(R.id.list_coupon);

        loadCoupon();

    }

    private void loadCoupon() {
        MoneyCouponAdapter adapter = new MoneyCouponAdapter(this);
        // Copies items into a new adapter in list order; an empty list gives an empty view.
        for (DataDiscounts item : app.discounts.get()) {
            adapter.add(item);
        }
        listCoupon.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_return:
                this.finish();
                break;
        }
    }
}
