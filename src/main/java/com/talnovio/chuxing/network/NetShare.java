/*
 * Issues three share-related HTTP requests, and each request class reports its outcome through one
 * abstract callback. Share posts the current user's token and user id together with an activity
 * id. getShareImageUrl GETs a url the caller supplies and parses a list of image urls.
 * getShareImage GETs the share-image endpoint with id and share-type query keys and expects a
 * bitmap. In the first two, parse failures and HTTP errors become locally built return objects
 * carrying an error code and message, so a subclass branches on the code.
 */
package com.talnovio.chuxing.network;

import android.graphics.Bitmap;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.http.BitmapSuccess;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.http.KeyParam;
import com.tools.type.TypeArray;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public class NetShare {
	/**
	 * The constant's name() is sent verbatim as the ShareType query value, so renaming a constant
	 * changes what the server receives.
	 */
	public enum ShareType {
		/** QQ分享图片 */
		QQ,
		/** QQ空间分享图片 */
		QZone,
		/** 微信调起微信分享图片 */
		WeChat
	}

	public static class DataShare extends HttpData {
		TypeString activity_id = new TypeString();
	}

	public static abstract class Share {
		App app;

		public Share(App app) {
			this.app = app;
		}

		public void send(String activityId) {
			DataShare info = new DataShare();
			info.token.set(app.token.get());
			info.user_id.set(app.user_id.get());
			// Token and user id are read from app on each call, so every send carries the
			// credentials current at that moment.
			info.activity_id.set(activityId);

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
			http.post(Config.get().getUrlShare(), new DataParam(info));
		}

		protected abstract void onReturn(HttpReturn data);
	}

	public static class ShareImage extends DataRef<ShareImage> {
		/** 分享的图片地址 */
		public TypeString url = new TypeString();
	}

	public static class ShareImageReturn extends HttpReturn {
		public TypeArray<ShareImage> data = new TypeArray<NetShare.ShareImage>(ShareImage.class);
	}

	public static abstract class getShareImageUrl {
		App app;

		public getShareImageUrl(App app) {
			this.app = app;
		}

		/**
		 * The url is used exactly as given, with no token or user id attached, even though app is
		 * held.
		 */
		public void get(String url) {
			HttpClient client = new HttpClient();
			client.setSuccess(new DataSuccess<ShareImageReturn>(ShareImageReturn.class) {

				@Override
				public void onData(ShareImageReturn data) {
					onHttpReturn(data);
				}

				@Override
				public void onParserError() {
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
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onHttpReturn(data);
				}
			});
			client.get(url);
		}

		protected abstract void onHttpReturn(ShareImageReturn data);
	}

	public static abstract class getShareImage {
		App app;

		public getShareImage(App app) {
			this.app = app;
		}

		/**
		 * @param type
		 *            分享类型
		 */
		public void get(ShareType type, String userId, String tripId, String orderId) {
			HttpClient client = new HttpClient();
			client.setSuccess(new BitmapSuccess() {
				@Override
				public void onBitmap(Bitmap bitmap) {
					onHttpReturn(bitmap);
				}
			});
			client.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					// A failed request is reported as a null bitmap, so onHttpReturn
					// implementations must check for null.
					onHttpReturn(null);
				}
			});

			KeyParam param = new KeyParam();
			// Null ids become empty strings so that every key is present in the query; a call with
			// only a tripId sends UserId and OrderId empty.
			param.addParam("UserId", userId == null ? "" : userId);
			param.addParam("TripId", tripId == null ? "" : tripId);
			param.addParam("OrderId", orderId == null ? "" : orderId);
			// type must not be null, because name() would throw; ShareType.QZone is sent as
			// "QZone".
			param.addParam("ShareType", type.name());

			client.get(Config.get().getUrlQQShareImage(), param);
		}

		protected abstract void onHttpReturn(Bitmap bitmap);
	}
}
