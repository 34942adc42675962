/*
 * Sends the trip and order requests of the ride flow: finishing an order, accepting or sending an
 * order, starting, finishing or cancelling a trip, searching trips, reporting a location to get
 * trip status, and adding a trip. Each abstract request class keeps the App only to read user_id
 * and token. It writes them into an HttpData body, POSTs the body to a url taken from Config, and
 * routes success, parse failure and HTTP error into a single abstract callback. Failures arrive as
 * a return object the class builds itself with Network_Error or Data_Parser_Error, so callers
 * branch on code. Every handler in this file is created with setIsAsync(false).
 */
package com.talnovio.chuxing.network;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.other.Config;
import com.tools.data.DataRef;
import com.tools.http.DataParam;
import com.tools.http.DataSuccess;
import com.tools.http.HttpClient;
import com.tools.http.HttpError;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;
import com.tools.type.TypeDate;
import com.tools.type.TypeDouble;
import com.tools.type.TypeEnum;
import com.tools.type.TypeInteger;
import com.tools.type.TypeString;

import java.net.HttpURLConnection;

public class NetTrip {

	/**
	 * Body for finishing an order: the inherited credentials plus the order id and a distance
	 * figure sent as server_distance.
	 */
	public static class HttpFinishOrder extends HttpData {
		public TypeString order_id = new TypeString();
		public TypeDouble server_distance = new TypeDouble();
	}

	public static class FinishOrderReturn extends HttpReturn {
		/**
		 * data is parsed into one FinishOrderData whose order_status is read as an
		 * EnumOrderStatus.
		 */
		public TypeData<FinishOrderData> data = new TypeData<FinishOrderData>(FinishOrderData.class);
	}

	public static class FinishOrderData extends DataRef<FinishOrderData> {
		public TypeEnum<EnumOrderStatus> order_status = new TypeEnum<EnumOrderStatus>(EnumOrderStatus.class);
	}

	public static abstract class FinishOrder {
		App app;

		public FinishOrder(App app) {
			this.app = app;
		}

		/**
		 * distance is stored unchanged in server_distance, and the credentials are read from app
		 * at call time.
		 */
		public void finish(String orderId, Double distance) {
			HttpFinishOrder order = new HttpFinishOrder();
			order.user_id.set(app.user_id.get());
			order.token.set(app.token.get());
			order.order_id.set(orderId);
			order.server_distance.set(distance);
			HttpClient http = new HttpClient();
			http.setSuccess(new DataSuccess<FinishOrderReturn>(FinishOrderReturn.class) {

				@Override
				public void onData(FinishOrderReturn data) {
					onReturn(data);
				}

				@Override
				public void onParserError() {
					// Built locally when the response cannot be parsed into FinishOrderReturn, so
					// data holds only its freshly constructed value and only code and msg are
					// meaningful.
					FinishOrderReturn data = new FinishOrderReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					FinishOrderReturn data = new FinishOrderReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			// The body goes through DataParam whole, so the inherited user_id and token travel
			// with order_id and server_distance.
			http.post(Config.get().getUrlFinishOrder(), new DataParam(order));
		}

		public abstract void onReturn(FinishOrderReturn data);
	}

	/**
	 * Body shared by accepting and sending an order: both ids plus the credentials.
	 */
	public static class TripData extends HttpData {
		public TypeString order_id = new TypeString();
		public TypeString trip_id = new TypeString();
	}

	/**
	 * Template for order-to-trip requests: accept() builds the body and handlers, and url() picks
	 * the endpoint, which SendOrder overrides.
	 */
	public static abstract class AcceptOrder {
		App app;

		public AcceptOrder(App app) {
			this.app = app;
		}

		public void accept(String order_id, String trip_id) {
			TripData order = new TripData();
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
			// url() is resolved by dynamic dispatch here, so the same body goes to the accept or
			// the send endpoint depending on the runtime subclass.
			http.post(url(), new DataParam(order));
		}

		protected String url() {
			return Config.get().getUrlAcceptOrder();
		}

		public abstract void onReturn(HttpReturn data);
	}

	/**
	 * The driver invites the passenger of an order onto the trip.
	 */
	public static abstract class SendOrder extends AcceptOrder {
		public SendOrder(App app) {
			super(app);
		}

		/**
		 * Runs exactly the accept() request; only the endpoint, chosen by the overridden url(),
		 * differs.
		 */
		public void send(String order_id, String trip_id) {
			accept(order_id, trip_id);
		}

		@Override
		protected String url() {
			return Config.get().getUrlSendOrder();
		}
	}

	/**
	 * Payload returned by start, finish and cancel, with trip_status parsed as an EnumTripStatus.
	 */
	public static class StatusData extends DataRef<StatusData> {
		public TypeEnum<EnumTripStatus> trip_status = new TypeEnum<EnumTripStatus>(EnumTripStatus.class);
	}

	public static class TripReturn extends HttpReturn {
		public TypeData<StatusData> data = new TypeData<StatusData>(StatusData.class);
	}

	/**
	 * Body for start, finish and cancel: only the credentials plus the trip id.
	 */
	public static class Trip extends HttpData {
		TypeString trip_id = new TypeString();
	}

	public static abstract class FinsihTrip {
		App app;

		public FinsihTrip(App app) {
			this.app = app;
		}

		/**
		 * Posts tripId to the finish-trip endpoint and passes the resulting TripReturn, parsed or
		 * built on failure, to onHttpReturn.
		 */
		public void finsih(String tripId) {
			Trip trip = new Trip();
			trip.user_id.set(app.user_id.get());
			trip.token.set(app.token.get());
			trip.trip_id.set(tripId);
			HttpClient http = new HttpClient();
			http.setSuccess(new DataSuccess<TripReturn>(TripReturn.class) {

				@Override
				public void onData(TripReturn data) {
					onHttpReturn(data);
				}

				@Override
				public void onParserError() {
					TripReturn data = new TripReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onHttpReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					TripReturn data = new TripReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络出错");
					onHttpReturn(data);
				}
			}.setIsAsync(false));
			http.post(Config.get().getUrlFinishTrip(), new DataParam(trip));
		}

		public abstract void onHttpReturn(TripReturn data);
	}

	public static abstract class StartTrip {
		App app;

		public StartTrip(App app) {
			this.app = app;
		}

		/**
		 * Uses the same body and callbacks as FinsihTrip; only the start-trip endpoint differs.
		 */
		public void start(String tripId) {
			Trip trip = new Trip();
			trip.user_id.set(app.user_id.get());
			trip.token.set(app.token.get());
			trip.trip_id.set(tripId);
			HttpClient http = new HttpClient();
			http.setSuccess(new DataSuccess<TripReturn>(TripReturn.class) {

				@Override
				public void onData(TripReturn data) {
					onHttpReturn(data);
				}

				@Override
				public void onParserError() {
					TripReturn data = new TripReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onHttpReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					TripReturn data = new TripReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onHttpReturn(data);
				}
			}.setIsAsync(false));
			http.post(Config.get().getUrlStartTrip(), new DataParam(trip));
		}

		public abstract void onHttpReturn(TripReturn data);
	}

	public static abstract class CancelTrip {
		App app;

		public CancelTrip(App app) {
			this.app = app;
		}

		/**
		 * Works like StartTrip but posts to the cancel-trip endpoint.
		 */
		public void cancel(String tripId) {
			Trip trip = new Trip();
			trip.user_id.set(app.user_id.get());
			trip.token.set(app.token.get());
			trip.trip_id.set(tripId);
			HttpClient http = new HttpClient();
			http.setSuccess(new DataSuccess<TripReturn>(TripReturn.class) {

				@Override
				public void onData(TripReturn data) {
					onHttpReturn(data);
				}

				@Override
				public void onParserError() {
					TripReturn data = new TripReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onHttpReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					TripReturn data = new TripReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onHttpReturn(data);
				}
			}.setIsAsync(false));
			http.post(Config.get().getUrlCancelTrip(), new DataParam(trip));
		}

		public abstract void onHttpReturn(TripReturn data);
	}

	/**
	 * Search filter sent as the POST body: each end of the route has four district fields a to d,
	 * page and people_num are integers, and start_time_min and start_time_max give a start-time
	 * range.
	 */
	public static class SearchParam extends HttpData {
		// 起点区县
		public TypeString start_district_a = new TypeString();
		public TypeString start_district_b = new TypeString();
		public TypeString start_district_c = new TypeString();
		public TypeString start_district_d = new TypeString();

		// 终点区县
		public TypeString end_district_a = new TypeString();
		public TypeString end_district_b = new TypeString();
		public TypeString end_district_c = new TypeString();
		public TypeString end_district_d = new TypeString();
		public TypeInteger page = new TypeInteger();
		public TypeInteger people_num = new TypeInteger();
		public TypeDate start_time_min = new TypeDate();
		public TypeDate start_time_max = new TypeDate();
	}

	public static abstract class SearchList {
		App app;

		public SearchList(App app) {
			this.app = app;
		}

		/**
		 * The caller's param is modified in place; token and user_id are overwritten from app, so
		 * a reused instance always carries the current credentials.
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
			// The whole SearchParam, including any district fields left unset, is handed to
			// DataParam.
			http.post(Config.get().getUrlSearchTripList(), new DataParam(param));
		}

		public abstract void onReturn(SearchReturn data);
	}

	public static class SearchReturn extends HttpReturn {
		/**
		 * Search results arrive as an array of DataFindCar, parsed element by element into that
		 * class.
		 */
		public TypeArray<DataFindCar> data = new TypeArray<DataFindCar>(DataFindCar.class);
	}

	public static class AddTripReturn extends HttpReturn {
		/**
		 * data is a single string rather than an object.
		 */
		public TypeString data = new TypeString();
	}

	/**
	 * Location report body: trip id, longitude and latitude as doubles, four district fields a to
	 * d, and an address.
	 */
	public static class UpDateTrip extends HttpData {
		public TypeString trip_id = new TypeString();
		public TypeDouble pos_lng = new TypeDouble();
		public TypeDouble pos_lat = new TypeDouble();

		public TypeString district_a = new TypeString();
		public TypeString district_b = new TypeString();
		public TypeString district_c = new TypeString();
		public TypeString district_d = new TypeString();
		public TypeString address = new TypeString();
	}

	/**
	 * The request is made through upDateTrip(): it posts the caller's location body to the
	 * trip-status endpoint and hands back a list of DataTripOrder.
	 */
	public static abstract class GetTripStatus {
		App app;

		public GetTripStatus(App app) {
			this.app = app;
		}

		/**
		 * location is mutated by overwriting user_id and token before it is posted.
		 */
		public void upDateTrip(UpDateTrip location) {
			location.user_id.set(app.user_id.get());
			location.token.set(app.token.get());
			HttpClient http = new HttpClient();
			http.setSuccess(new DataSuccess<GetTripStatuReturn>(GetTripStatuReturn.class) {

				@Override
				public void onData(GetTripStatuReturn data) {
					onReturn(data);
				}

				@Override
				public void onParserError() {
					GetTripStatuReturn data = new GetTripStatuReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					// As elsewhere, the HTTP status is discarded and the failure becomes a
					// GetTripStatuReturn whose data array is still its freshly constructed value.
					GetTripStatuReturn data = new GetTripStatuReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			http.post(Config.get().getUrlGetTripStatus(), new DataParam(location));
		}

		public abstract void onReturn(GetTripStatuReturn data);
	}

	public static class GetTripStatuReturn extends HttpReturn {
		public TypeArray<DataTripOrder> data = new TypeArray<DataTripOrder>(DataTripOrder.class);
	}

	public static abstract class AddTrip {
		App app;

		public AddTrip(App app) {
			this.app = app;
		}

		/**
		 * trip is mutated the same way, taking user_id and token from app before it is sent.
		 */
		public void add(DataTrip trip) {
			trip.user_id.set(app.user_id.get());
			trip.token.set(app.token.get());
			HttpClient http = new HttpClient();
			http.setSuccess(new DataSuccess<AddTripReturn>(AddTripReturn.class) {

				@Override
				public void onData(AddTripReturn data) {
					onReturn(data);
				}

				@Override
				public void onParserError() {
					AddTripReturn data = new AddTripReturn();
					data.code.set(EnumNetworkCode.Data_Parser_Error);
					data.msg.set("获得数据格式错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			http.setError(new HttpError() {
				@Override
				public void onError(int responseCode, HttpURLConnection conn) {
					AddTripReturn data = new AddTripReturn();
					data.code.set(EnumNetworkCode.Network_Error);
					data.msg.set("网络错误");
					onReturn(data);
				}
			}.setIsAsync(false));
			// Unlike the other requests here, DataParam receives the trip together with eight
			// explicit field names, user_id and token among them.
			http.post(Config.get().getUrlAddTrip(), new DataParam(trip, "user_id", "token", "line_id", "people_num",
					"price_per_people", "start_time_min", "start_time_max", "note"));
		}

		public abstract void onReturn(AddTripReturn data);
	}
}
