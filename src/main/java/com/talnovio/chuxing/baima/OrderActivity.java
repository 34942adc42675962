/*
 * Shows the passenger's current ride order, taken from the first entry of app.orderList, with
 * driver details, route, seats, note, price and time. While the screen is resumed it listens to
 * RefreshOrder. Each event first checks whether this order has reached Finish (go to PayActivity)
 * or FinishPay (go to OrderFinishActivity), then re-runs showCareful, which updates the status
 * text and the pay bar. The menu offers cancellation, which calls the server and drops the order
 * locally on success.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataNotice;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.database.NoticeEdit;
import com.talnovio.chuxing.database.OrderEdit;
import com.talnovio.chuxing.dialog.CarefulUserDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.other.OtherUtil;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshOrder;
import com.tools.image.LoadImage;
import com.tools.typefilter.DoubleToString;
import com.widget.CustomImageView;
import com.widget.PopupMenu;

public class OrderActivity extends AppActivity implements View.OnClickListener {

    private DataOrder order=null;
    private CustomImageView imageHead;
    private ImageButton buttonMenu;
    private PopupMenu popupMenu=null;
    private LinearLayout layoutPay;
    private CarefulUserDialog mCarefulDialog=null;
    private DataOrder.DataTrip trip;
    private int colorBlack;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
        colorBlack= ContextCompat.getColor(this,R.color.colorBlack);
		// The screen closes at once unless there is a first order that has a trip, since the later
		// methods read both order and trip.
		if(app.orderList.size()==0){
			finish();
			return;
		}

        order=app.orderList.get(0);
        if(order==null){
            finish();
            return;
        }

        trip=order.trip.get();
        if(trip==null){
            finish();
            return;
        }

		imageHead=(CustomImageView)findViewById(R.id.image_head);
		buttonMenu=(ImageButton)findViewById(R.id.button_menu);
		layoutPay=(LinearLayout)findViewById(R.id.layout_pay);
		((TextView)findViewById(R.id.text_name)).setText(order.server_name.get());
		OtherUtil.showSex((ImageView)findViewById(R.id.image_sex),order.server_sex.get());
        ((TextView)findViewById(R.id.text_start)).setText(OtherUtil.showAddress(trip.start_district_a.get(),trip.start_district_b.get(),trip.start_district_c.get(),trip.start_address.get(),colorBlack));
        ((TextView)findViewById(R.id.text_end)).setText(OtherUtil.showAddress(trip.end_district_a.get(),trip.end_district_b.get(),trip.end_district_c.get(),trip.end_address.get(),colorBlack));
		((TextView)findViewById(R.id.text_people)).setText(String.valueOf(trip.people_num.get())+"人");
		((TextView)findViewById(R.id.text_note)).setText(trip.note.get());
		((TextView)findViewById(R.id.text_price)).setText(DoubleToString.format(order.server_price.get(),2)+"元/人");
		((TextView)findViewById(R.id.text_mobile)).setText("联系车主"+order.server_user_mobile.get());
        if(!trip.start_time_min.isEmpty() && !trip.start_time_max.isEmpty()){
            ((TextView)findViewById(R.id.text_time)).setText(OtherUtil.formatDate(trip.start_time_min.get(),trip.start_time_max.get()));
        }
	}

	/**
	 * Becomes true once the order is paid (FinishPay or ServerFinishPay) during a started trip. It
	 * hides the pay bar and disables cancel in the menu.
	 */
	private boolean isPay=false;
	private void showCareful(){
		// The reminder dialog appears at most once per order and trip. A ShowOrderDialog notice is
		// recorded before showing, and its presence blocks later showings.
		if(EnumTripStatus.Start==order.trip_status.get() && mCarefulDialog==null && NoticeEdit.getNotice(order.order_id.get(),order.trip_id.get(), DataNotice.Type.ShowOrderDialog)==null){
			NoticeEdit.addNotice(order.order_id.get(),order.trip_id.get(), DataNotice.Type.ShowOrderDialog);
			mCarefulDialog=new CarefulUserDialog(this){
				@Override
				public void OnClick(Return ret) {
				}
			};
			mCarefulDialog.show();
		}

		// Release means the trip has not started and the pay bar is hidden. Start keeps the pay
		// bar visible until the order is paid. Finish closes the screen, and other statuses leave
		// the views unchanged.
		if(EnumTripStatus.Release==order.trip_status.get()){
			isPay=false;
			layoutPay.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.text_title)).setText("拼车成功，等待出发");
            ((TextView)findViewById(R.id.text_message)).setText("请尽快与车主电话联系，确认上车时间与地点");
		}else if(EnumTripStatus.Start==order.trip_status.get()){
            ((TextView)findViewById(R.id.text_title)).setText("车主已出发");
            ((TextView)findViewById(R.id.text_message)).setText("请做好上车准备，并保持电话畅通");
			isPay=EnumOrderStatus.ServerFinishPay==order.status.get() || EnumOrderStatus.FinishPay==order.status.get();
			layoutPay.setVisibility(isPay ? View.GONE : View.VISIBLE);
		}else if(EnumTripStatus.Finish==order.trip_status.get()){
            finish();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoadImage.get().load(order.server_pic.get(),new LoadImage.LoadingListener(imageHead));
		// Paired with the removal in onPause, so status events arrive only while the screen is in
		// the foreground.
		RefreshOrder.get().addOnEvent(refreshEvent);
		showCareful();
	}

	@Override
	protected void onPause() {
		RefreshOrder.get().removeOnEvent(refreshEvent);
		super.onPause();
	}

	//拼车状态变化监听
	private Refresh.OnEventListener<DataOrder> refreshEvent=new Refresh.OnEventListener<DataOrder>() {
		@Override
		public boolean onEvent(DataOrder events) {
			// Routing to another screen runs first, then the status text and pay bar are
			// refreshed.
			orderStatusChange(events.order_id.get());
			showCareful();
            return true;
		}
	};

	//拼车状态变化
	private void orderStatusChange(String orderId){
		// Ignores events for other orders; the routing then reads the status of the order object
		// this screen holds, not of the event.
		if(!order.order_id.equals(orderId)){
			return;
		}

		if(EnumOrderStatus.Finish==order.status.get() ){
			startActivity(new Intent(this,PayActivity.class));
			finish();
		}else if(EnumOrderStatus.FinishPay==order.status.get()){
			startActivity(new Intent(this,OrderFinishActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.button_return:
				finish();
				break;
			case R.id.button_menu:
				buttonMenu();
				break;
			case R.id.button_call:
				buttonCall();
				break;
			case R.id.button_pay:
				buttonPay();
				break;
		}
	}

	private void buttonPay(){
		startActivity(new Intent(this,PayActivity.class));
	}

	/**
	 * Builds the popup once and reuses it. Each tap toggles it, anchored at the menu button and
	 * shifted right by half the button's layout width.
	 */
	private void buttonMenu(){
		if(popupMenu==null) {
			popupMenu = new PopupMenu(this, R.layout.menu_find_car, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) {

				@Override
				public int[] setItemResources() {
					return new int[]{R.id.text_cancel};
				}

				@Override
				public void onItemClick(View v) {
					if(R.id.text_cancel==v.getId()){
						cancelOrder();
					}
				}

				// Applied on every show, so cancel becomes disabled once the order is paid, and
				// the share item is always hidden.
				@Override
				public void showAsDropDown(View anchor, int xoff, int yoff) {
					if(isPay){
						popupView.findViewById(R.id.text_cancel).setEnabled(false);
					}
					popupView.findViewById(R.id.text_share).setVisibility(View.GONE);
					super.showAsDropDown(anchor, xoff, yoff);
				}
			};
		}

		if(!popupMenu.isShowing()){
			popupMenu.showAsDropDown(buttonMenu, buttonMenu.getLayoutParams().width/2,0);
		}else {
			popupMenu.dismiss();
		}
	}

	/**
	 * On success the order is removed from app.orderList and from the local store via OrderEdit,
	 * and the screen closes. Otherwise the result code is shown as a toast, and the progress
	 * dialog is dismissed in both cases.
	 */
	private void cancelOrder(){
		final ProgressDialog dialog=new ProgressDialog(this);
		dialog.show();
		new NetOrder.CancelOrder(app){

			@Override
			public void onReturn(HttpReturn data) {
				if(EnumNetworkCode.Return_Success == data.code.get()){
					OrderActivity.this.app.orderList.remove(order);
					OrderEdit.cancelOrder(order.order_id.get());
					finish();
				} else{
					Toast.makeText(OrderActivity.this,data.code.get().toString(),Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		}.cancel(order.order_id.get());
	}

	/**
	 * Opens the dialer with the driver's number via ACTION_VIEW on a tel: URI; the user still has
	 * to place the call.
	 */
	private void buttonCall(){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + order.server_user_mobile.get()));
		startActivity(intent);
	}
}
