/*
 * Requests share content for a user, trip and order from the same configured share URL, as either
 * a JSON list of image URLs or a decoded Bitmap. Each request class is abstract: a caller
 * subclasses it, calls get, and receives the outcome through onHttpReturn, on success as well as
 * on failure. Requests are asynchronous, and both classes send the same four query parameters,
 * with null ids sent as empty strings.
 */
package com.talnovio.chuxing.network;

import android.graphics.Bitmap;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.http.BitmapSuccess;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.http.KeyParam;
import com.tools.type.TypeArray;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public class NetShart {

    /**
     * The constant's name() string is what gets sent as the ShareType parameter.
     */
    public enum ShareType {
        QQ,QZone,WeChat,
    }

    public static class ShareImage extends DataRef<ShareImage> {
        public TypeString url = new TypeString();
    }

    public static class ShareImageReturn extends HttpReturn{
        public TypeArray<ShareImage> data = new TypeArray<>(ShareImage.class);
    }

    /**
     * get issues one GET request whose JSON reply is parsed into ShareImageReturn. Each of the
     * three outcomes (parsed data, parser error, HTTP error) ends in a single onHttpReturn call.
     */
    public static abstract class getShareImageUrl {
        App app;

        public getShareImageUrl(App app) {
            this.app = app;
        }

        public void get(ShareType type,String userId,String tripId,String orderId) {
            HttpClient client = new HttpClient();
            client.setAsync(true);
            client.setSuccess(new DataSuccess<ShareImageReturn>(ShareImageReturn.class) {
                @Override
                public void onData(ShareImageReturn data) {
                    onHttpReturn(data);
                }

                @Override
                public void onParserError() {
                    // A parse failure is reported as a locally built return carrying
                    // Data_Parser_Error, so subclasses handle it through the same code and msg
                    // fields as a server reply.
                    ShareImageReturn data = new ShareImageReturn();
                    data.code.set(EnumNetworkCode.Data_Parser_Error);
                    data.msg.set("获得数据格式错误");
                    onHttpReturn(data);
                }
            });
            client.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    ShareImageReturn data = new ShareImageReturn();
                    // HTTP failures become Network_Error; the response code and connection are not
                    // passed on.
                    data.code.set(EnumNetworkCode.Network_Error);
                    data.msg.set("网络错误");
                    onHttpReturn(data);
                }
            });

            KeyParam param = new KeyParam();

            // Null ids are replaced by empty strings, so the server always receives all four keys.
            param.addParam("UserId",userId == null ? "" : userId);
            param.addParam("TripId",tripId == null ? "" : tripId);
            param.addParam("OrderId",orderId == null ? "" : orderId);
            param.addParam("ShareType",type.name());

            client.get(Config.get().getUrlQQShareImage(),param);
        }

        protected abstract void onHttpReturn(ShareImageReturn data);
    }

    /**
     * Same request and URL as getShareImageUrl, but the response body is decoded as an image. Any
     * HTTP error reaches onHttpReturn as null.
     */
    public static abstract class getShareImage{
        App app;
        public getShareImage(App app){
            this.app = app;
        }

        public void get(ShareType type,String userId,String tripId,String orderId) {
            HttpClient client = new HttpClient();
            client.setAsync(true);
            client.setSuccess(new BitmapSuccess() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    onHttpReturn(bitmap);
                }
            });
            client.setError(new HttpError() {
                @Override
                public void onError(int responseCode, HttpURLConnection conn) {
                    onHttpReturn(null);
                }
            });

            KeyParam param = new KeyParam();

            param.addParam("UserId",userId == null ? "" : userId);
            param.addParam("TripId",tripId == null ? "" : tripId);
            param.addParam("OrderId",orderId == null ? "" : orderId);
            param.addParam("ShareType",type.name());

            client.get(Config.get().getUrlQQShareImage(),param);
        }

        protected abstract void onHttpReturn(Bitmap bitmap);
    }
}
