/*
 * Bank-card requests: add a card, remove one by id, and mark one as default. Each is an abstract
 * class built with the App. It copies the App's user_id and token onto a DataBankCard, then posts
 * it to a URL from Config. A success, a parse failure and an HTTP error each end in the subclass's
 * onReturn with a BankReturn. On the two failure paths the reply is built locally, with
 * Data_Parser_Error or Network_Error and a fixed message.
 */
package com.talnovio.chuxing.network;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.other.Config;
import com.tools.Json.JsonFiletrList;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public class NetBank
{

    /**
     * Reply for the bank-card requests. data is a plain string, and SetDefaultBank overwrites it
     * with the card's id.
     */
    public static class BankReturn extends HttpReturn
    {
        public TypeString data=new TypeString();
    }

    /**
     * Log tag used when setting the filter name in SetDefaultBank fails.
     */
    private static String TAG = NetBank.class.getName();

    /**
     * Posts a new card and hands the reply back together with the card it concerns.
     */
    public static abstract class AddBank
    {
        App app;
        public AddBank (App app)
        {
            this.app = app;
        }
        public void add(DataBankCard bankCard)
        {
            // The card is kept in the bank field, and all three callbacks below read that field
            // rather than the argument, so they report whichever card add stored last.
            bank=bankCard;
            bankCard.token.set(app.token.get());
            bankCard.user_id.set(app.user_id.get());
            // A fresh HttpClient is created on each call, and both callbacks are registered on it
            // before post.
            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<BankReturn>(BankReturn.class)
            {
                @Override
                public void onData(BankReturn jsonReturn)
                {
                    AddBank.this.onReturn(jsonReturn,bank);
                }
                @Override
                public void onParserError()
                {
                    // Reached when the server answered but the body could not be read as a
                    // BankReturn; a reply is built here so onReturn still receives one.
                    BankReturn returnData = new BankReturn();
                    returnData.code.set(EnumNetworkCode.Data_Parser_Error);
                    returnData.msg.set("获得数据格式错误");
                    AddBank.this.onReturn(returnData,NetBank.AddBank.this.bank);
                }
            });
            http.setError(new HttpError()
            {
                @Override
                public void onError(int response_code,HttpURLConnection conn)
                {
                    // The HTTP status code and the connection are not used; every error becomes
                    // Network_Error with a fixed message.
                    BankReturn returnData = new BankReturn();
                    returnData.code.set(EnumNetworkCode.Network_Error);
                    returnData.msg.set("网络错误");
                    AddBank.this.onReturn(returnData,NetBank.AddBank.this.bank);
                }
            });
            // DataParam gets the card plus the field names user_id, token, bank_name, user_name
            // and bank_no; the card's id is not among them.
            http.post(Config.get().getUrlAddBank(), new DataParam(bankCard,"user_id","token","bank_name","user_name","bank_no"));
        }

        protected abstract void onReturn(BankReturn returnData, DataBankCard bank);
        /**
         * Written by add and read by its callbacks; null until add is first called.
         */
        DataBankCard bank;

    }


    /**
     * Removes a card by id. Unlike AddBank, it builds a new DataBankCard on each call, so calls
     * share no request state, and onReturn gets only the reply.
     */
    public static abstract class DeleteBank
    {
        public DeleteBank(App app)
        {
            this.app = app;

        }

        App app;
        public void delete(String bank_id)
        {

            // The throwaway card only carries the credentials and the id to delete.
            DataBankCard bankCard=new DataBankCard();
            bankCard.token.set(app.token.get());
            bankCard.user_id.set(app.user_id.get());
            bankCard.id.set(bank_id);

            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<BankReturn>(BankReturn.class)
            {
                @Override
                public void onData(BankReturn returnData)
                {
                    DeleteBank.this.onReturn(returnData);
                }
                @Override
                public void onParserError()
                {
                    BankReturn returnData = new BankReturn();
                    returnData.code.set(EnumNetworkCode.Data_Parser_Error);
                    returnData.msg.set("获得数据格式错误");
                    DeleteBank.this.onReturn(returnData);
                }
            });
            http.setError(new HttpError()
            {
                @Override
                public void onError(int response_code,HttpURLConnection conn)
                {
                    BankReturn returnData = new BankReturn();
                    returnData.code.set(EnumNetworkCode.Network_Error);
                    returnData.msg.set("网络错误");
                    DeleteBank.this.onReturn(returnData);
                }
            });
            http.post(Config.get().getUrlRemoveBank(), new DataParam(bankCard,"user_id","token","bank_id"));
        }

        protected abstract void onReturn(BankReturn returnData);
    }

    /**
     * Marks a card as the default. The DataBankCard field is created once per instance and
     * refilled on every setDefault, so repeated calls reuse one object.
     */
    public static abstract class SetDefaultBank
    {
        DataBankCard bankCard=new DataBankCard();

        public SetDefaultBank (App app)
        {
            this.app = app;
        }


        App app;
        public void setDefault(String bank_id)
        {
            bankCard.token.set(app.token.get());
            bankCard.user_id.set(app.user_id.get());
            bankCard.id.set(bank_id);

            try
            {
                // Sets the name bank_id on the id field's JsonFiletrList filter. This runs again
                // on every call against the same field; if it throws, the error is logged and the
                // post still goes ahead.
                bankCard.id.filter(JsonFiletrList.class).setName("bank_id");
            }
            catch (Exception e)
            {
                Log.e(TAG,e.toString(),e);
            }





            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<BankReturn>(BankReturn.class)
            {
                @Override
                public void onData(BankReturn returnData)
                {
                    // The server's data is replaced by this card's id before the subclass sees
                    // the reply.
                    returnData.data.set(bankCard.id.get());
                    SetDefaultBank.this.onReturn(returnData);
                }
                @Override
                public void onParserError()
                {
                    BankReturn returnData = new BankReturn();
                    returnData.code.set(EnumNetworkCode.Data_Parser_Error);
                    returnData.msg.set("获得数据格式错误");
                    SetDefaultBank.this.onReturn(returnData);
                }
            });
            http.setError(new HttpError()
            {
                @Override
                public void onError(int response_code,HttpURLConnection conn)
                {
                    BankReturn returnData = new BankReturn();
                    returnData.code.set(EnumNetworkCode.Network_Error);
                    returnData.msg.set("网络错误");
                    SetDefaultBank.this.onReturn(returnData);
                }
            });
            // Sends user_id, token and id from the shared card. The success callback reads
            // bankCard.id only when the reply arrives, so a later setDefault on the same instance
            // before then changes the id it reports.
            http.post(Config.get().getUrlSetBankDefault(), new DataParam(bankCard,"user_id","token","id"));
        }

        protected abstract void onReturn(BankReturn returnData);
    }


}
