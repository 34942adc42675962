/*
 * Fetches the app configuration from the server. getConfig posts the platform code, then passes
 * the reply, or a locally built error reply, to the subclass's onReturn. The reply's Data bundles
 * the version strings, three cash integers, share URLs decoded into a Config, and an activity
 * block listing DataActivities entries.
 */
package com.talnovio.chuxing.network;

import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;
import com.tools.type.TypeDate;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public abstract class NetGetConfig
{

    /**
     * Platform codes for the os request field; getConfig sends OS_ANDROID.
     */
    public static final int OS_ANDROID = 0;
    public static final int OS_IOS = 1;

    public void getConfig()
    {

        // request is a NetConfig, so besides os it carries the code and msg fields inherited from
        // HttpReturn.
        NetConfig request = new NetConfig();
        request.os.set(OS_ANDROID);

        HttpClient http = new HttpClient();
        // The success callback is configured with setIsAsync(false), and so is the error callback
        // below. NetLine.AddLine does the same; the other requests in this package leave that
        // setting alone.
        http.setSuccess(new DataSuccess<Return>(Return.class)
        {
            @Override
            public void onData(Return returnData)
            {
                NetGetConfig.this.onReturn(returnData);
            }

            @Override
            public void onParserError()
            {
                Return returnData = new Return();
                returnData.code.set(EnumNetworkCode.Data_Parser_Error);
                returnData.msg.set("获得数据格式错误");
                NetGetConfig.this.onReturn(returnData);
            }
        }.setIsAsync(false));
        http.setError(new HttpError()
        {
            @Override
            public void onError(int response_code, HttpURLConnection conn)
            {
                Return returnData = new Return();
                returnData.code.set(EnumNetworkCode.Network_Error);
                // This error text differs from the one the other requests use for Network_Error.
                returnData.msg.set("网络连接错误");
                NetGetConfig.this.onReturn(returnData);
            }
        }.setIsAsync(false));
        http.post(Config.get().getUrlConfig(), new DataParam(request));

    }

    protected abstract void onReturn(Return returnData);

    /**
     * One activity entry: several text and URL strings, an integer shown, and start and end times
     * held as TypeDate.
     */
    public static class DataActivities extends DataRef<DataActivities>
    {
        public DataActivities()
        {
        }

        public TypeString id = new TypeString();
        public TypeString name = new TypeString();
        public TypeString title = new TypeString();
        public TypeString content = new TypeString();
        public TypeString url = new TypeString();
        public TypeString pic_url = new TypeString();
        public TypeString app_show_pic_url = new TypeString();
        public TypeString share_url = new TypeString();
        public TypeString icon_url = new TypeString();
        public TypeInteger shown=new TypeInteger();
        public TypeDate start_time = new TypeDate();
        public TypeDate end_time = new TypeDate();

    }

    public static class DataActivity extends DataRef<DataActivity>
    {
        public DataActivity() {}

        public TypeString url = new TypeString();

        /**
         * Array whose elements are decoded as DataActivities.
         */
        public TypeArray<DataActivities> activities = new TypeArray<>(DataActivities.class);

    }

    public static class Return extends HttpReturn
    {
        public Return() {}

        public TypeData<Data> data = new TypeData<>(Data.class);
    }

    /**
     * Configuration values carried in the reply's data.
     */
    public static class Data extends DataRef<Return>
    {
        public Data() {}

        public TypeString min_version = new TypeString();

        public TypeString last_version = new TypeString();

        public TypeString build_url = new TypeString();

        public TypeString update_info = new TypeString();

        public TypeInteger cash_fee = new TypeInteger();

        public TypeInteger cash_server_fee = new TypeInteger();

        public TypeInteger cash_amount_min = new TypeInteger();


        /**
         * Decoded into the same Config class whose get() supplies the request URLs.
         */
        public TypeData<Config> share_urls = new TypeData<>(Config.class);

        public TypeData<DataActivity> activity = new TypeData<>(DataActivity.class);
    }

    /**
     * Request body for getConfig.
     */
    public static class NetConfig extends HttpReturn
    {
        public NetConfig() {}

        public TypeInteger os = new TypeInteger();
    }

}
