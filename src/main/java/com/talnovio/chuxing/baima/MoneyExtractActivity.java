/*
 * Lets the user withdraw account balance to a bank card. onCreate resolves the account's default
 * card from app.banks. Each text change, card load or card pick re-runs buttonEnd, which enables
 * the extract button only when a card exists and the amount lies between the cash-out minimum and
 * the known balance. Pressing the button sends an ApplyCash request. On success the reply lowers
 * the cached balance, keeps the returned cash-out record in a field and posts a message to
 * handler, which passes that record to MoneyExtractFinishActivity through shared data under
 * "money_cashouts".
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataAccountHistorys;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.database.DataCashouts;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumDealType;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.NetPay;
import com.talnovio.chuxing.other.BankLogo;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.StringToDouble;

import java.util.Date;

public class MoneyExtractActivity extends AppActivity implements View.OnClickListener , TextWatcher {

    /**
     * Request code for BankCardSelectActivity, matched again in onActivityResult.
     */
    private static final int RESULT_SELECT_BANK_CARD=0;

    private TextView textMsg, textBankName, textBankNo;
    private ImageView imagxeIco;
    private Button buttonExtract;
    /**
     * Card the withdrawal goes to; it stays null when no cached card matches, and then the extract
     * button stays disabled.
     */
    private DataBankCard bankCard=null;
    private EditText editMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_extract);
        textMsg=(TextView)findViewById(R.id.text_msg);
        textBankName=(TextView)findViewById(R.id.text_bank_name);
        textBankNo=(TextView)findViewById(R.id.text_bank_no);
        imagxeIco=(ImageView)findViewById(R.id.image_ico);
        buttonExtract=(Button)findViewById(R.id.button_extract);
        editMoney=(EditText)findViewById(R.id.edit_nomey);
        editMoney.addTextChangedListener(this);
        OtherUtil.setEditPriceFilter(editMoney);
        // Looks up the account's default card id among the cached cards; if none matches, bankCard
        // stays null.
        bankCard=getBankCard(app.account.get().default_bank_id.get());

        //绑定银行卡
        loandBackCard();
    }

    /**
     * Walks app.banks in order, comparing each card's id field with bankId, and returns the first
     * match, or null when nothing matches or the list is empty.
     */
    private DataBankCard getBankCard(String bankId){
        for(DataBankCard item:app.banks.get()){
            if(item.id.equals(bankId)){
                return item;
            }
        }
        return null;
    }

    /**
     * Fills the card row from bankCard: bank name, the last four characters of the card number,
     * and the logo when BankLogo knows the bank name. Without a card it shows placeholder text and
     * disables the button.
     */
    private void loandBackCard(){
        if(bankCard!=null){
            textBankName.setText(bankCard.bank_name.get());
            String bankNo=bankCard.bank_no.get();
            textBankNo.setText("尾号 "+bankNo.substring(bankNo.length()-4));
            // Re-validates the typed amount now that a card is present.
            buttonEnd();

            Integer id= BankLogo.getdrawableId(bankCard.bank_name.get());
            if(id!=null) {
                imagxeIco.setImageResource(id);
            }
        }else{
            textBankName.setText("暂无银行卡");
            textBankNo.setText("请先添加银行卡");
            buttonExtract.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_return:
                finish();
                break;
            case R.id.button_extract:
                buttonExtract();
                break;
            case R.id.layout_select:
                startActivityForResult(new Intent(this,BankCardSelectActivity.class),RESULT_SELECT_BANK_CARD);
                break;
        }
    }

    private ProgressDialog dialog=null;
    /**
     * Shows one progress dialog, reusing it if a previous one is still open, then submits the card
     * id and the parsed amount. onHttpReturn dismisses and clears the dialog whatever the result
     * code.
     */
    private void buttonExtract(){
        if(dialog==null){
            dialog=new ProgressDialog(this);
            dialog.show();
        }

        new NetPay.ApplyCash(app){
            // Copy of the requested amount, so the reply handler can still use it after the
            // request returns.
            public double amount;

            @Override
            public void onHttpReturn(NetPay.ApplyCashReturn data) {
                if(EnumNetworkCode.Return_Success==data.code.get()){
                    DataAccountHistorys historys=new DataAccountHistorys();
                    historys.type.set(EnumDealType.Pay);
                    historys.operation.set("余额提现");
                    historys.amount.set(amount);
                    historys.create_time.set(new Date());

                    // The cached balance is adjusted only when it is known; for example, 500 with
                    // a 200 withdrawal becomes 300.
                    if(!MoneyExtractActivity.this.app.userInfo.amount.isEmpty()){
                        MoneyExtractActivity.this.app.userInfo.amount.set(MoneyExtractActivity.this.app.userInfo.amount.get()-amount);
                    }

                    // Stored before the message is posted, because the handler reads this field
                    // when it runs.
                    cashouts=data.data.get();
                    OtherUtil.sendHandlerEmptyMessage(handler, EnumPublic.ApplyCashSuccess.ordinal());
                }else{
                    OtherUtil.sendNetworkHandler(handler,data);
                }

                if(dialog!=null){
                    dialog.dismiss();
                    dialog=null;
                }
            }

            // Overridden only to capture the amount before delegating to the request.
            @Override
            public void get(String bank_id, double amount) {
                this.amount=amount;
                super.get(bank_id,amount);
            }
        }.get(bankCard.id.get(),StringToDouble.parseToDouble(editMoney.getText().toString()));
    }

    private DataCashouts cashouts=null;
    /**
     * Receives the outcome of a withdrawal. ApplyCashSuccess passes cashouts to the next screen
     * via shared data and closes this one; any other message is shown as a network error toast.
     */
    public Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(EnumPublic.ApplyCashSuccess.ordinal()==msg.what){
                app.putSharedData("money_cashouts",cashouts);
                startActivity(new Intent(MoneyExtractActivity.this,MoneyExtractFinishActivity.class));
                finish();
            } else{
                OtherUtil.NetworkErrorToast(MoneyExtractActivity.this,msg);
            }
        }
    } ;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card is built from the returned extras, not looked up in app.banks.
        if(RESULT_SELECT_BANK_CARD==requestCode && RESULT_OK==resultCode){
            DataBankCard card=new DataBankCard();
            card.id.set(data.getStringExtra("bank_id"));
            card.bank_name.set(data.getStringExtra("bank_name"));
            card.bank_no.set(data.getStringExtra("bank_no"));
            card.user_name.set(data.getStringExtra("user_name"));

            Integer id=BankLogo.getdrawableId(card.bank_name.get());
            if(id!=null){
                imagxeIco.setImageResource(id);
            }

            bankCard=card;
            loandBackCard();
            // Re-checks the amount against the new card.
            buttonEnd();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //--------------输入框变化监听--------------
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        buttonEnd();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Decides whether the extract button is enabled. No card or an empty field disables it without
     * a message, and an amount that fails to parse counts as 0. With a balance of 500 and
     * cashAmountMin 100: 50 shows the minimum message, 600 shows the insufficient-balance message,
     * and 200 enables the button. When no balance is loaded, the insufficient-balance message also
     * appears.
     */
    private void buttonEnd(){
        if(bankCard==null || editMoney.getText().length()==0){
            textMsg.setVisibility(View.GONE);
            buttonExtract.setEnabled(false);
            return;
        }

        Double money = StringToDouble.parseToDouble(editMoney.getText().toString());
        if(money==null){
            money=0d;
        }
        if(!app.userInfo.amount.isEmpty() && !(app.userInfo.amount.get()<money)){
            // The minimum is compared through intValue, so a minimum of 100.5 still accepts 100.2.
            if(app.cashAmountMin.intValue()>money){
                textMsg.setText("余额不能低于100元！");
                textMsg.setVisibility(View.VISIBLE);
                buttonExtract.setEnabled(false);
            }else{
                textMsg.setVisibility(View.GONE);
                buttonExtract.setEnabled(true);
            }
        }else{
            textMsg.setText("可提现余额不足！");
            textMsg.setVisibility(View.VISIBLE);
            buttonExtract.setEnabled(false);
        }
    }

}
