/*
 * Shows the completed ride for the first order in app.orderList: driver name, photo, gender and
 * the amount paid. It also refreshes the cached account data from the server. Once the order is
 * paid, it drops the order from the list.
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
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.network.NetUser;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.LoadImage;
import com.tools.typefilter.DoubleToString;
import com.widget.CustomImageView;

public class OrderFinishActivity extends AppActivity implements View.OnClickListener {

    private DataOrder order;
    private CustomImageView imageHead;
    private TextView textPrice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_finish);

        // Same guards as the order screen: the screen closes unless a first order with a trip
        // exists.
        if(app.orderList.size()==0){
            finish();
            return;
        }

        order=app.orderList.get(0);
        if(order==null){
            finish();
            return;
        }

        DataOrder.DataTrip trip=order.trip.get();
        if(trip==null){
            finish();
            return;
        }

        imageHead=(CustomImageView)findViewById(R.id.image_head);
        textPrice=(TextView)findViewById(R.id.text_price);
        ((TextView)findViewById(R.id.text_name)).setText(order.server_name.get());
        OtherUtil.showSex((ImageView)findViewById(R.id.image_sex),order.server_sex.get());

        // -1 marks a missing pqy_amount extra. The amount then falls back to seats times price, so
        // 3 people at 25.5 gives 76.50.
        double amount=getIntent().getDoubleExtra("pqy_amount",-1);
        if(-1==amount) {
            amount=order.people_num.get()*order.server_price.get();
        }
        textPrice.setText(DoubleToString.format(amount,2));

        getUserAccount();

        if(EnumOrderStatus.FinishPay ==order.status.get()){
            // Removed only after the views are filled, and this screen keeps its own reference for
            // the call button and the photo in onResume.
            app.orderList.remove(order);
        }
    }

    /**
     * Replaces app.banks, discounts, cashouts, account_historys and account with the server's copy
     * on success; any other result code leaves the cached values as they were.
     */
    private void getUserAccount() {
        new NetUser.GetUserAccount(app){
            @Override
            protected void onReturn(NetUser.AccountReturn data) {
                if(EnumNetworkCode.Return_Success==data.code.get()) {
                    NetUser.GetUserAccountData account = data.data.get();
                    OrderFinishActivity.this.app.banks = account.banks;
                    OrderFinishActivity.this.app.discounts = account.discounts;
                    OrderFinishActivity.this.app.cashouts = account.cashouts;
                    OrderFinishActivity.this.app.account_historys = account.account_historys;
                    OrderFinishActivity.this.app.account = account.account;
                }
            }
        }.get();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_return:
                finish();
                break;
            case R.id.button_call:
                buttonCall();
                break;
        }
    }

    private void buttonCall(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + order.server_user_mobile.get()));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the driver photo each time the screen resumes.
        LoadImage.get().load(order.server_pic.get(),new LoadImage.LoadingListener(imageHead));
    }
}
