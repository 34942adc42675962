/*
 * Lists the user's cached bank cards from app.banks on every resume and marks the one whose id
 * matches the account's default_bank_id. Tapping a card first asks the server, through
 * NetBank.SetDefaultBank, to make it the default. Only after handler receives SelectSuccess does
 * the activity return the card's id, bank name, number and holder name with RESULT_OK. The add
 * button opens BankCardAddActivity; that screen appends to app.banks, so coming back runs onResume
 * and rebuilds the list with the new card.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.talnovio.chuxing.adapter.BankCardAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.NetBank;
import com.talnovio.chuxing.other.OtherUtil;
import com.widget.NoScrollListView;

/*
    从用户的银行列表 选择一个银行卡
 */

public class BankCardSelectActivity extends AppActivity implements View.OnClickListener
{
    private NoScrollListView listBankCard;
    private ProgressDialog dialog = null;
    /**
     * Card tapped most recently. Handler reads its fields into the result intent, so it is set
     * before the request is sent.
     */
    private DataBankCard selectBack = null;

//----------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_select);

        listBankCard = (NoScrollListView) findViewById(R.id.list_bank_card);
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not just at creation, so cards added in BankCardAddActivity appear
        // on return.
        loadBanks();    // 载入所有的用户银行卡
    }

    //----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.button_return :
                finish();   break;

            case R.id.button_add :    // 添加银行卡
                startActivity(new Intent(this, BankCardAddActivity.class));
                break;
        }
    }

//----------------------------------------------------------------------------------------------------------------------

    /*
        从缓存中读取所有的用户银行卡列表，并用默认银行卡 选中
     */
    private void loadBanks()
    {
        // With no cached cards no adapter is set and the list is left as it was.
        if (app.banks.size() > 0) {
            final BankCardAdapter adapter = new BankCardAdapter(this) {
                @Override
                protected void onClick(View view, DataBankCard item)
                { selectBankCard(item); }
            };

            // 寻找默认的银行卡
            DataBankCard select = app.banks.get(0);
            // Every card is added to the adapter. A card whose id equals the default id replaces
            // the initial pick, and if none matches, the first card stays selected.
            for (DataBankCard item : app.banks.get()){
                if (item.id.equals(app.account.get().default_bank_id.get()))
                    select = item;

                adapter.add(item);
            }
            adapter.setSelectBank(select);
            listBankCard.setAdapter(adapter);
        }
    }

//----------------------------------------------------------------------------------------------------------------------

    /*
        选中某个银行卡
     */
    private void selectBankCard(DataBankCard item)
    {
        selectBack = item;
        // A progress dialog is created and shown only when none is open. Handler dismisses and
        // clears it after each reply, so the next tap gets a fresh one.
        if (null == dialog){
            dialog = new ProgressDialog(this);
            dialog.show();
        }
        new NetBank.SetDefaultBank(app){
            @Override
            protected void onReturn(NetBank.BankReturn data)
            {
                if (EnumNetworkCode.Return_Success == data.code.get()){
                    // Stores the id the server returns as the new default, not the tapped card's
                    // id.
                    BankCardSelectActivity.this.app.account.get().default_bank_id.set(data.data.get());
                    OtherUtil.sendHandlerEmptyMessage(handler, EnumPublic.SelectSuccess.ordinal());
                }
                else{
                    OtherUtil.sendNetworkHandler(handler, data);
                }
            }
        }.setDefault(item.id.get());
    }

    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);

            // The dialog is closed before the outcome is checked, on success and on error alike.
            if (null != dialog){
                dialog.dismiss();
                dialog = null;
            }

            if (EnumPublic.SelectSuccess.ordinal() == msg.what){
                Intent intent = new Intent();
                // Result extras use the keys bank_id, bank_name, bank_no and user_name.
                intent.putExtra("bank_id", selectBack.id.get());
                intent.putExtra("bank_name", selectBack.bank_name.get());
                intent.putExtra("bank_no", selectBack.bank_no.get());
                intent.putExtra("user_name", selectBack.user_name.get());
                setResult(RESULT_OK, intent);
                finish();
            }
            else{
                OtherUtil.NetworkErrorToast(BankCardSelectActivity.this, msg);
            }
        }
    };
}
