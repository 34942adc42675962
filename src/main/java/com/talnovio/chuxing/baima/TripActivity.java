/*
 * Shows the passengers of the current trip, taken as the first entry of app.tripList, and lets the
 * driver complete single orders and then the whole trip. loadList fills the list from
 * app.tripOrderList, and isFinsih decides whether the finish button is enabled. Both run on resume
 * and again on each RefreshTripOrder event while the screen is in the foreground. Completing an
 * order goes through NetTrip.FinishOrder and stores the returned status with TripOrderEdit.
 * Depending on that status it then opens the charge or order-finished screen, passing the order
 * under the shared key charge_order_id.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.adapter.TripOrderAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.TripEdit;
import com.talnovio.chuxing.database.TripOrderEdit;
import com.talnovio.chuxing.dialog.CarefulCarDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshTripOrder;

public class TripActivity extends AppActivity implements View.OnClickListener{
	private DataTrip trip;
	private TextView textHint;
	private ListView listPeople;
	private Button buttonFinsih;

	/**
	 * Registered in onResume and removed in onPause, so order updates only redraw the list while
	 * the screen is visible.
	 */
	Refresh.OnEventListener<DataTripOrder> listener = new Refresh.OnEventListener<DataTripOrder>() {

		@Override
		public boolean onEvent(DataTripOrder events) {
			buttonFinsih.setEnabled(isFinsih());
			loadList();
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip);
		textHint = (TextView) findViewById(R.id.text_hint);
		listPeople = (ListView) findViewById(R.id.list_people);
		buttonFinsih = (Button) findViewById(R.id.button_finsih);
		// The screen closes when there is no trip, when the first trip is null, or when its line
		// is missing locally. Finishing inside onCreate skips onResume, so loadList never runs
		// without a trip.
		if(app.tripList.size() != 0){
			trip = app.tripList.get(0);
			if(trip != null){
				DataLine line = LineEdit.getLine(trip.line_id.get());
				if(line == null){
					finish();
				}else{
					showCareful(getIntent().getBooleanExtra("isFirst", false)); 
				}
			}else{
				finish();
			}
		}
		else{
			finish();
		}
	}

	/**
	 * The precautions dialog shows only when the launching intent sets isFirst; its button needs
	 * no action.
	 */
	private void showCareful(boolean isFirst){
		if(isFirst){
			new CarefulCarDialog(this) {

				@Override
				public void OnClick(Return ret) {
				}
			}.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadList(){
		// The hint shows only when no orders are loaded at all. Orders of other trips and
		// cancelled ones are filtered out below, which can still leave the list empty.
		if(app.tripOrderList.size() == 0){
			listPeople.setVisibility(View.GONE);
			textHint.setVisibility(View.VISIBLE);
		}else{
			final TripOrderAdapter adapter = new TripOrderAdapter(this) {
				@Override
				protected void onClick(View v, DataTripOrder item) {
					onAdapterClick(v, item);
				}
			};
			for (DataTripOrder item : app.tripOrderList.get()) {
				// Only this trip's orders appear, and the three cancel statuses are left out.
				if(item.trip_id.equals(trip.trip_id)){
					switch (item.status.get()) {
					case Cancel:
					case UserCancel:
					case OwnerCancel:
						break;
					default:
						adapter.add(item);
						break;
					}
				}
			}
			adapter.sort();
			listPeople.setAdapter(adapter);
			listPeople.setVisibility(View.VISIBLE);
			textHint.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadList();		
		buttonFinsih.setEnabled(isFinsih());
		RefreshTripOrder.get().addOnEvent(listener);
	}

	@Override
	protected void onPause() {
		RefreshTripOrder.get().removeOnEvent(listener);				
		super.onPause();
	}

	private void onAdapterClick(View v, DataTripOrder item){
		// The main button acts by status: Finish opens the charge screen, FinishPay the
		// order-finished screen, and ServerFinishPay, ServerPay or Accept ask the server to finish
		// the order; other statuses do nothing.
		if(R.id.button_ok == v.getId()){
			switch (item.status.get()) {
			case Finish:
				app.putSharedData("charge_order_id", item);
				startActivity(new Intent(this,ChargeActivity.class));
				break;
			case FinishPay:
				app.putSharedData("charge_order_id", item);
				startActivity(new Intent(this,TripOrderFinishActivity.class));				
				break;
			case ServerFinishPay:
			case ServerPay:
			case Accept:
				finishOrder(item);
				break;
			}
		}else if(R.id.button_call == v.getId()){
			// The call uses a tel: URI with ACTION_VIEW, which opens the dialer with the
			// passenger's number.
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("tel:"+item.mobile.get()));  
			startActivity(intent); 
		}
	}

	private void finishOrder(DataTripOrder item){
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.show();
		new NetTrip.FinishOrder(app) {
			DataTripOrder order;

			// Keeps the order so onReturn can update it, then sends its id with the fixed value
			// 1.0.
			public void finish(DataTripOrder item){
				order = item;
				finish(item.order_id.get(), 1.0);
			}

			@Override
			public void onReturn(NetTrip.FinishOrderReturn data) {
				if(EnumNetworkCode.Return_Success == data.code.get()){
					listPeople.invalidateViews();
					// The order takes the status from the response and is saved locally, and that
					// status picks the next screen; any other status keeps the user here.
					order.status.set(data.data.get().order_status.get());
					TripOrderEdit.changeOrderStatus(order.trip_id.get(), order.order_id.get(), order.status.get());
					if(EnumOrderStatus.Finish == order.status.get()){
						app.putSharedData("charge_order_id", order);
						startActivity(new Intent(TripActivity.this,ChargeActivity.class));
					}
					else if(EnumOrderStatus.FinishPay == order.status.get()){
						app.putSharedData("charge_order_id", order);
						startActivity(new Intent(TripActivity.this,TripOrderFinishActivity.class));
					}
				}else{
					Toast.makeText(TripActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		}.finish(item);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.button_finsih:
			finsihTrip();
		// The finish case falls through into default, which only breaks.
		default:
			break;
		}
	}

	private void finsihTrip(){
		ProgressDialog progress = new ProgressDialog(this){
			@Override
			protected void init() {
				text_msg.setText("完成中．．．");
			}
		};

		progress.show();
		new NetTrip.FinsihTrip(app){
			@Override
			public void onHttpReturn(NetTrip.TripReturn data) {
				if(EnumNetworkCode.Return_Success == data.code.get()){
					// The trip is marked finished locally only after the server confirms; on
					// failure the code is shown in a toast and the screen stays.
					TripEdit.finsihTrip(trip.trip_id.get());//完成
					startActivity(new Intent(TripActivity.this, TripFinishActivity.class));
					finish();
				}
				else{
					Toast.makeText(TripActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
			}
		}.finsih(trip.trip_id.get());
	}

	/**
	 * Scans every order in app.tripOrderList, not just this trip's. Returns true for an empty
	 * list. Any status not listed keeps it false.
	 */
	public boolean isFinsih(){
		for (DataTripOrder item : app.tripOrderList.get()) {
			if(EnumOrderStatus.FinishPay != item.status.get()
					&& EnumOrderStatus.Evaluate != item.status.get()
					&& EnumOrderStatus.Cancel != item.status.get()
					&& EnumOrderStatus.UserCancel != item.status.get()
					&& EnumOrderStatus.OwnerCancel != item.status.get()){
				// The first order outside the done and cancel statuses ends the scan.
				return false;
			}
		}
		return true;
	}
}
