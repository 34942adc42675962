/*
 * Car-information requests: submit car details, resubmit them, and query the review status. Each
 * abstract class takes the App and copies its user_id and token onto the outgoing object. It then
 * posts to a Config URL and routes success, parse failure and HTTP error into one onReturn.
 * Submissions answer with HttpApply, whose data is an Apply; the status query answers with
 * HttpStatus, whose data is a Status.
 */
package com.talnovio.chuxing.network;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataCarInfo;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeData;
import com.tools.type.TypeEnum;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public class NetCar
{
    /**
     * Submits a DataCarInfo and returns the reply alongside the object that was sent.
     */
    public static abstract class AddCarInfo
    {
        private App app;

        public AddCarInfo(App app)
        {
            this.app = app;
        }

        private DataCarInfo carInfo = null;

        public void add(DataCarInfo carInfo)
        {

            // The caller's object is changed in place: its user_id and token are overwritten
            // before it is posted.
            carInfo.user_id.set(app.user_id.get());
            carInfo.token.set(app.token.get());
            // Kept in a field; each call's callbacks return the object that call submitted.
            this.carInfo = carInfo;

            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<HttpApply>(HttpApply.class)
            {
                @Override
                public void onData(HttpApply jsonReturn)
                {
                    AddCarInfo.this.onReturn(jsonReturn, carInfo);
                }

                @Override
                public void onParserError()
                {
                    // When the body fails to parse, a local HttpApply with Data_Parser_Error is
                    // built, so onReturn still fires with the same car info.
                    HttpApply ret = new HttpApply();
                    ret.code.set(EnumNetworkCode.Data_Parser_Error);
                    ret.msg.set("获得数据格式错误");
                    AddCarInfo.this.onReturn(ret, carInfo);
                }
            });
            http.setError(new HttpError()
            {
                @Override
                public void onError(int response_code, HttpURLConnection conn)
                {
                    // response_code and conn are ignored; every HTTP error is reported as
                    // Network_Error.
                    HttpApply ret = new HttpApply();
                    ret.code.set(EnumNetworkCode.Network_Error);
                    ret.msg.set("网络错误");
                    AddCarInfo.this.onReturn(ret, carInfo);
                }
            });

            // The whole object is handed to DataParam with no list of field names, unlike the bank
            // requests.
            http.post(Config.get().getUrlAddCarInfo(), new DataParam(carInfo));
        }

        protected abstract void onReturn(HttpApply returnData, DataCarInfo carInfo);

    }


    /**
     * Reply to add and reapply; data is decoded into an Apply.
     */
    public static class HttpApply extends HttpReturn
    {
        public TypeData<Apply> data = new TypeData<>(Apply.class);
    }

    /**
     * Result returned after a submission: an EnumApplyStatus value and two URL strings.
     */
    public static class Apply extends DataRef<Status>
    {
        public TypeEnum<EnumApplyStatus> status = new TypeEnum<>(EnumApplyStatus.class);
        public TypeString driver_card_url = new TypeString();
        public TypeString car_card_url = new TypeString();

    }


    /**
     * Resubmits car details. The flow is the same as AddCarInfo, but onReturn gets only the reply,
     * not the car info.
     */
    public static abstract class reapplyCarInfo
    {
        private App app;

        public reapplyCarInfo(App app)
        {
            this.app = app;
        }

        public void reapply(DataCarInfo carInfo)
        {

            // As in add, user_id and token are stamped onto the caller's object before sending.
            carInfo.user_id.set(app.user_id.get());
            carInfo.token.set(app.token.get());
            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<HttpApply>(HttpApply.class)
            {
                @Override
                public void onData(HttpApply returnData)
                {
                    reapplyCarInfo.this.onReturn(returnData);
                }

                @Override
                public void onParserError()
                {
                    HttpApply returnData = new HttpApply();
                    returnData.code.set(EnumNetworkCode.Data_Parser_Error);
                    returnData.msg.set("获得数据格式错误");
                    reapplyCarInfo.this.onReturn(returnData);
                }
            });
            http.setError(new HttpError()
            {
                @Override
                public void onError(int response_code, HttpURLConnection conn)
                {
                    HttpApply returnData = new HttpApply();
                    returnData.code.set(EnumNetworkCode.Network_Error);
                    returnData.msg.set("网络错误");
                    reapplyCarInfo.this.onReturn(returnData);
                }
            });
            http.post(Config.get().getUrlReapplyCarInfo(), new DataParam(carInfo));
        }

        protected abstract void onReturn(HttpApply returnData);
    }


    /**
     * Asks for the current review status. It takes no arguments, since the only request data is
     * the App's user_id and token.
     */
    public static abstract class getApplyStatus
    {
        private App app;

        public getApplyStatus(App app)
        {
            this.app = app;
        }

        public void get()
        {
            // HttpData holds just these two fields, so nothing else goes into the request.
            HttpData user = new HttpData();
            user.user_id.set(app.user_id.get());
            user.token.set(app.token.get());

            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<HttpStatus>(HttpStatus.class)
            {
                @Override
                public void onData(HttpStatus httpStatus)
                {
                    getApplyStatus.this.onReturn(httpStatus);
                }

                @Override
                public void onParserError()
                {
                    HttpStatus httpStatus = new HttpStatus();
                    httpStatus.code.set(EnumNetworkCode.Data_Parser_Error);
                    httpStatus.msg.set("获得数据格式错误");
                    getApplyStatus.this.onReturn(httpStatus);
                }
            });
            http.setError(new HttpError()
            {
                @Override
                public void onError(int response_code, HttpURLConnection conn)
                {
                    HttpStatus httpStatus = new HttpStatus();
                    httpStatus.code.set(EnumNetworkCode.Network_Error);
                    httpStatus.msg.set("网络错误");
                    getApplyStatus.this.onReturn(httpStatus);
                }
            });
            http.post(Config.get().getUrlGetCarApplyStatus(), new DataParam(user));
        }

        abstract public void onReturn(HttpStatus data);
    }

    /**
     * Reply to getApplyStatus; data is decoded into a Status.
     */
    public static class HttpStatus extends HttpReturn
    {
        public TypeData<Status> data = new TypeData<>(Status.class);
    }

    /**
     * Same EnumApplyStatus type as Apply, paired here with a reject_reason string instead of URLs.
     */
    public static class Status extends DataRef<Status>
    {
        public TypeEnum<EnumApplyStatus> status = new TypeEnum<>(EnumApplyStatus.class);
        public TypeString reject_reason = new TypeString();
    }
}
