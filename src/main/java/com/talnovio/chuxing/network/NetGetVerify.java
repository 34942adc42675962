/*
 * Requests a verification code for a mobile number. getVerify posts the number and a VerifyMode,
 * then passes the reply, or a locally built parse or network error, to onReturn. The reply's data
 * holds a single integer, seconds.
 */
package com.talnovio.chuxing.network;

import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeData;
import com.tools.type.TypeEnum;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public abstract class NetGetVerify
{
    public void getVerify(String mobile, VerifyMode mode)
    {
        // Built fresh on each call, so concurrent calls share no request state.
        Verify verify = new Verify();
        verify.mobile.set(mobile);
        verify.mode.set(mode);

        HttpClient http = new HttpClient();
        http.setSuccess(new DataSuccess<VerifyReturn>(VerifyReturn.class)
        {
            @Override
            public void onData(VerifyReturn returnData)
            {
                NetGetVerify.this.onReturn(returnData);
            }

            @Override
            public void onParserError()
            {
                // When the body cannot be parsed, a reply with Data_Parser_Error and a fixed
                // message is built, so onReturn is still called.
                VerifyReturn verifyReturn = new VerifyReturn();
                verifyReturn.code.set(EnumNetworkCode.Data_Parser_Error);
                verifyReturn.msg.set("获得数据格式错误");
                NetGetVerify.this.onReturn(verifyReturn);
            }
        });
        http.setError(new HttpError()
        {
            @Override
            public void onError(int response_code, HttpURLConnection conn)
            {
                // response_code and conn are ignored; every HTTP failure becomes Network_Error.
                VerifyReturn vertifyReturn = new VerifyReturn();
                vertifyReturn.code.set(EnumNetworkCode.Network_Error);
                vertifyReturn.msg.set("网络错误");
                NetGetVerify.this.onReturn(vertifyReturn);
            }
        });
        http.post(Config.get().getUrlVerify(), new DataParam(verify));

    }

    protected abstract void onReturn(VerifyReturn returnData);

    /**
     * Modes accepted by getVerify; login is the only constant, so it is the only mode that can be
     * sent.
     */
    public enum VerifyMode
    {
        login  //登录
    }

    public static class VerifyReturn extends HttpReturn
    {
        public VerifyReturn()
        {
        }

        public TypeData<VerifyData> data = new TypeData<>(VerifyData.class);
    }

    public static class Verify extends DataRef<Verify>
    {
        public Verify()
        {
        }

        public TypeString mobile = new TypeString();
        public TypeEnum<VerifyMode> mode = new TypeEnum<>(VerifyMode.class);
    }

    /**
     * Contents of the reply's data: one integer field.
     */
    public static class VerifyData extends DataRef<VerifyReturn>
    {
        public VerifyData()
        {
        }

        public TypeInteger seconds = new TypeInteger();
    }
}
