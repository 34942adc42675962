/*
 * Shows the outcome of a withdrawal from the cash-out record that MoneyExtractActivity left in
 * shared data: status, creation time, amount, fee and destination card. The fee is shown as amount
 * times the fee rate, so 200 at a rate of 0.01 shows 2.00.
 */
package com.talnovio.chuxing.baima;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.database.DataCashouts;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.DoubleToString;

public class MoneyExtractFinishActivity extends AppActivity implements View.OnClickListener {

    private DataCashouts cashouts=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_extract_finish);

        cashouts=(DataCashouts) app.getSharedData("money_cashouts");
        // Removed right after reading, so the record is used only once; when no record is present,
        // the screen closes at once.
        app.removeSharedData("money_cashouts");
        if(cashouts==null){
            finish();
            return;
        }

        ((TextView)findViewById(R.id.text_msg)).setText(cashouts.status.get().toString());
        ((TextView)findViewById(R.id.text_create_time)).setText(DateToString.format(cashouts.create_time.get(),"yyyy-MM-dd HH:mm:ss"));
        ((TextView)findViewById(R.id.text_amount)).setText(DoubleToString.format(cashouts.amount.get(),2));
        ((TextView)findViewById(R.id.text_fee)).setText(DoubleToString.format(cashouts.amount.get()*cashouts.fee.get().floatValue(),2));
        ((TextView)findViewById(R.id.text_brand)).setText(findBank(cashouts.bank_id.get()));
    }


    /**
     * Formats the matching cached card as bank name, the first character of the holder name in
     * parentheses, then the last four characters of the card number. Returns an empty string when
     * no card id matches.
     */
    private String findBank(String bankId){
        for(DataBankCard item:app.banks.get()){
            if(item.id.equals(bankId)){
                return item.bank_name.get()+"("+item.user_name.get().substring(0,1)+") "+item.bank_no.get().substring(item.bank_no.get().length()-4);

            }
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_return:
                finish();
                break;
        }
    }
}
