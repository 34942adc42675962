/*
 * Lists the passengers booked on the driver's current trip, the first entry of app.tripList, taken
 * from the shared app.tripOrderList without any network call. The list is rebuilt in onCreate and
 * on every trip order event received while the screen is in front. A call button on a row dials
 * that passenger. A Handler reacts to finish, status-refresh and error messages, and clears any
 * progress dialog afterwards.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovio.chuxing.adapter.FindPeopleMyAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.other.OtherUtil;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshTripOrder;

public class FindPeopleMyActivity extends AppActivity implements View.OnClickListener {

	private ListView listPeople;
	private TextView textHint;
	private DataTrip trip;
	/**
	 * Order to open in ChargeActivity when a FinishSuccess message arrives; while it is null, none
	 * is opened.
	 */
	private DataTripOrder selectOrder = null;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_people_my);

		textHint = (TextView) findViewById(R.id.text_hint);
		listPeople = (ListView) findViewById(R.id.list_people);

		if (0 != app.tripList.size())
			trip = app.tripList.get(0);
		if (null == trip) {
			finish();
			return;
		}

		// The line is only checked here: the screen closes when the trip's line is not in the
		// local database.
		DataLine line = LineEdit.getLine(trip.line_id.get());
		if (null == line) {
			finish();
			return;
		}
		loadList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RefreshTripOrder.get().addOnEvent(listener);
	}

	@Override
	protected void onPause() {
		RefreshTripOrder.get().removeOnEvent(listener);
		super.onPause();
	}

	/**
	 * Rebuilds the whole list from app.tripOrderList on each event; it is registered only between
	 * onResume and onPause.
	 */
	Refresh.OnEventListener<DataTripOrder> listener = new Refresh.OnEventListener<DataTripOrder>() {
		@Override
		public boolean onEvent(DataTripOrder events) {
			loadList();
			return false;
		}
	};

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// FinishSuccess opens ChargeActivity for the selected order with the trip's price per
			// person and then redraws the rows. RefreshTripStatus rebuilds the list, and any other
			// message is shown as a network error.
			if (EnumPublic.FinishSuccess.ordinal() == msg.what) {
				if (null != selectOrder) {
					app.putSharedData("charge_order_id", selectOrder);
					Intent intent = new Intent(FindPeopleMyActivity.this, ChargeActivity.class);
					intent.putExtra("price_per_people", trip.price_per_people.get());
					startActivity(intent);
				}
				listPeople.invalidateViews();
			} else if (EnumPublic.RefreshTripStatus.ordinal() == msg.what) {
				loadList();
			} else {
				OtherUtil.NetworkErrorToast(FindPeopleMyActivity.this, msg);
			}
			// The dialog is dismissed and cleared after every kind of message.
			if (null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		}
	};

	private void loadList() {
		// Only a fully empty app.tripOrderList shows the hint; if orders exist but none pass the
		// filter below, an empty list is shown instead.
		if (0 == app.tripOrderList.size()) {
			listPeople.setVisibility(View.GONE);
			textHint.setVisibility(View.VISIBLE);
		} else {
			FindPeopleMyAdapter adapter = new FindPeopleMyAdapter(this) {
				@Override
				protected void onClick(View v, DataTripOrder item) {
					onAdapterClick(v, item);
				}
			};
			for (DataTripOrder item : app.tripOrderList.get()) {
				// Keeps this trip's orders that nobody has cancelled, then sorts them before
				// display.
				if (item.trip_id.equals(trip.trip_id)) {
					switch (item.status.get()) {
					case Cancel:
					case UserCancel:
					case OwnerCancel:
						break;
					default:
						adapter.add(item);
					}
				}
			}
			adapter.sort();
			listPeople.setAdapter(adapter);
			listPeople.setVisibility(View.VISIBLE);
			textHint.setVisibility(View.GONE);
		}
	}

	private void onAdapterClick(View v, DataTripOrder item) {
		if (R.id.button_call == v.getId()) {
			// Opens the dialer with the passenger's number rather than placing the call directly.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.mobile.get()));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		default:
			break;
		}
	}
}
