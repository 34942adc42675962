/*
 * Shows people whose orders match the route of the user's first trip, and lets the user call them
 * or send each one an invitation. onCreate takes the first entry of app.tripList, looks up its
 * line and copies that line's start and end districts into searchParam. It then installs an
 * adapter whose button clicks go to onAdapterClick. onResume creates a new Handler and starts a
 * refresh. Network callbacks store their rows in refreshData or loadingData, mark rows already
 * invited through idRequest, and post an EnumPublic ordinal. The handler turns that ordinal into
 * list, hint and toast updates.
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
import android.widget.Toast;

import com.talnovio.chuxing.adapter.FindPeopleAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataOrderEvents;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.OrderEventEdit;
import com.talnovio.chuxing.enums.EnumEventStatus;
import com.talnovio.chuxing.enums.EnumEventType;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.type.TypeArray;
import com.widget.refreshLayout.RefreshLayout;
import com.widget.refreshLayout.RefreshLayoutDirection;

import java.util.Date;

public class FindPeopleMatchingActivity extends AppActivity implements View.OnClickListener,RefreshLayout.OnRefreshListener{

    private ListView listPeople;
    private RefreshLayout layoutRelative;

    private TextView textHint;

    /**
     * Latest page-1 result, written by the refresh callback and read by refreshingSuccess when the
     * handler receives RefreshingSuccess.
     */
    private TypeArray<DataFindPeople> refreshData = null;
    /**
     * Last page that has been shown. onLoading asks for page+1, and only loadingSuccess advances
     * it, when that page has rows. Example: after a refresh page is 1 and the next pull asks for
     * 2; if page 2 has 5 rows page becomes 2, and if it is empty page stays 1, so the next pull
     * asks for 2 again.
     */
    private int page = 1;
    private TypeArray<DataFindPeople> loadingData = null;

    /**
     * Created in onResume and cleared in onPause; network callbacks read whatever value it holds
     * when they return.
     */
    private Handler handler = null;

    private DataTrip trip;
    private FindPeopleAdapter adapter;

    /**
     * Shared by onRefresh and onLoading, which overwrite only the page number; the district fields
     * are set once in onCreate.
     */
    private NetOrder.SearchParam searchParam = new NetOrder.SearchParam();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_people_matching);

        textHint = (TextView) findViewById(R.id.text_hint);
        listPeople = (ListView)findViewById(R.id.list_people);
        layoutRelative = (RefreshLayout)findViewById(R.id.layout_relative);
        layoutRelative.setOnRefreshListener(this);

        // Only the first trip is used. An empty list or a null first entry closes the screen, and
        // the assignment inside the condition sets the trip that buttonRequest and idRequest rely
        // on later.
        if(0 == app.tripList.size() || null == (trip = app.tripList.get(0)) ){
            // 没有行程
            finish();
            return;
        }

        // The search districts come from the trip's line, so a trip whose line is not found
        // locally also closes the screen.
        DataLine line = LineEdit.getLine(trip.line_id.get());
        if(null == line){
            finish();
            return;
        }

        // 设置地区
        searchParam.start_district_a.set(line.start_district_a.get());
        searchParam.start_district_b.set(line.start_district_b.get());
        searchParam.start_district_c.set(line.start_district_c.get());
        searchParam.start_district_d.set(line.start_district_d.get());
        searchParam.end_district_a.set(line.end_district_a.get());
        searchParam.end_district_b.set(line.end_district_b.get());
        searchParam.end_district_c.set(line.end_district_c.get());
        searchParam.end_district_d.set(line.end_district_d.get());


        // The anonymous subclass forwards row button clicks to onAdapterClick. refreshingSuccess
        // builds the same subclass again, so a change to click routing must be made in both
        // places.
        adapter = new FindPeopleAdapter(this, true){
            @Override
            protected void onClick(View v, DataFindPeople item) {
                onAdapterClick(v,item);
            }
        };

        listPeople.setAdapter(adapter);
    }

    /**
     * Dispatches on the clicked view's id; any id other than the call and request buttons is
     * ignored.
     */
    private void onAdapterClick(View v,DataFindPeople item){
        switch (v.getId()){
            case R.id.button_call :
                buttonCall(item);
                break;
            case R.id.button_request :
                buttonRequest(item);
                break;
        }
    }


    /**
     * Sends an invitation for the item's order against the first trip's id. On success it copies
     * the person's profile, route, times and price into a new event with status Request and type
     * Invited, stamps it with the current time and stores it locally. It then posts RequestSuccess
     * so visible rows are redrawn; any other reply is handed to sendNetworkHandler.
     */
    private void buttonRequest(final DataFindPeople item){
        new NetTrip.SendOrder(app) {
            @Override
            public void onReturn(HttpReturn data) {
                if(EnumNetworkCode.Return_Success == data.code.get()){
                    // 成功
                    DataOrderEvents event = new DataOrderEvents();

                    event.trip_id.set(trip.trip_id.get());

                    event.order_id.set(item.order_id.get());
                    event.user_id.set(item.user_id.get());
                    event.name.set(item.name.get());
                    event.mobile.set(item.mobile.get());
                    event.pic.set(item.pic.get());
                    event.sex.set(item.sex.get());
                    event.birthday.set(item.birthday.get());
                    event.home.set(item.home.get());
                    event.work.set(item.work.get());
                    event.hobby.set(item.hobby.get());

                    event.start_pos_lng.set(item.start_pos_lng.get());
                    event.start_pos_lat.set(item.start_pos_lat.get());
                    event.start_district_a.set(item.start_district_a.get());
                    event.start_district_b.set(item.start_district_b.get());
                    event.start_district_c.set(item.start_district_c.get());
                    event.start_district_d.set(item.start_district_d.get());
                    event.start_address.set(item.start_address.get());

                    event.end_pos_lng.set(item.end_pos_lng.get());
                    event.end_pos_lat.set(item.end_pos_lat.get());
                    event.end_district_a.set(item.end_district_a.get());
                    event.end_district_b.set(item.end_district_b.get());
                    event.end_district_c.set(item.end_district_c.get());
                    event.end_district_d.set(item.end_district_d.get());
                    event.end_address.set(item.end_address.get());

                    event.people_num.set(item.people_num.get());
                    event.plan_other.set(item.plan_other.get());
                    event.send_time.set(new Date());
                    // The event's price is taken from the item's planned price.
                    event.price.set(item.plan_price.get());
                    event.status.set(item.status.get());

                    event.plan_time_min.set(item.plan_time_min.get());
                    event.plan_time_max.set(item.plan_time_max.get());

                    event.event_status.set(EnumEventStatus.Request);
                    event.type.set(EnumEventType.Invited);

                    // Flagging the row before the redraw lets it show the invitation without a new
                    // search; idRequest recomputes the flag from stored events on the next refresh
                    // or load.
                    item.isInvite = true;
                    OrderEventEdit.insert(event);

                    OtherUtil.sendHandlerEmptyMessage(handler,EnumPublic.RequestSuccess.ordinal());
                }else{
                    OtherUtil.sendNetworkHandler(handler,data);
                }
            }
        }.send(item.order_id.get(),app.tripList.get(0).trip_id.get());
    }

    private void buttonCall(final DataFindPeople item){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.mobile.get()));  //跳转到拨号界面，同时传递电话号码
        startActivity(intent);
    }

    /**
     * Handles clicks on views that use this activity as listener; only the return button is acted
     * on, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_return:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // After this, callbacks that return while the screen is paused are given a null handler
        // instead of the one from the last resume.
        handler = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A Handler created with no looper argument binds to the thread running onResume, so the
        // UI updates below run there. The default dispatch runs first, then the message's what
        // code is compared against EnumPublic ordinals.
        handler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if(EnumPublic.LoadingSuccess.ordinal() == msg.what){
                    // 加载成功
                    loadingSuccess();
                }else if(EnumPublic.LoadingError.ordinal() == msg.what ){
                    Toast.makeText(FindPeopleMatchingActivity.this , "加载失败" , Toast.LENGTH_SHORT).show();
                    // Stops the pull spinner after a failed load-more so the list can be pulled
                    // again.
                    layoutRelative.setRefreshing(false);
                }else if(EnumPublic.RefreshingSuccess.ordinal() == msg.what ){
                    refreshingSuccess();
                }else if(EnumPublic.RefreshingError.ordinal() == msg.what ){
                    Toast.makeText(FindPeopleMatchingActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    layoutRelative.setRefreshing(false);
                }else if(EnumPublic.RequestSuccess.ordinal() == msg.what ){
                    // Redraws the visible rows so the row whose isInvite was just set shows its
                    // new state.
                    listPeople.invalidateViews();
                    Toast.makeText(FindPeopleMatchingActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                }else{
                    // Any code that is not one of the list or request codes above is passed on as
                    // a network error message.
                    OtherUtil.NetworkErrorToast(FindPeopleMatchingActivity.this,msg);
                }
            }
        };

        // Every resume reloads page 1, so returning to this screen, for example from the dialer,
        // shows fresh results.
        onRefresh();
    }

    /**
     * Resets the requested page to 1 and searches. On success it stores the rows, sets their
     * invite flags and posts RefreshingSuccess; on failure it posts RefreshingError. The page
     * field itself is only reset later, in refreshingSuccess.
     */
    public void onRefresh() {
        searchParam.page.set(1);
        new NetOrder.SearchList(app){
            @Override
            public void onReturn(NetOrder.SearchReturn data) {
                if(EnumNetworkCode.Return_Success == data.code.get()){
                    refreshData = data.data ;

                    idRequest(refreshData);
                    OtherUtil.sendHandlerEmptyMessage(handler,EnumPublic.RefreshingSuccess.ordinal());
                }else{
                    OtherUtil.sendHandlerEmptyMessage(handler,EnumPublic.RefreshingError.ordinal());
                }
            }
        }.search(searchParam);
    }

    /**
     * Marks each row as invited if a stored event for the current trip has the same order_id. The
     * loop compares every row with every event. If there are no events, every row ends up false.
     * The parameter shadows the field, so the method works on whichever list it is given,
     * loadingData included.
     */
    private void idRequest(TypeArray<DataFindPeople> refreshData){
        // 判断是否已经发送过邀请
        TypeArray<DataOrderEvents> inviteds = OrderEventEdit.getInvited( trip.trip_id.get() , refreshData);

        for( DataFindPeople item : refreshData.get() ){
            item.isInvite = false;
            for( DataOrderEvents invite : inviteds.get() ){
                // Compares the two TypeString wrappers with equals rather than their get() values.
                if(item.order_id.equals(invite.order_id)){
                    item.isInvite = true;
                    break;
                }
            }
        }
    }

    /**
     * Asks for the page after the last one shown without changing page; the counter moves only
     * when loadingSuccess sees rows.
     */
    public void onLoading() {
        searchParam.page.set(page+1);
        new NetOrder.SearchList(app){
            @Override
            public void onReturn(NetOrder.SearchReturn data) {
                if(EnumNetworkCode.Return_Success == data.code.get()){
                    loadingData = data.data ;

                    idRequest(loadingData);

                    OtherUtil.sendHandlerEmptyMessage(handler,EnumPublic.LoadingSuccess.ordinal());
                }else{
                    OtherUtil.sendHandlerEmptyMessage(handler,EnumPublic.LoadingError.ordinal());
                }
            }
        }.search(searchParam);
    }


    /**
     * Appends a loaded page to the current adapter. A null or empty page leaves both the list and
     * the page counter unchanged, but the spinner is still stopped.
     */
    private void loadingSuccess(){
        if(null != loadingData && loadingData.size() > 0){
            page++;
            for( DataFindPeople item : loadingData.get() ){
                adapter.add(item);
            }
        }
        layoutRelative.setRefreshing(false);
    }

    /**
     * Builds a new adapter instead of clearing the old one, so rows left over from earlier pages
     * disappear. A non-empty result shows the list and resets page to 1. An empty or null result
     * hides the list and shows the hint, and leaves page as it was. The spinner stops in both
     * cases.
     */
    private void refreshingSuccess(){
        FindPeopleAdapter newAdapter = new FindPeopleAdapter(FindPeopleMatchingActivity.this, true){
            @Override
            protected void onClick(View v, DataFindPeople item) {
                onAdapterClick(v,item);
            }
        };

        if(null != refreshData && refreshData.size() > 0){
            page = 1;
            textHint.setVisibility(View.GONE);
            listPeople.setVisibility(View.VISIBLE);

            for( DataFindPeople item : refreshData.get() ){
                newAdapter.add(item);
            }
        }else{
            textHint.setVisibility(View.VISIBLE);
            listPeople.setVisibility(View.GONE);
        }
        layoutRelative.setRefreshing(false);

        adapter = newAdapter;
        listPeople.setAdapter(adapter);
    }

    /**
     * A pull from the top reloads page 1, and a pull from the bottom loads the next page; any
     * other direction is ignored.
     */
    @Override
    public void onRefresh(RefreshLayoutDirection direction) {
        if(RefreshLayoutDirection.TOP == direction){
            onRefresh();
        }else if(RefreshLayoutDirection.BOTTOM == direction){
            onLoading();
        }
    }
}
