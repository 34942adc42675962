/*
 * Collects a ride request (start and end place, earliest and latest departure, passenger count, an
 * optional extra choice and a price) and publishes it as an order. Start and end come from intent
 * extras or from the map picker, and the other values come from dialogs. Each change updates the
 * fields and then calls showButtonRelase, which shows the release button only when the required
 * values are present. Releasing sends the order through NetOrder.AddOrder and, on success, stores
 * it in app.orderList and the database. If an invite trip was handed over through shared data and
 * has enough seats, the order is then joined to it with acceptTrip before the screen moves on to
 * FindCarActivity.
 */
package com.talnovio.chuxing.baima;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.database.OrderEdit;
import com.talnovio.chuxing.dialog.FindCarDialog;
import com.talnovio.chuxing.dialog.PersonsSetingDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.dialog.TimeSetingDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPlanOther;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.StringToDate;
import com.tools.typefilter.StringToDouble;

import java.util.Calendar;
import java.util.Date;

/**
 * Handles clicks for all of its controls in onClick, and watches the price field so that typing a
 * price re-evaluates the release button.
 */
public class ReleaseFindCarActivity extends AppActivity implements View.OnClickListener, TextWatcher {
	
	private final static String TAG = ReleaseFindPeopleActivity.class.getName();
	
	private Button buttonRelease;
	private TextView editStart;
	private TextView editEnd;
	private TextView textTimeMin;
	private TextView textTimeMax;
	private TextView textOther;
	
	private TextView textPersons;
	private EditText editPrice;
	
	/**
	 * These public fields start as empty strings, but onCreate overwrites them with intent extras
	 * that may be null; showButtonRelase treats a null province as a missing place.
	 */
	public String startProvince = "";
	public String startCity = "";
	public String startDistrict = "";
	public String startTownship = "";
	private String startAddress = "";
	/**
	 * The coordinates fall back to 0,0 when the latitude or longitude extras are absent.
	 */
	private LatLng startPoint = null;
	
	public String endProvince = "";
	public String endCity = "";
	public String endDistrict = "";
	public String endTownship = "";
	private String endAddress = "";
	private LatLng endPoint = null;
	
	/**
	 * The earliest and latest departure times of the departure window; the two time dialogs keep
	 * minDate no later than maxDate.
	 */
	private Date minDate = null;
	/**
	 * Stays null until the persons dialog is confirmed, and the release button stays hidden while
	 * it is null.
	 */
	private Integer peopleNum = null;
	
	private Date maxDate = null;
	/**
	 * Starts as Unknown and is not part of the button check, so an order can be released without
	 * choosing it.
	 */
	private EnumPlanOther vauleOther = EnumPlanOther.Unknown;
	
	/**
	 * A non-null value switches the screen into join mode: the button label changes, seats are
	 * checked and the trip is accepted after the order is created.
	 */
	private DataFindCar inviteTrip = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_release_find_car);
		
		buttonRelease = (Button) this.findViewById(R.id.button_release);
		editStart = (TextView) this.findViewById(R.id.text_start);
		editEnd = (TextView) this.findViewById(R.id.text_end);
		textTimeMin = (TextView) this.findViewById(R.id.text_time_min);
		textTimeMax = (TextView) this.findViewById(R.id.text_time_max);
		textOther = (TextView) this.findViewById(R.id.text_other);
		
		textPersons = (TextView) this.findViewById(R.id.text_persons);
		editPrice = (EditText) this.findViewById(R.id.edit_price);
		// Registering the watcher makes every price edit call afterTextChanged, which re-checks
		// the button.
		editPrice.addTextChangedListener(this);

		OtherUtil.setEditPriceFilter(editPrice);
		
		editStart.setFocusable(true);
		editStart.setFocusableInTouchMode(true);
		
		Intent intent = this.getIntent();
		startProvince = intent.getStringExtra("start_province");
		startCity = intent.getStringExtra("start_city");
		startDistrict = intent.getStringExtra("start_district");
		startTownship = intent.getStringExtra("start_township");
		startAddress = intent.getStringExtra("start_address");
		startPoint = new LatLng(intent.getDoubleExtra("start_latitude", 0), intent.getDoubleExtra("start_longitude", 0));
		editStart.setText(startAddress);
		
		endProvince = intent.getStringExtra("end_province");
		endCity = intent.getStringExtra("end_city");
		endDistrict = intent.getStringExtra("end_district");
		endTownship = intent.getStringExtra("end_township");
		endAddress = intent.getStringExtra("end_address");
		endPoint = new LatLng(intent.getDoubleExtra("end_latitude", 0), intent.getDoubleExtra("end_longitude", 0));
		editEnd.setText(endAddress);
		
		// The trip is removed from shared data right after it is read, so it is consumed once by
		// this screen.
		inviteTrip = (DataFindCar) app.getSharedData("invite_trip");
		app.removeSharedData("invite_trip");
		
		String time = intent.getStringExtra("plan_time_min");
		if(time != null){
			// The incoming time is parsed with the full date-time pattern and shown only as month,
			// day, hour and minute.
			minDate = StringToDate.parse(time, "yyyy-MM-dd HH:mm:ss");
			textTimeMin.setText(DateToString.format(minDate, "MM月dd日 HH:mm"));
		}
		
		time = intent.getStringExtra("plan_time_max");
		if(time != null){
			maxDate = StringToDate.parse(time, "yyyy-MM-dd HH:mm:ss");
			textTimeMax.setText(DateToString.format(maxDate, "MM月dd日 HH:mm"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-evaluates the button on each resume so that it matches the values loaded in onCreate.
		showButtonRelase();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v){
		// Ids not listed here are ignored.
		switch(v.getId()){
			case R.id.button_return:
				finish();
				break;
				
			case R.id.text_start:{
				textStart();
				break;
			}
			
			case R.id.text_end:{
				textEnd();
				break;
			}
			
			case R.id.text_other:{
				textOther();
				break;
			}
			
			case R.id.text_time_min:{
				textTimeStart();
				break;
			}
			
			case R.id.text_time_max:{
				textTimeEnd();
				break;
			}
			
			case R.id.text_persons:
				textPersons();
				break;
				
			case R.id.button_release:
				release();
				break;
		}
	}
	
	private void textOther(){
		// Only a Yes result stores the choice and updates the label; cancelling keeps the previous
		// value.
		FindCarDialog other = new FindCarDialog(this) {
			@Override
			public void OnClick(Return ret, EnumPlanOther other) {
				if(Return.Yes == ret){
					vauleOther = other;
					textOther.setText(other.toString());
					showButtonRelase();
				}
			}
		};
		
		other.setDefaultValue(vauleOther);
		other.show();
	}
	
	private void textPersons(){
		PersonsSetingDialog persons = new PersonsSetingDialog(this) {
			@Override
			public void onResult(Return ret, Integer num) {
				if(Return.Yes == ret){
					peopleNum = num;
					textPersons.setText(num + "人");
					showButtonRelase();
				}
			}
		};
		
		persons.show();
	}
	
	private void textTimeEnd(){
		// Picks the latest departure. If the new maximum is earlier than the minimum, the minimum
		// is pulled down to it; for example, a minimum of 10:00 and a chosen maximum of 09:30
		// leave both at 09:30.
		TimeSetingDialog time = new TimeSetingDialog(this) {
			@Override
			protected void init() {
				textTitle.setText("选择最晚出发时间");
			}
			@Override
			public void onResult(Return ret, Date date) {
				if(Return.Yes == ret){
					maxDate = date;
					textTimeMax.setText(DateToString.format(date, "MM月dd日 HH:mm"));
					if((minDate != null) && (minDate.getTime() > maxDate.getTime())){
						minDate = date;
						textTimeMin.setText(DateToString.format(date, "MM月dd日 HH:mm"));
					}
					
					showButtonRelase();
				}
			}
		};
		
		// Times earlier than 30 minutes from now cannot be picked.
		Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 30);
        time.setLimitTime(c.getTime());
        
        // A missing or too-early maxDate is replaced by the limit before the dialog opens. This
        // assignment to the field happens even if the user then cancels.
        if(null == maxDate || maxDate.getTime() < c.getTime().getTime()){
		    maxDate = c.getTime();
        }
        
		time.setDefulteValue(maxDate);
		time.show();
	}
	
	private void textTimeStart(){
		// Mirrors textTimeEnd: a new minimum later than the maximum pushes the maximum up to the
		// same time.
		TimeSetingDialog time = new TimeSetingDialog(this) {
			@Override
			protected void init() {
				textTitle.setText("选择最早出发时间");
			}
			@Override
			public void onResult(Return ret, Date date) {
				if(Return.Yes == ret){
					minDate = date;
					textTimeMin.setText(DateToString.format(date, "MM月dd日 HH:mm"));
					if((maxDate != null) && (minDate.getTime() > maxDate.getTime())){
						maxDate = date;
						textTimeMax.setText(DateToString.format(date, "MM月dd日 HH:mm"));
					}
					
					showButtonRelase();
				}
			}
		};
		
		Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 30);
        time.setLimitTime(c.getTime());
        
        if(null == minDate || minDate.getTime() < c.getTime().getTime()){
            minDate = c.getTime();
        }
        
		time.setDefulteValue(minDate);
		time.show();
	}
	
	private void textEnd(){
		// Opens the map picker with a title; the chosen place comes back in onActivityResult under
		// the end request code.
		Intent it = new Intent(this, SelectMapActivity.class);
		it.putExtra("activity_title", "到达位置");
		
		this.startActivityForResult(it, REQUESTCODE_SELECT_END_ADDRESS);
	}
	
	private void textStart(){
		Intent it = new Intent(this, SelectMapActivity.class);
		it.putExtra("activity_title", "出发位置");
		
		this.startActivityForResult(it, REQUESTCODE_SELECT_START_ADDRESS);
	}
	
	private void release() {
		// Only in join mode, this compares the passenger count with the trip's remaining seats.
		// For example, 3 passengers and 2 seats open the dialog, while 2 and 2 release directly.
		// Yes publishes a standalone order, and the other button only closes the dialog so the
		// form can be edited.
		if((null != inviteTrip) && (peopleNum > inviteTrip.people_num.get())){
			new SystemDialog(this, SystemDialog.Style.YesNo){
				@Override
				public void onClick(Return ret) {
					if(Return.Yes == ret){
						releaseOrder();
					}
				}
				
				@Override
				public void init() {
					textTitle.setText("提示");
					textMessage.setText("不能加入到车主行程中，\n您行程人数大于车主剩余座位数");
					buttonNo.setText("修改");
					buttonYes.setText("发布行程");
				}
			}.show();
		}else{
			releaseOrder();
		}
	}
	
	private void releaseOrder() {
		// Builds the order from the current field values; the release button is reachable only
		// when the places, count, times and price are set.
		final DataOrder order = new DataOrder();
		
		order.start_district_a.set(startProvince);
		order.start_district_b.set(startCity);
		order.start_district_c.set(startDistrict);
		order.start_district_d.set(startTownship);
		if(order.start_district_d.isEmpty()){
			order.start_district_d.set("");
		}
		order.start_address.set(startAddress);
		order.start_pos_lat.set(startPoint.latitude);
		order.start_pos_lng.set(startPoint.longitude);
		
		order.end_district_a.set(endProvince);
		order.end_district_b.set(endCity);
		order.end_district_c.set(endDistrict);
		order.end_district_d.set(endTownship);
		if(order.end_district_d.isEmpty()){
			order.end_district_d.set("");
		}
		order.end_address.set(endAddress);
		order.end_pos_lat.set(endPoint.latitude);
		order.end_pos_lng.set(endPoint.longitude);
		
		order.people_num.set(peopleNum);
		order.plan_time_min.set(minDate);
		order.plan_time_max.set(maxDate);
		order.plan_other.set(vauleOther);
		// The price text is converted to a double; the button is hidden while this text is empty.
		order.plan_price.set(StringToDouble.parseToDouble(editPrice.getText().toString()));
		
		final ProgressDialog progress = new ProgressDialog(this) {@Override
			protected void init() {
				text_msg.setText("正在发布．．．");
			}
		};
		progress.show();

		// Runs asynchronously; the progress dialog is dismissed in the callback on both success
		// and failure.
		new NetOrder.AddOrder(app){
			@Override
			public void onReturn(NetOrder.AddorderReturn data) {
				if(data.code.equals(EnumNetworkCode.Return_Success)){
					// The server returns the new order id. The time is taken locally and the
					// status is set to Release before the order is added to the in-memory list and
					// the database.
					order.order_id.set(data.data.get());
					order.order_time.set(new Date());
					order.status.set(EnumOrderStatus.Release);
					
					app.orderList.add(order);
					OrderEdit.insertOrder(order);
					
					// The seat count is checked again because the over-capacity dialog can still
					// lead here. The trip is joined only when the passengers fit; otherwise the
					// user goes straight to FindCarActivity.
					if((null != inviteTrip) && (peopleNum <= inviteTrip.people_num.get())){
						acceptTrip(order);
					}else{
						startActivity(new Intent(ReleaseFindCarActivity.this, FindCarActivity.class));
						finish();
					}
				}else{
					// On failure the screen stays open and shows the returned code.
					Toast.makeText(ReleaseFindCarActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
				
				progress.dismiss();
			}
		}.send(order);
	}

	/**
	 * Joins the already created order to the invite trip using the server order id and the trip
	 * id.
	 */
	private void acceptTrip(final DataOrder order){
		final ProgressDialog progress = new ProgressDialog(this) {@Override
			protected void init() {
				text_msg.setText("加入行程．．．");
			}
		};
		
		progress.show();
		
		new NetOrder.AcceptTrip(app){
			@Override
			public void onReturn(HttpReturn data) {
				if(EnumNetworkCode.Return_Success == data.code.get()){
					// On success the order receives the trip's per-person price. This happens
					// after insertOrder has already run for the order.
					order.server_price.set(inviteTrip.price_per_people.get());

					startActivity(new Intent(ReleaseFindCarActivity.this, FindCarActivity.class));
					finish();
				}else{
					// On failure the order remains created and listed, and the screen stays open.
					Toast.makeText(ReleaseFindCarActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
				
				progress.dismiss();
			}
		}.accept(order.order_id.get(), inviteTrip.trip_id.get());
	}
	

	/**
	 * Hides the button while any required value is missing; the extra choice and the coordinates
	 * are not checked. In join mode the label is replaced, and it is never set back.
	 */
	private void showButtonRelase(){
		if(startProvince == null
		|| endProvince == null
		|| peopleNum == null
		|| minDate == null
		|| maxDate == null
		|| editPrice.getText().length() <= 0){
			buttonRelease.setVisibility(View.GONE);
		}else{
			buttonRelease.setVisibility(View.VISIBLE);
		}
		
		if(null != inviteTrip){
			buttonRelease.setText("立即同行");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied, so a cancelled picker leaves the previous place and
		// the button state unchanged.
		if(REQUESTCODE_SELECT_START_ADDRESS == requestCode){
			if(resultCode == Activity.RESULT_OK){
				startProvince = data.getStringExtra("return_province");
				startCity = data.getStringExtra("return_city");
				startDistrict = data.getStringExtra("return_district");
				startTownship = data.getStringExtra("return_township");
				startAddress = data.getStringExtra("return_address");
				// Missing coordinate extras default to 0,0, as in onCreate.
				startPoint = new LatLng(data.getDoubleExtra("return_latitude", 0), data.getDoubleExtra("return_longitude", 0));
				editStart.setText(startAddress);
				
				showButtonRelase();
			}
		}else if(REQUESTCODE_SELECT_END_ADDRESS == requestCode){
			if(resultCode == Activity.RESULT_OK){
				endProvince = data.getStringExtra("return_province");
				endCity = data.getStringExtra("return_city");
				endDistrict = data.getStringExtra("return_district");
				endTownship = data.getStringExtra("return_township");
				endAddress = data.getStringExtra("return_address");
				endPoint = new LatLng(data.getDoubleExtra("return_latitude", 0), data.getDoubleExtra("return_longitude", 0));
				editEnd.setText(endAddress);
				
				showButtonRelase();
			}
		}
		
		// The base class receives every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	/**
	 * 文字变化时判断按钮显示
	 */
	@Override
	public void afterTextChanged(Editable s) {
		showButtonRelase();
	}
	

	/**
	 * These codes tell onActivityResult whether the picker was opened for the start or for the end
	 * place.
	 */
	private final static int REQUESTCODE_SELECT_START_ADDRESS = 1;
	private final static int REQUESTCODE_SELECT_END_ADDRESS = 2;
}
