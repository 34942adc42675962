/*
 * Shows the driver's current published trip, the first entry of app.tripList, with its route,
 * time, seats and price, and lists passenger requests that match it. Requests are fetched page by
 * page through NetOrder.SearchList using one shared searchParam. Pulling down reloads page 1 into
 * a fresh adapter, and pulling up appends the next page; both skip requests already in
 * app.tripOrderList. Tapping a request opens InviteActivity, and an OK result with a chosen
 * request leads through a confirmation dialog to NetTrip.AcceptOrder and a reload. The menu
 * cancels or shares the trip, and the start button starts it and moves to TripActivity.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.adapter.FindPeopleAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.application.Share;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.TripEdit;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.network.NetShare;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.other.OtherUtil;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshMatchOrder;
import com.talnovio.chuxing.refresh.RefreshTripOrder;
import com.tencent.tauth.Tencent;
import com.tools.type.TypeArray;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.DoubleToString;
import com.widget.PopupMenu;
import com.widget.refreshLayout.RefreshLayout;
import com.widget.refreshLayout.RefreshLayoutDirection;

public class FindPeopleActivity extends AppActivity implements View.OnClickListener, RefreshLayout.OnRefreshListener {
	private static final String TAG = FindPeopleActivity.class.getName();
	private PopupMenu popupMenu = null;
	/**
	 * Number of the last result page loaded. onLoading asks for page + 1, and loadingSuccess
	 * raises it only when that page came back non-empty, so after an empty page the same page is
	 * asked for again on the next pull-up.
	 */
	private int page = 1;
	/**
	 * Adapter currently on listPeople: refreshingSuccess replaces it, and loadingSuccess appends
	 * to it.
	 */
	private FindPeopleAdapter adapter;// 适配器
	private ImageButton buttonMenu;
	private Button buttonStart;
	private TextView textCount;
	private TextView textHint;
	private ListView listPeople;
	private RefreshLayout layoutRelative;
	private DataTrip trip;
	private DataLine line;
	private int colorBlack;
	/**
	 * Search filter filled once in onCreate from the trip's line and time window; later searches
	 * change only its page field.
	 */
	private NetOrder.SearchParam searchParam = new NetOrder.SearchParam();
	private Share share;
	/**
	 * Request code for InviteActivity; onActivityResult matches it to read the chosen request.
	 */
	private static final int RESULT_INVITE_OK = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_people);

		colorBlack = ContextCompat.getColor(this, R.color.colorBlack);
		buttonMenu = (ImageButton) findViewById(R.id.button_menu);
		buttonStart = (Button) findViewById(R.id.button_start);
		textCount = (TextView) findViewById(R.id.text_count);
		textHint = (TextView) findViewById(R.id.text_hint);
		listPeople = (ListView) findViewById(R.id.list_people);
		layoutRelative = (RefreshLayout) findViewById(R.id.layout_relative);
		layoutRelative.setOnRefreshListener(this);
		// Only the first trip in the app-wide list is shown; with an empty list, trip stays null
		// and the activity closes.
		if (0 != app.tripList.size())
			trip = app.tripList.get(0);
		if (null == trip) {
			// The return after finish stops onCreate before the code below dereferences trip or
			// line.
			finish();
			return;
		}

		line = LineEdit.getLine(trip.line_id.get());
		if (null == line) {
			finish();
			return;
		}

		// Copy the route's four district levels at each end, plus the trip's departure window and
		// seat count, into the search, so only requests for this route and time are listed.
		searchParam.start_district_a.set(line.start_district_a.get());
		searchParam.start_district_b.set(line.start_district_b.get());
		searchParam.start_district_c.set(line.start_district_c.get());
		searchParam.start_district_d.set(line.start_district_d.get());
		searchParam.end_district_a.set(line.end_district_a.get());
		searchParam.end_district_b.set(line.end_district_b.get());
		searchParam.end_district_c.set(line.end_district_c.get());
		searchParam.end_district_d.set(line.end_district_d.get());
		searchParam.start_time_max.set(trip.start_time_max.get());
		searchParam.start_time_min.set(trip.start_time_min.get());
		searchParam.people_num.set(trip.people_num.get());

		findViewById(R.id.button_start).setOnClickListener(this);
		((TextView) findViewById(R.id.text_start))
				.setText(OtherUtil.showAddress(line.start_district_a.get(), line.start_district_b.get(),
						line.start_district_c.get(), line.start_address.get(), colorBlack));
		((TextView) findViewById(R.id.text_end))
				.setText(OtherUtil.showAddress(line.end_district_a.get(), line.end_district_b.get(),
						line.end_district_c.get(), line.end_address.get(), colorBlack));
		((TextView) findViewById(R.id.text_people)).setText(String.valueOf(line.people_num.get()) + "人");
		((TextView) findViewById(R.id.text_note)).setText(trip.note.get());
		((TextView) findViewById(R.id.text_time)).setText(OtherUtil.formatDate(trip.start_time_min.get(), trip.start_time_max.get()));
		((TextView) findViewById(R.id.text_price)).setText(DoubleToString.format(trip.price_per_people.get(), 2) + "元/人");

		// Needs trip already set, because the share object is tied to its trip id.
		initShaer();
	}

	private void initShaer() {
		// Each platform override uses this activity's title and summary; QQ and Qzone first
		// resolve the image through the server.
		share = new Share(this) {
			@Override
			public boolean shareToQQ(String title, String summary, String target, String imageUrl, boolean isCall) {
				// With isCall false, this only starts a server lookup of the image URL, with the
				// {s} placeholder replaced by the platform name. The response calls shareToQQ
				// again with isCall true, and that second call is the one that shares. The outer
				// call returns false at once.
				if (isCall)
					return super.shareToQQ(title, summary, target, imageUrl, isCall);
				else
					new NetShare.getShareImageUrl(app) {
						@Override
						protected void onHttpReturn(NetShare.ShareImageReturn data) {
							if (EnumNetworkCode.Return_Success == data.code.get()) {
								if (0 < data.data.size()) {
									// QQ uses only the first returned image.
									share.shareToQQ(FindPeopleActivity.this.getShareTitle(), getShareSummary(), target, data.data.get(0).url.get(), true);
								}
							}
						}
					}.get(imageUrl.replace("{s}", NetShare.ShareType.QQ.name()));
				return false;
			}

			@Override
			public boolean shareToQzone(String title, String summary, String target, boolean isCall, String... imageUrl) {
				boolean ret = false;
				if (isCall)
					ret = super.shareToQzone(title, summary, target, isCall, imageUrl);
				else
					new NetShare.getShareImageUrl(app) {
						@Override
						protected void onHttpReturn(NetShare.ShareImageReturn data) {
							if (EnumNetworkCode.Return_Success == data.code.get()) {
								if (0 < data.data.size()) {
									// Qzone takes every returned image, copied into the array in
									// response order.
									String[] url = new String[data.data.size()];
									int i = 0;
									for (NetShare.ShareImage item : data.data.get())
										url[i++] = item.url.get();
									share.shareToQzone(FindPeopleActivity.this.getShareTitle(), getShareSummary(), target, true, url);
								}
							}
						}
					}.get(imageUrl[0].replace("{s}", NetShare.ShareType.QZone.name()));
				// ret stays false on the deferred path; only the direct isCall path returns the
				// parent's result.
				return ret;
			}

			@Override
			public boolean shareToWeChat(String title, String summary, String target, String imageUrl, boolean isCall) {
				// WeChat needs no lookup: the placeholder is filled with the WeChat type name and
				// the call goes straight to the parent.
				return super.shareToWeChat(FindPeopleActivity.this.getShareTitle(), getShareSummary(), target, imageUrl.replace("{s}", NetShare.ShareType.WeChat.name()), isCall);
			}
		};
		share.setTripId(trip.trip_id.get());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:// 返回键
			finish();
			break;
		case R.id.button_menu:// 菜单键
			buttonMenu();
			break;
		case R.id.button_start:// 发车
			startTrip();
			break;
		case R.id.layout_passenger:// 乘客列表
			startActivity(new Intent(this, FindPeopleMyActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * On success, copies the server's new status onto the shared trip object, opens TripActivity
	 * flagged as a first visit and closes this screen. On failure it shows the error code. The
	 * progress dialog is dismissed in both branches.
	 */
	private void startTrip() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.show();
		new NetTrip.StartTrip(app) {
			@Override
			public void onHttpReturn(NetTrip.TripReturn data) {
				if (EnumNetworkCode.Return_Success == data.code.get()) {
					trip.status.set(data.data.get().trip_status.get());
					Intent intent = new Intent(FindPeopleActivity.this, TripActivity.class);
					intent.putExtra("isFirst", true);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(FindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		}.start(trip.trip_id.get());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The match listener is registered only between onStart and onStop, and it returns true
		// for every event without touching the screen.
		RefreshMatchOrder.get().addOnEvent(matchListener);
	}

	@Override
	protected void onStop() {
		RefreshMatchOrder.get().removeOnEvent(matchListener);
		super.onStop();
	}

	Refresh.OnEventListener<DataFindPeople> matchListener = new Refresh.OnEventListener<DataFindPeople>() {
		@Override
		public boolean onEvent(DataFindPeople events) {
			return true;
		}
	};

	private void buttonMenu() {
		if (null == popupMenu)
			popupMenu = new PopupMenu(this, R.layout.menu_find_car, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {
				@Override
				public int[] setItemResources() {
					return new int[] { R.id.text_cancel,R.id.text_share, };
				}
				@Override
				public void onItemClick(View v) {
					if (R.id.text_cancel == v.getId())
						cancelTrip();
					else if (R.id.text_share == v.getId())
						share.shareDialog(getShareTitle(), getShareSummary(), share.getShareUrl("1"), share.getShareIconUrl("1"));
				}
			};
		if (!popupMenu.isShowing())
			popupMenu.showAsDropDown(buttonMenu, buttonMenu.getLayoutParams().width / 2, 0);
		else
			popupMenu.dismiss();
	}

	private String getShareTitle() {
		return "我发布了 车找人";
	}

	/**
	 * Builds route, day and a fixed phrase. For example, start district b X, end district b Y and
	 * a departure on 5 March give "X→Y 3月5日|热情 爱交朋友接单一起走".
	 */
	private String getShareSummary() {
		StringBuffer ret = new StringBuffer();
		ret.append(line.start_district_b.get()).append("→").append(line.end_district_b.get());
		ret.append(" ").append(DateToString.format(trip.start_time_min.get(), "M月d日"));
		ret.append("|").append("热情 爱交朋友接单一起走");
		return ret.toString();
	}

	/**
	 * After the server confirms, the trip is dropped from the in-memory list and from the local
	 * database before the screen closes, so code reading app.tripList or TripEdit no longer sees
	 * it.
	 */
	private void cancelTrip() {
		ProgressDialog dialog = new ProgressDialog(this) {
			@Override
			protected void init() {
				text_msg.setText("取消中．．．");
			}
		};
		dialog.show();
		new NetTrip.CancelTrip(app) {
			@Override
			public void onHttpReturn(NetTrip.TripReturn data) {
				if (EnumNetworkCode.Return_Success == data.code.get()) {
					app.tripList.remove(trip);
					TripEdit.cancelTrip(trip.trip_id.get());
					finish();
				} else {
					Toast.makeText(FindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		}.cancel(trip.trip_id.get());
	}

	/**
	 * Registered between onResume and onPause; each trip order event recounts orders so the badge
	 * and start button stay current.
	 */
	private Refresh.OnEventListener<DataTripOrder> eventListener = new Refresh.OnEventListener<DataTripOrder>() {
		@Override
		public boolean onEvent(DataTripOrder events) {
			showInviteCount();
			return true;
		}
	};

	@Override
	protected void onPause() {
		RefreshTripOrder.get().removeOnEvent(eventListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recount, search again, then listen, so the screen is current each time it returns to the
		// front, including after InviteActivity.
		showInviteCount();
		onRefresh();
		RefreshTripOrder.get().addOnEvent(eventListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Tencent SDK first so its share callbacks run.
		Tencent.onActivityResultData(requestCode, resultCode, data, null);
		// Tencent SDK share callbacks
		if (requestCode == 10100) {
			if (resultCode == 10103 || resultCode == 10104
					|| resultCode == 11103) {
				Tencent.handleResultData(data, null);
			}
		} else if (RESULT_INVITE_OK == requestCode) {
			// InviteActivity leaves the chosen request in shared data. It is removed after any OK
			// result, whether or not it held a DataFindPeople.
			if (RESULT_OK == resultCode) {
				Object object = app.getSharedData("InviteActivityResult");
				if (null != object && object instanceof DataFindPeople) {
					request((DataFindPeople) object);
				}
				app.removeSharedData("InviteActivityResult");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击接单
	 */
	private void request(final DataFindPeople item) {
		// Asks for confirmation and calls accept only on Yes; any other answer just closes the
		// dialog.
		new SystemDialog(this, SystemDialog.Style.YesNo) {
			@Override
			public void onClick(Return ret) {
				if (SystemDialog.Return.Yes == ret) {
					accept(item);
				}
			}

			@Override
			public void init() {
				textTitle.setText("确认接单");
				textMessage.setTextColor(0xFF272727);
				String text = "车费将按照乘客报价计算\n" + DoubleToString.format(item.plan_price.get(), 2) + "元/人";
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// The span colours only the price. The fixed prefix plus its newline is 12
				// characters, and the last 3 are the unit. So for plan_price 35 the text ends
				// "35.00元/人", and indices 12 to length-3 cover "35.00".
				style.setSpan(new ForegroundColorSpan(0xFFFFAF83), 12, style.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textMessage.setText(style);
			}
		}.show();
	}
	
	
	
	/**
	 * The start button is enabled only while the trip has at least one non-cancelled order; the
	 * badge shows that count or 0.
	 */
	private void showInviteCount() {
		if(0<getMyCount()){
			OtherUtil.setNumberCount(textCount,getMyCount());
			buttonStart.setEnabled(true);
		}else{
			OtherUtil.setNumberCount(textCount,0);
			buttonStart.setEnabled(false);
		}
	}

	public void onRefresh() {
		// A refresh always asks for page 1 with the shared filter; on failure it only toasts the
		// code.
		searchParam.page.set(1);
		new NetOrder.SearchList(app) {
			@Override
			public void onReturn(NetOrder.SearchReturn data) {
				if (EnumNetworkCode.Return_Success == data.code.get()) {
					refreshingSuccess(data.data);
				} else {
					Toast.makeText(FindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}.search(searchParam);
	}

	private void refreshingSuccess(TypeArray<DataFindPeople> data) {
		// Each refresh fills and swaps in a new adapter rather than clearing the old one; requests
		// already among the driver's orders are left out.
		FindPeopleAdapter newAdapter = new FindPeopleAdapter(this) {
			@Override
			protected void onClick(View v, DataFindPeople item) {
				onAdapterClick(v, item);
			}
		};
		// On an empty result the hint replaces the list, and the new empty adapter is still
		// installed.
		if (null != data && 0 < data.size()) {
			page = 1;
			textHint.setVisibility(View.GONE);
			listPeople.setVisibility(View.VISIBLE);
			for (DataFindPeople item : data.get()) {
				if (!inMyPeople(item))
					newAdapter.add(item);
			}
		} else {
			textHint.setVisibility(View.VISIBLE);
			listPeople.setVisibility(View.GONE);
		}
		layoutRelative.setRefreshing(false);
		adapter = newAdapter;
		listPeople.setAdapter(adapter);
	}

	public void onLoading() {
		// Requests the page after the last one loaded; for example, with page 2 loaded it asks for
		// page 3.
		searchParam.page.set(page + 1);
		new NetOrder.SearchList(app) {
			@Override
			public void onReturn(NetOrder.SearchReturn data) {
				if (EnumNetworkCode.Return_Success == data.code.get()) {
					loadingSuccess(data.data);
				} else {
					Toast.makeText(FindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}.search(searchParam);
	}

	private void loadingSuccess(TypeArray<DataFindPeople> data) {
		if (null != data && 0 < data.size()) {
			page++;
			// Appends to the adapter installed by the last refresh.
			for (DataFindPeople item : data.get()) {
				if (!inMyPeople(item))
					adapter.add(item);
			}
		}
		layoutRelative.setRefreshing(false);
	}

	/**
	 * Linear scan of app.tripOrderList that compares each order_id with this request's order id
	 * and stops at the first match.
	 */
	private boolean inMyPeople(DataFindPeople people) {
		boolean ret = false;
		for (DataTripOrder item : app.tripOrderList.get()) {
			if (item.order_id.equals(people.order_id.get())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private void onAdapterClick(View v, DataFindPeople item) {
		// InviteActivity reads the tapped request under this key; its result comes back through
		// onActivityResult with RESULT_INVITE_OK.
		app.putSharedData("invite_trip", item);
		startActivityForResult(new Intent(this, InviteActivity.class), RESULT_INVITE_OK);
	}

	private void accept(final DataFindPeople item) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.show();
		new NetTrip.AcceptOrder(app) {
			@Override
			public void onReturn(HttpReturn data) {
				if (EnumNetworkCode.Return_Success == data.code.get()) {
					// Reloaded rather than removed: the refresh on returning from InviteActivity
					// has replaced the adapter that held this item. The taken order no longer matches.
					onRefresh();
				} else {
					Toast.makeText(FindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		}.accept(item.order_id.get(), app.tripList.get(0).trip_id.get());
	}

	@Override
	public void onRefresh(RefreshLayoutDirection direction) {
		if (RefreshLayoutDirection.TOP == direction)
			onRefresh();
		else if (RefreshLayoutDirection.BOTTOM == direction)
			onLoading();
	}
	
	/**
	 * Counts orders in app.tripOrderList that belong to this trip and whose status is none of
	 * Cancel, UserCancel or OwnerCancel. For example, three orders for the trip with one
	 * OwnerCancel give 2.
	 */
	public int getMyCount(){
		int count=0;
		for(DataTripOrder item:app.tripOrderList.get()){
			if(item.trip_id.equals(trip.trip_id))
				switch (item.status.get()) {
				case Cancel:
				case UserCancel:
				case OwnerCancel:
					break;
				default:
					count++;
				}
		}
		return count;
	}

}
