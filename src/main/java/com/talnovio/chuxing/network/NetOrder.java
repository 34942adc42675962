/*
 * Builds and posts the order-related requests of the ride-sharing client: querying an order's
 * status while reporting the caller's position, creating an order, searching or paging trip lists,
 * cancelling, and accepting or sending a trip match. Each request class is abstract and is built
 * around the App. Its send method copies the App's user_id and token into an HttpData object,
 * posts it to an endpoint taken from Config.get(), and reports every outcome through one abstract
 * onReturn callback. A parse failure or HTTP error is reported as a locally built return object
 * whose code is Data_Parser_Error or Network_Error with a fixed message, so callers branch on code
 * rather than catching exceptions.
 */
package com.talnovio.chuxing.network;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.other.Config;
import com.tools.Json.JsonFiletrList;
import com.tools.data.DataRef;
import com.tools.database.SqlFiletrList;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.StringToDate;

import java.net.HttpURLConnection;

public class NetOrder {
    /**
     * Used only as the log tag when OrderStatus cannot set up its birthday filters.
     */
    private static final String TAG = NetOrder.class.getName();

    /**
     * Response payload for one order. It combines the order state, the serving side's last
     * reported position and address, the shared trip ids, and the driver's profile and trip
     * details in one flat record.
     */
    public static class OrderStatus extends DataRef<OrderStatus> {
//        订单：
        public TypeString user_id = new TypeString();
        public TypeEnum<EnumOrderStatus> status = new TypeEnum<>(EnumOrderStatus.class);//	订单状态
        public TypeDate arrive_time = new TypeDate();//	订单送达乘客时间

        public TypeDate server_arrive_time = new TypeDate();// 司机到达约定地点 时间
        public TypeDate server_start_time = new TypeDate();// 司机开始服务 时间
        public TypeDate server_end_time = new TypeDate();//	司机结束服务 时间
        public TypeDate cancel_time = new TypeDate();//	用户取消订单 时间
        public TypeDate user_reject_time = new TypeDate();//	用户驳回订单 时间
        public TypeDate server_reject_time = new TypeDate();//	服务方驳回订单 时间
        public TypeDouble server_pos_lng = new TypeDouble();//	服务方位置 经度
        public TypeDouble server_pos_lat = new TypeDouble();//	服务方位置 纬度
        public TypeString server_district_a = new TypeString();//	省
        public TypeString server_district_b = new TypeString();//	市
        public TypeString server_district_c = new TypeString();//	区县
        public TypeString server_district_d = new TypeString();//	乡镇街道
        public TypeString server_address = new TypeString();//	服务方具体地址
        public TypeDate server_update_time = new TypeDate();//	服务方位置 更新时间

//        分享
        public TypeString trip_id = new TypeString();//	分享对应的id
        public TypeString server_user_id = new TypeString();//  车主的用户id

//        车主
        public TypeString		name = new TypeString();//	姓名
        public TypeString		mobile = new TypeString();//	手机
        public TypeString		pic = new TypeString();//	头像
        public TypeEnum<EnumSex>	sex = new TypeEnum<>(EnumSex.class);//	性别
        public TypeDate		birthday = new TypeDate();//	生日
        public TypeString		home = new TypeString();//	家
        public TypeString		work = new TypeString();//	公司
        public TypeString		hobby = new TypeString();//	兴趣爱好
        public TypeDouble		start_pos_lng = new TypeDouble();//	出发地 经度
        public TypeDouble		start_pos_lat = new TypeDouble();//	出发地 纬度
        public TypeString		start_district_a = new TypeString();//	出发地 省
        public TypeString		start_district_b = new TypeString();//	出发地 市
        public TypeString		start_district_c = new TypeString();//	出发地 区县
        public TypeString		start_district_d = new TypeString();//	出发地街道
        public TypeString		start_address = new TypeString();//	出发详细地址
        public TypeDouble		end_pos_lng = new TypeDouble();//	目的地 经度
        public TypeDouble		end_pos_lat = new TypeDouble();//	目的地 纬度
        public TypeString		end_district_a = new TypeString();//	目的地 省
        public TypeString		end_district_b = new TypeString();//	目的地 市
        public TypeString		end_district_c = new TypeString();//	目的地 区县
        public TypeString		end_district_d = new TypeString();//	目的地街道
        public TypeString		end_address = new TypeString();//	目的地具体地址
        public TypeDate		start_time_min = new TypeDate();//	行程的出发时间开始
        public TypeDate		start_time_max = new TypeDate();//	行程的出发时间结束
        public TypeInteger	people_num = new TypeInteger();//	行程的人数
        public TypeDouble	plan_price = new TypeDouble();//	行程的总金额
        public TypeDouble	server_price = new TypeDouble();//	司机应得的金额
        public TypeString		note = new TypeString();//	行程的备注信息
        public TypeEnum<EnumTripStatus>	trip_status = new TypeEnum<>(EnumTripStatus.class);//	行程的状态
        public TypeString		car_brand = new TypeString();//	行程的车品牌
        public TypeString		car_serial = new TypeString();//	行程的车型号
        public TypeString		car_no = new TypeString();//	行程的车牌号
        public TypeString		car_color = new TypeString();//	行程的车颜色

        /**
         * Gives birthday day-only "yyyy-MM-dd" conversion for both JSON and SQL mapping, using one
         * converter pair for both filter lists; the other TypeDate fields keep their default
         * conversion. A failure is only logged and construction continues, so birthday may keep
         * whatever conversion had been set before the failure.
         */
        public OrderStatus() {
            DateToString dateToString = new DateToString("yyyy-MM-dd");
            StringToDate stringToDate = new StringToDate("yyyy-MM-dd");
            try {
                TypeFilterList list = birthday.filter(JsonFiletrList.class);
                list.setGetCall(dateToString);
                list.setSetCall(stringToDate);

                list = birthday.filter(SqlFiletrList.class);
                list.setGetCall(dateToString);
                list.setSetCall(stringToDate);

            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Reply to the order-status request; data holds a single OrderStatus parsed through TypeData.
     */
    public static class StatusReturn extends HttpReturn {
        public TypeData<OrderStatus> data = new TypeData<>(OrderStatus.class);
    }

    /**
     * Request body for GetOrderStatus: the order to query plus the caller's current coordinates
     * and district breakdown, from province down to street, and address.
     */
    public static class UpUserInfo extends HttpData {
        public TypeString order_id = new TypeString();
        public TypeDouble pos_lng = new TypeDouble();
        public TypeDouble pos_lat = new TypeDouble();
        public TypeString district_a = new TypeString();
        public TypeString district_b = new TypeString();
        public TypeString district_c = new TypeString();
        public TypeString district_d = new TypeString();
        public TypeString address = new TypeString();
    }

    /**
     * Posts the caller's position for an order and receives that order's current status;
     * subclasses supply onReturn.
     */
    public static abstract class GetOrderStatus {
        private App app;
        public GetOrderStatus(App app) {
            this.app = app;
        }

        /**
         * Last request passed to updateUserInfo. The callbacks read it when they fire, not when
         * the request is made, so overlapping calls on one instance all report the most recently
         * passed info.
         */
        private UpUserInfo info = null;
        public void updateUserInfo(final UpUserInfo info) {
            this.info =info;
            // Credentials always come from the App, overwriting any user_id or token the caller
            // set on info.
            info.user_id.set(app.user_id.get());
            info.token.set(app.token.get());
            HttpClient http = new HttpClient();
            // A successful parse hands the server's StatusReturn through; an unparsable body is
            // reported as a freshly built StatusReturn whose data is left unset.
            http.setSuccess(new DataSuccess<StatusReturn>(StatusReturn.class) {
                @Override
                public void onData(StatusReturn data) {
                    onReturn(data, GetOrderStatus.this.info);
                }

                @Override
                public void onParserError() {
                    StatusReturn data = new StatusReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onReturn(data, GetOrderStatus.this.info);
                }
            }.setIsAsync(false));
            // The response code and connection are ignored: every HTTP failure becomes the same
            // Network_Error result.
            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    StatusReturn data = new StatusReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onReturn(data, GetOrderStatus.this.info);
                }
            }.setIsAsync(false));

            // DataParam is given the whole object with no field list, so every field of info is
            // posted.
            http.post(Config.get().getUrlGetOrderStatus(), new DataParam(info));
        }

        public abstract void onReturn(StatusReturn data, UpUserInfo info);
    }

    /**
     * Reply to AddOrder; its payload is read as a single plain string.
     */
    public static class AddorderReturn extends HttpReturn {
        public TypeString data = new TypeString();
    }

    /**
     * Request body for CancelOrder, holding only the order id besides the inherited credentials.
     */
    public static class CancelData extends HttpData {
        public TypeString order_id = new TypeString();
    }

    /**
     * Search filter for SearchList: start and end districts at four levels, a departure-time
     * window, a seat count and a page number. The caller fills these and SearchList adds the
     * credentials.
     */
    public static class SearchParam extends HttpData {
        public TypeString start_district_a = new TypeString();
        public TypeString start_district_b = new TypeString();
        public TypeString start_district_c = new TypeString();
        public TypeString start_district_d = new TypeString();
        public TypeString end_district_a = new TypeString();
        public TypeString end_district_b = new TypeString();
        public TypeString end_district_c = new TypeString();
        public TypeString end_district_d = new TypeString();
        public TypeInteger page = new TypeInteger();
        public TypeInteger people_num = new TypeInteger();
        public TypeDate start_time_min = new TypeDate();
        public TypeDate start_time_max = new TypeDate();
    }

    /**
     * List reply shared by SearchList and MatchingList; data is an array of DataFindPeople.
     */
    public static class SearchReturn extends HttpReturn {
        public TypeArray<DataFindPeople> data = new TypeArray<>(DataFindPeople.class);
    }
    
    /**
     * Creates an order from a DataOrder; subclasses supply onReturn.
     */
    public static abstract class AddOrder {
        App app;
        public AddOrder(App app) {
            this.app = app;
        }

        /**
         * Mutates the passed order by writing the App's user_id and token into it before posting.
         */
        public void send(DataOrder order) {
            order.user_id.set(app.user_id.get());
            order.token.set(app.token.get());

            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<AddorderReturn>(AddorderReturn.class) {
                @Override
                public void onData(AddorderReturn data) {
                    onReturn(data);
                }

                @Override
                public void onParserError() {
                    AddorderReturn data = new AddorderReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onReturn(data);
                }
            }.setIsAsync(false));

            http.setError(new HttpError() {
                @Override
                protected void onError(int responseCode, HttpURLConnection conn) {
                    AddorderReturn data = new AddorderReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onReturn(data);
                }
            }.setIsAsync(false));
            // Unlike the other requests here, DataParam is given an explicit list of field names.
            // A field added to DataOrder is therefore not posted unless its name is added to this
            // list.
            http.post(Config.get().getUrlAddOrder(), new DataParam(order, "user_id", "token", "start_pos_lng", "start_pos_lat", "start_district_a", "start_district_b", "start_district_c", "start_district_d", "start_address", "end_pos_lng", "end_pos_lat", "end_district_a", "end_district_b", "end_district_c", "end_district_d", "end_address", "people_num", "plan_time_min", "plan_time_max", "plan_other", "price_per_people", "plan_price"));
        }

        public abstract void onReturn(AddorderReturn data);
    }



    /**
     * Searches trips with a caller-built SearchParam and reports the page of results through
     * onReturn.
     */
    public static abstract class SearchList {
        App app;
        public SearchList(App app) {
            this.app = app;
        }

        /**
         * token and user_id are overwritten from the App. The caller's filters and page are posted
         * unchanged.
         */
        public void search(SearchParam param) {
            param.token.set(app.token.get());
            param.user_id.set(app.user_id.get());
            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<SearchReturn>(SearchReturn.class) {
                @Override
                public void onData(SearchReturn data) {
                    onReturn(data);
                }

                @Override
                public void onParserError() {
                    SearchReturn data = new SearchReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onReturn(data);
                }
            }.setIsAsync(false));
            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    SearchReturn data = new SearchReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onReturn(data);
                }
            }.setIsAsync(false));
            http.post(Config.get().getUrlSearchOrderList(), new DataParam(param));
        }

        public abstract void onReturn(SearchReturn data);
    }

    /**
     * Cancels an order by id; the only public entry is cancel, which builds the request body
     * itself.
     */
    public static abstract class CancelOrder {
        App app;
        public CancelOrder(App app) {
            this.app = app;
        }

        /**
         * Wraps the bare id in a new CancelData, so callers never handle the request object.
         */
        public void cancel(String orderId) {
            final CancelData order = new CancelData();
            order.order_id.set(orderId);
            send(order);
        }


        private void send(final CancelData order) {
            order.user_id.set(app.user_id.get());
            order.token.set(app.token.get());
            HttpClient http = new HttpClient();
            // Unlike GetOrderStatus, neither handler here is given setIsAsync(false), so both run
            // with HttpClient's default setting.
            http.setSuccess(new DataSuccess<HttpReturn>(HttpReturn.class) {
                @Override
                public void onData(HttpReturn data) {
                    onReturn(data);
                }

                @Override
                public void onParserError() {
                    HttpReturn data = new HttpReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onReturn(data);

                }
            });
            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    HttpReturn data = new HttpReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onReturn(data);

                }
            });

            http.post(Config.get().getUrlCancelOrder(), new DataParam(order));
        }

        public abstract void onReturn(HttpReturn data);
    }

    /**
     * Request body for MatchingList. Its fields are package-private, so callers outside this
     * package cannot fill it, and MatchingList builds it from get's arguments.
     */
    public static class MatchingData extends HttpData {
        TypeString trip_id = new TypeString();
        TypeInteger page = new TypeInteger();
    }

    public static abstract class MatchingList {
        App app;
        public MatchingList(App app) {
            this.app= app;
        }

        /**
         * Fetches one page of orders around a trip. The reply is parsed as the same SearchReturn
         * used by SearchList, so both share the DataFindPeople result shape.
         */
        public void get(final String trip_id, final int page) {
            MatchingData param = new MatchingData();
            param.token.set(app.token.get());
            param.user_id.set(app.user_id.get());
            param.trip_id.set(trip_id);
            param.page.set(page);
            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<SearchReturn>(SearchReturn.class) {
                @Override
                public void onData(SearchReturn data) {
                    onReturn(data);
                }

                @Override
                public void onParserError() {
                    SearchReturn data = new SearchReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onReturn(data);

                }
            });

            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    SearchReturn data = new SearchReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onReturn(data);
                }
            });

            // Posts every field of param, including trip_id and page.
            http.post(Config.get().getUrlGetSurroundOrderList(), new DataParam(param));
        }

        public abstract void onReturn(SearchReturn data);
    }

    /**
     * Request body pairing an order with a trip, shared by AcceptTrip and SendOrder.
     */
    public static class AcceptTripData extends HttpData {
        public TypeString order_id = new TypeString();
        public TypeString trip_id = new TypeString();
    }

    /**
     * Links an order to a trip. The endpoint is chosen by url(), so a subclass can post the same
     * body elsewhere.
     */
    public static abstract class AcceptTrip {
        App app;
        public AcceptTrip(App app) {
            this.app = app;
        }

        /**
         * Builds a new request for each call, with credentials from the App and both ids as given,
         * then posts it to url().
         */
        public void accept(String order_id, String trip_id) {
            final AcceptTripData order = new AcceptTripData();
            order.user_id.set(app.user_id.get());
            order.token.set(app.token.get());
            order.order_id.set(order_id);
            order.trip_id.set(trip_id);
            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<HttpReturn>(HttpReturn.class) {
                @Override
                public void onData(HttpReturn data) {
                    onReturn(data);
                }

                @Override
                public void onParserError() {
                    HttpReturn data = new HttpReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onReturn(data);
                }
            }.setIsAsync(false));

            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    HttpReturn data = new HttpReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onReturn(data);
                }
            }.setIsAsync(false));
            // url() is called here rather than reading Config directly; this is how SendOrder
            // reuses the whole request unchanged.
            http.post(url(), new DataParam(order));
        }

        /**
         * Default endpoint is the accept-trip URL; SendOrder overrides it.
         */
        protected String url() {
            return Config.get().getUrlAcceptTrip();
        }

        public abstract void onReturn(HttpReturn data);
    }

    /**
     * The passenger asks the driver of a trip to take the order.
     */
    public static abstract class SendOrder extends AcceptTrip {
        public SendOrder(App app) {
            super(app);
        }

        /**
         * Same as accept with the same arguments; only the endpoint differs, through the url()
         * override below.
         */
        public void send(String order_id, String trip_id) {
            accept(order_id, trip_id);
        }

        @Override
        protected String url() {
            return Config.get().getUrlSendOrder();
        }
    }
}
