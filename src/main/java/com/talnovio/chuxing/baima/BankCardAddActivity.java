/*
 * Lets the user add a bank card. The bank name is picked in a selection dialog, while the holder
 * name and card number are typed, and every edit re-checks whether the add button may be enabled.
 * Adding sends the trimmed values through NetBank.AddBank. On success the card gets the server's
 * id and the local time as its creation time, and it is appended to the cached app.banks list. The
 * network callback only posts to handler, whose dispatchMessage then finishes the screen or shows
 * an error toast, and dismisses the progress dialog in both cases.
 */
package com.talnovio.chuxing.baima;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.dialog.BankSelectDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.NetBank;
import com.talnovio.chuxing.other.OtherUtil;

import java.util.Date;

/*
    添加用户银行卡
 */
public class BankCardAddActivity extends AppActivity
        implements View.OnClickListener, TextWatcher
{
    private TextView    editBankName;
    private EditText    editName;
    private EditText    editBankNo;
    private Button      buttonAdd;
    /**
     * Progress dialog for the add request, created and shown on the first add only; handler
     * dismisses it after each reply.
     */
    private ProgressDialog dialog = null;

//----------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_add);

        editBankName = (TextView) findViewById(R.id.text_bank_name);
        editName = (EditText) findViewById(R.id.edit_name);
        editBankNo = (EditText) findViewById(R.id.edit_bank_no);
        // All three fields share one watcher, so afterTextChanged runs on any change, including a
        // bank name set from the dialog.
        editBankName.addTextChangedListener(this);
        editName.addTextChangedListener(this);
        editBankNo.addTextChangedListener(this);

        buttonAdd = (Button) findViewById(R.id.button_add);
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view)
    {
        // Routes taps by view id; ids not listed here are ignored.
        switch (view.getId())
        {
            case R.id.button_return :
                finish();
                break;

            case R.id.text_bank_name :
                textTankName();     break;

            case R.id.button_add :
                buttonAdd();        break;
        }
    }

//----------------------------------------------------------------------------------------------------------------------

    /*
        从银行 列表选择，选中则自动设置名称
     */
    private void textTankName()
    {
        BankSelectDialog dialog = new BankSelectDialog(this) {
            @Override
            public void OnClick(BankSelectDialog.Return ret, String name)
            {
                // Only a Yes answer copies the chosen name. setText fires afterTextChanged, so
                // picking a bank can enable the add button.
                if (BankSelectDialog.Return.Yes == ret){ editBankName.setText(name); }
            }
        };
        // Passes the current name so the dialog can start from the earlier choice.
        dialog.setDefaultValue(editBankName.getText().toString());
        dialog.show();
    }

    /*
        点击添加
     */
    private void buttonAdd()
    {
        if (null == dialog) {
            dialog = new ProgressDialog(this) {
                @Override
                protected void init()
                { text_msg.setText("正在添加"); }
            };
            dialog.show();
        }

        DataBankCard bankCard = new DataBankCard();
        // Values are trimmed the same way as in afterTextChanged, so what is sent is what passed
        // the length check.
        bankCard.bank_no.set(editBankNo.getText().toString().trim());
        bankCard.bank_name.set(editBankName.getText().toString().trim());
        bankCard.user_name.set(editName.getText().toString().trim());

        new NetBank.AddBank(app){
            @Override
            protected void onReturn(NetBank.BankReturn data, DataBankCard bank)
            {
                if (EnumNetworkCode.Return_Success == data.code.get()){
                    // On success data.data carries the new card's id; the creation time comes from
                    // the local clock.
                    bank.id.set(data.data.get());
                    bank.create_time.set(new Date());
                    // BankCardSelectActivity rebuilds its list from app.banks in onResume, so the
                    // new card shows there without another request.
                    BankCardAddActivity.this.app.banks.add(bank);      // 直接添加到 缓存列表
                    handler.sendEmptyMessage(EnumPublic.AddBankSuccess.ordinal());
                }
                else{
                    // Failures are forwarded to handler, where dispatchMessage shows them with
                    // NetworkErrorToast.
                    OtherUtil.sendNetworkHandler(handler, data);
                }
            }
        }.add(bankCard);
    }

//----------------------------------------------------------------------------------------------------------------------

    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);

            // Only AddBankSuccess closes the screen; every other what value is treated as a
            // network error.
            if (EnumPublic.AddBankSuccess.ordinal() == msg.what){
                finish();
            }
            else{
                OtherUtil.NetworkErrorToast(BankCardAddActivity.this, msg);
            }

            if (null != dialog){ dialog.dismiss(); }
        }
    };

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Enables the button only when, after trimming, the bank name is over 2 characters, the
        // card number over 8 and the holder name over 1. For example, a 3-character bank name, a
        // 9-digit number and a 2-character name enable it, but a 16-digit number with a
        // 1-character name does not.
        if (editBankName.getText().toString().trim().length() > 2
            && editBankNo.getText().toString().trim().length() > 8
            && editName.getText().toString().trim().length() > 1){
            buttonAdd.setEnabled(true);
        }
        else{
            buttonAdd.setEnabled(false);
        }
    }
}
