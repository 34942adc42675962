/*
 * Wraps the app's user HTTP calls: loading the full user data set, logging in, uploading a head
 * image, editing profile fields and fetching the account. Each abstract nested class is built with
 * the App and copies the current token and user_id from it into a request object. It then
 * registers success and error handlers on a new HttpClient and posts to a URL taken from Config.
 * Parsed replies, parse failures and network errors all reach the subclass's onReturn; for the two
 * failures, a reply coded Data_Parser_Error or Network_Error is built locally. Login is the only
 * call here that writes app.token and app.user_id, and every other call reads them when it builds
 * its request.
 */
package com.talnovio.chuxing.network;

import android.util.Log;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataAccountHistorys;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.data.DataCarInfo;
import com.talnovio.chuxing.data.DataDiscounts;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.data.DataRecommend;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataUserInfo;
import com.talnovio.chuxing.database.DataCashouts;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.other.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tools.Json.JsonFiletrList;
import com.tools.data.DataRef;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeFilterList;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;
import java.util.Date;

public class NetUser {
	/**
	 * Used only to log a failed filter setup in UpdateInfo.
	 */
	private static String TAG=NetUser.class.getName();

	/**
	 * Holds no state; the request classes are static nested types, so callers never need an
	 * instance of this class.
	 */
	public NetUser(){
	}

	/**
	 * Tells the server how to read LoginUser.password, since that one field carries a password, a
	 * verification code or a token.
	 */
	public enum LoginType {
	     pass,			//用户名密码登录
	     verify,		//验证码登录
	     /**
	      * Set by tokenLogin, where the stored token travels in the password field.
	      */
	     token
	}



	//用户数据
	public static class UserInitData extends DataRef<UserInitData>{
		/**
		 * Payload of one getUserData reply. Its account, banks, discounts, cashouts and
		 * account_historys fields mirror GetUserAccountData, so both calls deliver account data in
		 * the same shape.
		 */
		public TypeData<DataUserInfo> info=new TypeData<DataUserInfo>(DataUserInfo.class);		//用户信息
		public TypeArray<DataLine> lines=new TypeArray<DataLine>(DataLine.class);		//线路信息
		public TypeArray<DataOrder> orders=new TypeArray<DataOrder>(DataOrder.class);	//订单信息
		public TypeArray<DataTrip> trips=new TypeArray<DataTrip>(DataTrip.class);		//行程信息
		public TypeData<DataCarInfo> car=new TypeData<DataCarInfo>(DataCarInfo.class);	//车辆信息

		public TypeData<DataRecommend> recommend=new TypeData<DataRecommend>(DataRecommend.class);	//推荐码信息
		public TypeData<Account> account=new TypeData<Account>(Account.class);		//账户信息
		public TypeArray<DataBankCard> banks=new TypeArray<DataBankCard>(DataBankCard.class);			//银行卡信息
		public TypeArray<DataDiscounts> discounts=new TypeArray<DataDiscounts>(DataDiscounts.class);	//优惠券信息
		public TypeArray<DataCashouts> cashouts=new TypeArray<DataCashouts>(DataCashouts.class);	//请求提现记录
		public TypeArray<DataAccountHistorys> account_historys=new TypeArray<DataAccountHistorys>(DataAccountHistorys.class);	//账户交易记录
	}
	/**
	 * Reply of getUserData: data holds the UserInitData, while the inherited code and msg are also
	 * filled in locally on failure.
	 */
	public static class UserReturn extends HttpReturn{
		public TypeData<UserInitData> data=new TypeData<UserInitData>(UserInitData.class);
	}

	public static abstract class UserData {
		private App app;
		public UserData(App app){
			this.app=app;
		}
		/**
		 * Sends only user_id and token, read from app at call time; every outcome reaches onReturn
		 * through one of the three handlers below.
		 */
		public void getUserData(){
			HttpData user=new HttpData();
			user.user_id.set(app.user_id.get());
			user.token.set(app.token.get());
			HttpClient http=new HttpClient();
			http.setSuccess(new DataSuccess<UserReturn>(UserReturn.class) {
				@Override
				public void onData(UserReturn data) {
					onReturn(data);
				}
				@Override
				public void onParserError() {
					UserReturn data=new UserReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}

				@Override
				public void onString(String string) {
					// Calling super first keeps the library's own handling of the raw body;
					// everything after it in this method only writes log lines.
					super.onString(string);
					JsonParser parser = new JsonParser();  //创建JSON解析器
					// Expects the body to be a JSON object; Gson's getAsJsonObject throws
					// IllegalStateException for any other JSON value.
					JsonObject object = parser.parse(string).getAsJsonObject();  //创建JsonObject对象
					// An error reply carries no data object, and so no orders.
					JsonElement data = object.get("data");
					JsonElement orders = data != null && data.isJsonObject() ? data.getAsJsonObject().get("orders") : null;
					// A body without a data object gives an empty JsonArray, so the loop logs
					// nothing; a data.orders array of three entries logs three lines.
					JsonArray array = orders != null && orders.isJsonArray() ? orders.getAsJsonArray() : new JsonArray();
					for (int i=0;i<array.size();i++){
						Log.e("AAAAAA",""+array.get(i).toString());
					}
				}
			});
			// The response code and connection are ignored; the caller sees only Network_Error and
			// the fixed message.
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					UserReturn data=new UserReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			});
			// Both handlers are registered before the post that may trigger them.
			http.post(Config.get().getUrlUserData(), new DataParam(user));
		}
		/**
		 * Receives real replies and locally built failures alike, so implementations should check
		 * code before reading data.
		 */
		protected abstract void onReturn(UserReturn data);
	}


	/**
	 * Server's answer to a login; onData copies its token and user_id into app on success.
	 */
	public static class LoginData extends DataRef<LoginUser>{
		public TypeString token=new TypeString();		//令牌
		public TypeString user_id=new TypeString();		//用户id
		
	}
	public static class LoginReturn extends HttpReturn{
		public TypeData<LoginData> data=new TypeData<LoginData>(LoginData.class);
	}
	/**
	 * Posted as the login body: mobile identifies the user and password holds whichever secret the
	 * type names.
	 */
	public static class LoginUser extends DataRef<LoginUser>{
		public TypeString password=new TypeString();
		public TypeString mobile=new TypeString();

		public TypeEnum<LoginType> type=new TypeEnum<LoginType>(LoginType.class);

	}
	public static abstract class Login{
		App app;
		public Login(App app){
			this.app=app;
		}
		/**
		 * The three login entry points differ only in the type they set, and all of them funnel
		 * into login.
		 */
		public void tokenLogin(String mobile,String token){
			NetUser.LoginUser user=new NetUser.LoginUser();
			user.mobile.set(mobile);
			user.password.set(token);
			user.type.set(LoginType.token);
			login(user);
		}
		public void PassLogin(String mobile,String pass){
			NetUser.LoginUser user=new NetUser.LoginUser();
			user.mobile.set(mobile);
			user.password.set(pass);
			user.type.set(LoginType.pass);
			login(user);
		}
		public void verifyLogin(String mobile,String verify){
			NetUser.LoginUser user=new NetUser.LoginUser();
			user.mobile.set(mobile);
			user.password.set(verify);
			user.type.set(NetUser.LoginType.verify);
			login(user);
		}

		private void login(LoginUser user){
			HttpClient http=new HttpClient();
			// Both handlers of this call are flagged with setIsAsync(false), as in GetUserAccount
			// but not in the other calls here.
			http.setSuccess(new DataSuccess<LoginReturn>(LoginReturn.class) {
				@Override
				public void onData(LoginReturn data) {
					// Credentials are stored only on Return_Success, before onReturn, so requests
					// made inside onReturn carry them; a failed login leaves the earlier token and
					// user_id in place.
					if(data.code.equals(EnumNetworkCode.Return_Success)){
						app.token.set(data.data.get().token.get());
						app.user_id.set(data.data.get().user_id.get());
					}
					onReturn(data);

				}
				@Override
				public void onParserError() {
					LoginReturn data=new LoginReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					// Unlike onData, the failure paths leave app.token and app.user_id untouched.
					LoginReturn data=new LoginReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			http.post(Config.get().getUrlLogin(), new DataParam(user));
		}
		protected abstract void onReturn(LoginReturn data);
	}


	public static class DataHeadIco extends DataRef<DataHeadIco>{
		public TypeString pic=new TypeString();		//头像地址
	}
	/**
	 * Inherits token and user_id from HttpData alongside the two image fields; those fields are
	 * package-private and are set only in UpdateHeadIco.send.
	 */
	public static class HeadIco extends HttpData{
		TypeString pic_type=new TypeString();		//图片类型
		TypeString pic_stream=new TypeString();	//图片信息
	}
	public static class HeadIcoReturn extends HttpReturn{
		/**
		 * On success, DataHeadIco.pic carries the head image address returned by the server.
		 */
		public TypeData<DataHeadIco> data=new TypeData<DataHeadIco>(DataHeadIco.class);
	}
	public static abstract class UpdateHeadIco {
		App app;
		public UpdateHeadIco(App app){
			this.app=app;
		}
		/**
		 * imageBase64 goes into pic_stream unchanged, with no encoding or size check here, and
		 * type goes into pic_type.
		 */
		public void send(String imageBase64,String type){
			HeadIco head=new HeadIco();
			head.token.set(app.token.get());
			head.user_id.set(app.user_id.get());
			head.pic_type.set(type);
			head.pic_stream.set(imageBase64);
			HttpClient http=new HttpClient();
			http.setSuccess(new DataSuccess<HeadIcoReturn>(HeadIcoReturn.class) {
				@Override
				public void onData(HeadIcoReturn data) {
					onReturn(data);
				}

				@Override
				public void onParserError() {
					HeadIcoReturn data=new HeadIcoReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}
			});
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					HeadIcoReturn data=new HeadIcoReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			});
			http.post(Config.get().getUrlUpdateHeadIco(), new DataParam(head));
		}
		protected abstract void onReturn(HeadIcoReturn data);
	}


	public static abstract class UpdateInfo {
		App app;
		public UpdateInfo(App app){
			this.app=app;
		}
		/**
		 * Builds a DataUserInfo from the arguments plus app's token and user_id; any field not
		 * passed stays at its default.
		 */
		public void send(String name, EnumSex sex, Date birthday,String home,String hobby,String work){
			DataUserInfo info=new DataUserInfo();
			info.token.set(app.token.get());
			info.user_id.set(app.user_id.get());
			info.name.set(name);
			info.sex.set(sex);
			info.birthday.set(birthday);
			info.home.set(home);
			info.hobby.set(hobby);
			info.work.set(work);
			// The filter setup on pic and mobile is wrapped so that a failure is only logged under
			// TAG and the update is still posted.
			try{
				JsonFiletrList pic_filter=info.pic.filter(JsonFiletrList.class);
				pic_filter.setReadWait(TypeFilterList.ReadWait.NotReadWait);
				JsonFiletrList mobile_filter=info.mobile.filter(JsonFiletrList.class);
				mobile_filter.setReadWait(TypeFilterList.ReadWait.NotReadWait);
			}catch (Exception e){
				Log.e(TAG,e.toString(),e);
			}
			HttpClient http=new HttpClient();
			// The reply is a plain HttpReturn, so the caller gets only code and msg and no updated
			// user data.
			http.setSuccess(new DataSuccess<HttpReturn>(HttpReturn.class) {
				@Override
				public void onData(HttpReturn data) {
					onReturn(data);
				}

				@Override
				public void onParserError() {
					HttpReturn data=new HttpReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}
			});
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					HttpReturn data=new HttpReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			});
			http.post(Config.get().getUrlUpdateUserInfo(), new DataParam(info));
		}
		protected abstract void onReturn(HttpReturn data);
	}


	//账户信息
	public static class Account extends DataRef<Account>{
		/**
		 * Account of one user; amount holds the balance as a double.
		 */
		public TypeString user_id=new TypeString();		//用户id
		public TypeDouble amount=new TypeDouble();		//余额
		public TypeString default_bank_id=new TypeString();		//默认银行卡Id
	}
	//账户数据
	public static class GetUserAccountData extends DataRef<GetUserAccountData>{
		/**
		 * Payload of GetUserAccount, carrying the account fields that UserInitData also holds, so
		 * a caller can refresh the account without reloading lines, orders and trips.
		 */
		public TypeData<Account> account=new TypeData<Account>(Account.class);		//账户
		
		public TypeArray<DataBankCard> banks=new TypeArray<DataBankCard>(DataBankCard.class);			//银行卡信息
		public TypeArray<DataDiscounts> discounts=new TypeArray<DataDiscounts>(DataDiscounts.class);	//优惠券信息
		public TypeArray<DataCashouts> cashouts=new TypeArray<DataCashouts>(DataCashouts.class);	//请求提现记录
		public TypeArray<DataAccountHistorys> account_historys=new TypeArray<DataAccountHistorys>(DataAccountHistorys.class);	//账户交易记录
	}
	public static class AccountReturn extends HttpReturn{
		public TypeData<GetUserAccountData> data=new TypeData<GetUserAccountData>(GetUserAccountData.class);
	}
	public static abstract class GetUserAccount {
		App app;
		public GetUserAccount(App app){
			this.app=app;
		}
		/**
		 * Sends only token and user_id taken from app when called; the reply reaches onReturn,
		 * like every other outcome.
		 */
		public void get(){
			HttpData info=new HttpData();
			info.token.set(app.token.get());
			info.user_id.set(app.user_id.get());
			HttpClient http=new HttpClient();
			http.setSuccess(new DataSuccess<AccountReturn>(AccountReturn.class) {
				@Override
				public void onData(AccountReturn data) {
					onReturn(data);
				}

				@Override
				public void onParserError() {
					AccountReturn data=new AccountReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					AccountReturn data=new AccountReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			// Posted last, after both handlers are set, like every other request in this class.
			http.post(Config.get().getUrlGetUserAccount(), new DataParam(info));
		}
		protected abstract void onReturn(AccountReturn data);
	}

}
