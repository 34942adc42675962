/*
 * Shows the driver trip invitations stored for the user's first order and lets the user phone a
 * driver or accept an invitation. While resumed, the activity installs app.handlerFindCarInvite.
 * That handler reloads the list on OrderEvents, checks the order status on AcceptSuccess or
 * OrderStatusChange, and shows network errors for any other message. Accepting runs an AcceptTrip
 * request. On success it records the acceptance locally, marks the order Accept and posts
 * AcceptSuccess, after which orderStatusChange returns RESULT_OK and closes the screen.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovio.chuxing.adapter.FindCarInviteAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.data.DataTripEvents;
import com.talnovio.chuxing.database.TripEventEdit;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.type.TypeArray;

/*
 * 司机邀请顺风车列表
 */
public class FindCarInviteActivity extends AppActivity implements View.OnClickListener {
  
  private int colorBlack;
  private TextView textHint;
  private ListView listCar;
  private ProgressDialog dialog;
  /**
   * The first entry of app.orderList, captured in onCreate and read by the handler branches,
   * buttonAccept and orderStatusChange.
   */
  private DataOrder order = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_car_invite);
    
    colorBlack = ContextCompat.getColor(this, R.color.colorBlack);
    
    textHint = (TextView) findViewById(R.id.text_hint);
    listCar = (ListView) findViewById(R.id.list_car);
    
    // With no usable order the activity finishes inside onCreate, and Android then skips onResume,
    // so the handler and showInvite never run with order still null.
    if (app.orderList.size() == 0 || (order = app.orderList.get(0)) == null) {// 数据错误
      finish();
    } else {
      textHint.setVisibility(View.GONE);
    }
  }
  
  private void showInvite() {
    // Each call builds a new adapter from the stored events for the first order, so any expanded
    // row is reset when the list reloads. An empty result hides the list and shows the hint
    // instead.
    TypeArray<DataTripEvents> tripList = TripEventEdit.loadList(app.orderList.get(0).order_id.get());
    if (tripList.size() > 0) {
      FindCarInviteAdapter adapter = new FindCarInviteAdapter(this) {
        @Override
        protected void onClick(View v, DataTripEvents item) {
          onAdapterClick(v, item);
        }
      };
      
      for (DataTripEvents trip : tripList.get()) {
        adapter.add(trip);
      }
      
      listCar.setAdapter(adapter);
      
      listCar.setVisibility(View.VISIBLE);
      textHint.setVisibility(View.GONE);
    } else {// 没有司机邀请
      listCar.setVisibility(View.GONE);
      textHint.setVisibility(View.VISIBLE);
    }
  }
  
  private void onAdapterClick(View v, DataTripEvents item) {
    switch (v.getId()) {
      case R.id.button_call:
        buttonCall(item);
        break;
      case R.id.button_agree:
        buttonAccept(item);
        break;
    }
  }
  
  /**
   * 同意司机邀请
   */
  private void buttonAccept(DataTripEvents item) {
    // The progress dialog is created only if none is held; the handler dismisses and clears it
    // after any message, so repeated taps share one dialog.
    if (dialog == null) {
      dialog = new ProgressDialog(this);
      dialog.show();
    }
    new NetOrder.AcceptTrip(app) {
      public String order_id;
      public String trip_id;
      
      @Override
      public void onReturn(HttpReturn data) {
        if (EnumNetworkCode.Return_Success == data.code.get()) {
          TripEventEdit.accept(trip_id, order_id);
          // The order is joined now: AcceptSuccess closes the screen by this status.
          order.status.set(EnumOrderStatus.Accept);
          OtherUtil.sendHandlerEmptyMessage(FindCarInviteActivity.this.app.handlerFindCarInvite,
              EnumPublic.AcceptSuccess.ordinal());
        } else {
          OtherUtil.sendNetworkHandler(FindCarInviteActivity.this.app.handlerFindCarInvite, data);
        }
      }
      
      @Override
      public void accept(String order_id, String trip_id) {
        this.order_id = order_id;
        this.trip_id = trip_id;
        super.accept(order_id, trip_id);
      }
    }.accept(item.order_id.get(), item.trip_id.get());
  }
  
  /**
   * 电话联系
   */
  private void buttonCall(DataTripEvents item) {
    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than placing
    // the call directly.
    Intent data = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.mobile.get()));
    startActivity(data);
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_return:
        finish();
        break;
    }
  }
  
  @Override
  protected void onPause() {
    // Clearing the shared handler while paused means code reading app.handlerFindCarInvite finds
    // null while this screen is not in front; onResume installs a fresh one.
    app.handlerFindCarInvite = null;
    
    super.onPause();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    app.handlerFindCarInvite = new Handler() {
      @Override
      public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        
        if (EnumPublic.OrderEvents.ordinal() == msg.what) {// 司机列表
          showInvite();
        } else if (EnumPublic.AcceptSuccess.ordinal() == msg.what) {// 同意司机
          orderStatusChange(order.order_id.get());
        } else if (EnumPublic.OrderStatusChange.ordinal() == msg.what) {// 订单状态改变
          // The order id arrives as an int in arg1 and is turned into text; 1024 becomes "1024"
          // for comparison with the held order.
          orderStatusChange(msg.arg1 + "");
        } else {
          OtherUtil.NetworkErrorToast(FindCarInviteActivity.this, msg);
        }
        // Every message, including list reloads and errors, ends the progress dialog started by
        // buttonAccept.
        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
        }
      }
    };
    
    // The list is loaded directly on each resume as well as on each OrderEvents message.
    showInvite();
  }
  
  /**
   * 订单状态改变
   */
  private void orderStatusChange(String orderID) {
    // The screen closes with RESULT_OK only when the id matches the held order and its status is
    // Arrive, UserArrive, OwnerArrive, Accept or Start; any other status leaves it open.
    if (order.order_id.equals(orderID)
        && (EnumOrderStatus.Arrive == order.status.get()
            || EnumOrderStatus.UserArrive == order.status.get()
            || EnumOrderStatus.OwnerArrive == order.status.get()
            || EnumOrderStatus.Accept == order.status.get() || EnumOrderStatus.Start == order.status
              .get())) {
      Intent data = new Intent();
      setResult(RESULT_OK, data);
      
      finish();
    }
  }
}
