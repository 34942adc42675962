/*
 * Shows the user's balance and links to history, coupons and withdrawal. Each onResume requests
 * the account again; a success copies banks, coupons, cash-outs, history and account into app,
 * where the coupon and history screens read them, and writes the balance to textPrice.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.network.NetUser;
import com.tools.typefilter.DoubleToString;

public class MoneyActivity extends AppActivity implements View.OnClickListener {

    private TextView textPrice;

    /**
     * Non-null while a progress dialog is up; getUserAccount shows a new one only when none is up,
     * though it still sends another request.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_money);

        textPrice = (TextView) this.findViewById(R.id.text_price);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates the balance after returning from withdrawal or any
        // other screen.
        getUserAccount();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getUserAccount() {

        if (null == dialog) {
            dialog = new ProgressDialog(this);
            dialog.show();
        }

        new NetUser.GetUserAccount(app) {
            @Override
            protected void onReturn(NetUser.AccountReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    NetUser.GetUserAccountData account = data.data.get();
                    app.banks = account.banks;
                    app.discounts = account.discounts;
                    app.cashouts = account.cashouts;
                    app.account_historys = account.account_historys;
                    app.account = account.account;

                    // The balance is passed to DoubleToString.format with 2 as its second
                    // argument.
                    textPrice.setText(DoubleToString.format(app.account.get().amount.get(), 2));
                } else {
                    // Failure shows the network code's text and leaves the earlier balance on
                    // screen.
                    Toast.makeText(MoneyActivity.this, data.code.get().toString(), Toast.LENGTH_LONG).show();
                }
                // A reply to an earlier resume's request may have dismissed it already.
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }.get();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_return:
                this.finish();
                break;
            case R.id.button_detaile:
                startActivity(new Intent(this, MoneyDetailedActivity.class));
                break;
            case R.id.button_extract:
                // Withdrawal opens only at 100 or more: 99.99 shows the toast, 100.0 opens
                // MoneyExtractActivity. The amount is whatever app.account held from the last
                // load.
                if (app.account.get().amount.get() < 100) {
                    Toast.makeText(MoneyActivity.this, "提现金额需要大于100元", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(MoneyActivity.this, MoneyExtractActivity.class));
                }
                break;
            case R.id.button_coupon:
                startActivity(new Intent(this, MoneyCouponActivity.class));
                break;
        }
    }
}
