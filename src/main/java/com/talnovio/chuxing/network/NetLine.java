/*
 * Submits a DataLine: AddLine stamps the App's user_id and token onto the caller's object, posts
 * it to the add-line URL, and gives the reply to onReturn. Parse and HTTP failures are turned into
 * a locally built AddLineReturn with Data_Parser_Error or Network_Error.
 */
package com.talnovio.chuxing.network;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.other.Config;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public class NetLine
{
    /**
     * Reply to AddLine; data is a plain string.
     */
    public static class AddLineReturn extends HttpReturn
    {
        public AddLineReturn() {}

        public TypeString data = new TypeString();

    }

    public static abstract class AddLine
    {
        private final App app;

        public AddLine(App app)
        {
            this.app = app;
        }

        public void send(DataLine line)
        {

            // The caller's DataLine is modified in place before posting.
            line.user_id.set(app.user_id.get());
            line.token.set(app.token.get());

            HttpClient http = new HttpClient();
            // Both callbacks are set with setIsAsync(false), matching NetGetConfig.
            http.setSuccess(new DataSuccess<AddLineReturn>(AddLineReturn.class)
            {
                @Override
                public void onData(AddLineReturn returnData)
                {
                    AddLine.this.onReturn(returnData);
                }

                @Override
                public void onParserError()
                {
                    AddLineReturn returnData = new AddLineReturn();
                    returnData.code.set(EnumNetworkCode.Data_Parser_Error);
                    returnData.msg.set("获得数据格式错误");
                    AddLine.this.onReturn(returnData);
                }
            }.setIsAsync(false));
            http.setError(new HttpError()
            {
                @Override
                public void onError(int response_code, HttpURLConnection conn)
                {
                    // response_code and conn are not inspected; any HTTP error yields
                    // Network_Error.
                    AddLineReturn returnData = new AddLineReturn();
                    returnData.code.set(EnumNetworkCode.Network_Error);
                    returnData.msg.set("网络错误");
                    AddLine.this.onReturn(returnData);
                }
            }.setIsAsync(false));
            http.post(Config.get().getUrlAddLine(), new DataParam(line));
        }

        abstract public void onReturn(AddLineReturn returnData);
    }
}
