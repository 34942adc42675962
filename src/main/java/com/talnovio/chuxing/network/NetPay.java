/*
 * Builds and posts the payment-side requests: applying for a cash withdrawal to a bank, fetching
 * an order's price with its discounts, and paying an order from the account balance with a
 * discount id. Each abstract request class copies the App's user_id and token into a new HttpData
 * object and posts it to an endpoint from Config.get(). Every outcome goes to the subclass's
 * onHttpReturn: a parsed server reply, or a locally built reply carrying Data_Parser_Error or
 * Network_Error and a fixed message.
 */
package com.talnovio.chuxing.network;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataDiscounts;
import com.talnovio.chuxing.database.DataCashouts;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public class NetPay {
    /**
     * Request body for a withdrawal: the target bank's id and the amount asked for.
     */
    public static class DataApplyCash extends HttpData {
        public TypeString bank_id = new TypeString();//	银行的ID
        public TypeDouble amount = new TypeDouble();//	申请的金额
    }

    public static abstract class ApplyCash {
        App app;
        public ApplyCash(App app) {
            this.app = app;
        }

        /**
         * The amount is posted as given, with no range or sign check on this side.
         */
        public void get(final String bank_id, final double amount) {
            DataApplyCash applyCash = new DataApplyCash();
            applyCash.user_id.set(app.user_id.get());
            applyCash.token.set(app.token.get());
            applyCash.bank_id.set(bank_id);
            applyCash.amount.set(amount);

            HttpClient http = new HttpClient();
            // These handlers are not given setIsAsync(false), unlike those of GetOrderPrice and
            // AccountPay.
            http.setSuccess(new DataSuccess<ApplyCashReturn>(ApplyCashReturn.class) {
                @Override
                public void onData(ApplyCashReturn data) {
                    onHttpReturn(data);
                }

                @Override
                public void onParserError() {
                    ApplyCashReturn data = new ApplyCashReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onHttpReturn(data);
                }
            });

            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    ApplyCashReturn data = new ApplyCashReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onHttpReturn(data);
                }
            });

            http.post(Config.get().getUrlAppaylCash(), new DataParam(applyCash));
        }

        public abstract void onHttpReturn(ApplyCashReturn data);
    }

    /**
     * Withdrawal reply; data holds one DataCashouts record.
     */
    public static class ApplyCashReturn extends HttpReturn {
        public TypeData<DataCashouts> data = new TypeData<>(DataCashouts.class);
    }

    public static class DataGetOrderPrice extends HttpData {
        public TypeString order_id = new TypeString();
    }

    /**
     * Price reply; data wraps the original amount and the discounts offered for the order.
     */
    public static class GetOrderPriceReturn extends HttpReturn {
        public TypeData<GetOrderPriceData> data = new TypeData<>(GetOrderPriceData.class);
    }

    /**
     * Price payload: amount_original plus an array of DataDiscounts. How a discount changes the
     * amount is not computed here.
     */
    public static class GetOrderPriceData extends DataRef<GetOrderPriceData> {
        public TypeDouble amount_original = new TypeDouble();
        public TypeArray<DataDiscounts> discounts = new TypeArray<>(DataDiscounts.class);
    }

    public static abstract class GetOrderPrice {
        App app;

        public GetOrderPrice(App app) {
            this.app = app;
        }

        /**
         * Builds a new request for each call from the App credentials and the given order id, then
         * posts every field.
         */
        public void get(String orderId) {
            final DataGetOrderPrice orderPrice = new DataGetOrderPrice();
            orderPrice.user_id.set(app.user_id.get());
            orderPrice.token.set(app.token.get());
            orderPrice.order_id.set(orderId);
            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<GetOrderPriceReturn>(GetOrderPriceReturn.class) {
                @Override
                public void onData(GetOrderPriceReturn data) {
                    onHttpReturn(data);
                }

                @Override
                public void onParserError() {
                    GetOrderPriceReturn data = new GetOrderPriceReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onHttpReturn(data);

                }
            }.setIsAsync(false));
            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    GetOrderPriceReturn data = new GetOrderPriceReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onHttpReturn(data);

                }
            }.setIsAsync(false));
            http.post(Config.get().getUrlGetOrderPrice(), new DataParam(orderPrice));
        }

        public abstract void onHttpReturn(GetOrderPriceReturn data);
    }

    /**
     * Payment result holding only the order's new status. It is a separate class from
     * NetOrder.OrderStatus despite the shared name.
     */
    public static class OrderStatus extends HttpData {
        public TypeEnum<EnumOrderStatus> order_status = new TypeEnum<>(EnumOrderStatus.class);
    }

    /**
     * Reply to AccountPay; data holds the order status returned after payment.
     */
    public static class OfflinePayReturn extends HttpReturn {
        public TypeData<OrderStatus> data = new TypeData<>(OrderStatus.class);
    }

    /**
     * Request body for AccountPay. Its fields are package-private and are filled only by
     * AccountPay.get.
     */
    public static class AccountPayData extends HttpData {
        TypeString order_id = new TypeString();
        TypeString discount_id = new TypeString();
    }

    public static abstract class AccountPay {
        App app;
        public AccountPay(App app) {
            this.app= app;
        }

        /**
         * Both ids are posted exactly as passed, with no check on this side.
         */
        public void get(String order_id, String discount_id) {
            AccountPayData payData = new AccountPayData();
            payData.user_id.set(app.user_id.get());
            payData.token.set(app.token.get());
            payData.order_id.set(order_id);
            payData.discount_id.set(discount_id);

            HttpClient http = new HttpClient();
            http.setSuccess(new DataSuccess<OfflinePayReturn>(OfflinePayReturn.class) {
                @Override
                public void onData(OfflinePayReturn data) {
                    onHttpReturn(data);
                }

                @Override
                public void onParserError() {
                    OfflinePayReturn data = new OfflinePayReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onHttpReturn(data);
                }
            }.setIsAsync(false));

            http.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    OfflinePayReturn data = new OfflinePayReturn();
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onHttpReturn(data);
                }
            }.setIsAsync(false));

            // The reply type is OfflinePayReturn although this posts to the account-pay endpoint,
            // so both payment paths share one result shape.
            http.post(Config.get().getUrlAccountPay(), new DataParam(payData));
        }

        public abstract void onHttpReturn(OfflinePayReturn data);
    }
}
