/*
 * Main screen that loads the signed-in user's data, then switches between a find-car and a
 * find-people fragment and offers posting and campaign entry points. onCreate starts MainService
 * when it is not listed as running, then getUserInfo shows a progress dialog and requests user
 * data. The reply copies accounts, coupons and history into app, saves them to the local database,
 * filters orders and trips, and posts a message to handler. On success handler shows the find-car
 * fragment and the campaign banner; on failure it offers exit or reload; in both cases it
 * dismisses the progress dialog.
 */
package com.talnovio.chuxing.baima;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.application.MainService;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.database.BankEdit;
import com.talnovio.chuxing.database.CarInfoEdit;
import com.talnovio.chuxing.database.DiscountsEdit;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.MoneyDetaileEdit;
import com.talnovio.chuxing.database.OrderEdit;
import com.talnovio.chuxing.database.TripEdit;
import com.talnovio.chuxing.database.UserInfoEdit;
import com.talnovio.chuxing.dialog.AddDialog;
import com.talnovio.chuxing.dialog.CampaignDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.fragment.FindCarFragment;
import com.talnovio.chuxing.fragment.FindPeopleFragment;
import com.talnovio.chuxing.network.NetGetConfig;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.network.NetUser;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.type.TypeArray;

import java.util.List;

public class MainActivity extends AppActivity implements View.OnClickListener {

    /**
     * Created lazily by showFragment the first time their tab is chosen; while one is null,
     * findCar or findPeoPle opens the posting screen with no prefilled route.
     */
    private FindCarFragment findCarFragment = null;
    private FindPeopleFragment findPeopleFragment = null;

    /**
     * Radio id of the fragment now shown; Android resource ids are nonzero, so the initial 0
     * matches no tab and the first showFragment call always runs.
     */
    private int selectId = 0;

    /**
     * Red point hidden by buttonGift once the user opens the campaign page.
     */
    private ImageView imagePoint;

    /**
     * Banner showing the title of the first campaign entry; made visible by showCampaign and
     * hidden by buttonGift or animated out by buttonClose.
     */
    private LinearLayout layoutgift;
    private TextView textgift;

    /**
     * Shown while getUserInfo's request runs and dismissed by handler whatever the outcome.
     */
    private ProgressDialog initDialog;
    /**
     * Set once the campaign dialog has been built, which makes later showCampaign calls return
     * early.
     */
    private CampaignDialog campaign = null;
    /**
     * First campaign entry, whose title fills the banner and whose url textGift opens.
     */
    private NetGetConfig.DataActivities activite = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Checked first so the service is not started again when it is already among the running
        // services.
        if (!isServiceRunning(this, MainService.class.getName())) {
            startService(new Intent(this, MainService.class));
        }

        layoutgift = (LinearLayout) findViewById(R.id.layout_gift);
        textgift = (TextView) findViewById(R.id.text_gift);
        imagePoint = (ImageView) findViewById(R.id.image_point);

        // Fragments and the campaign banner appear only after this load succeeds and handler
        // receives LoadSuccess.
        getUserInfo();
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id; the find-people tab goes through radioOwners, which shows
        // that fragment only for an approved car owner.
        switch (view.getId()) {
            case R.id.button_user_info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.button_gift:
                buttonGift();
                break;
            case R.id.button_close:
                buttonClose();
                break;
            case R.id.text_gift:
                textGift();
                break;
            case R.id.button_add:
                buttonAdd();
                break;
            case R.id.radio_find_car:
                showFragment(R.id.radio_find_car);
                break;
            case R.id.radio_find_people:
                radioOwners();
                break;
            default:
                break;
        }
    }

    /**
     * 显示近期活动
     */
    private void textGift() {
        Intent intent = new Intent(this, CampaignActivity.class);
        // activite is filled by showCampaign, the same step that makes this banner visible.
        intent.putExtra("url", activite.url.get());
        startActivity(intent);
    }

    /**
     * 隐藏最近活动
     */
    private void buttonClose() {
        OtherUtil.outAnimation(layoutgift, R.anim.scale_out);
    }

    /**
     * Clears the red point and the banner, then opens the campaign page without a url extra,
     * unlike textGift.
     */
    private void buttonGift() {
        imagePoint.setVisibility(View.GONE);
        layoutgift.setVisibility(View.GONE);
        Intent intent = new Intent(this, CampaignActivity.class);
        startActivity(intent);
    }

    /**
     * 显示最近活动
     */
    private void showCampaign() {
        // Once a dialog has been built, later calls after a reload neither rebuild nor reshow it.
        if (null != campaign) {
            return;
        }

        // Missing campaign data or an empty list leaves the banner hidden and builds no dialog.
        if (null == app.activity || app.activity.activities.isEmpty()) {
            return;
        }

        activite = app.activity.activities.get(0);

        textgift.setText(activite.title.get());
        layoutgift.setVisibility(View.VISIBLE);

        // The dialog pops up only if at least one entry has shown equal to 1, and entries with an
        // empty shown value are skipped; shown values [0, empty, 1] trigger it, [0, 0] do not, and
        // then campaign stays null.
        boolean isShow = false;

        for (NetGetConfig.DataActivities item : app.activity.activities.get()) {
            if (!item.shown.isEmpty() && 1 == item.shown.get()) {
                isShow = true;
                break;
            }
        }

        if (isShow) {
            campaign = new CampaignDialog(this, app.activity.activities.get()) {
                @Override
                public void OnClick(Return result, NetGetConfig.DataActivities activities) {
                    // Only the Campaign choice opens a page, loading the url of the entry the
                    // dialog reports.
                    if (Return.Campaign == result) {
                        Intent intent = new Intent(MainActivity.this, CampaignActivity.class);
                        intent.putExtra("url", activities.url.get());
                        startActivity(intent);
                    }
                }
            };
            campaign.show();
        }
    }

    /**
     * Gates the find-people tab on the current user's car owner approval status. Only Success
     * switches the tab; Audit shows an OK notice, fail offers re-certification, and a null or any
     * other status falls through to the prompt below that invites the user to start certification.
     * Every dialog path opens CarApproveActivity when confirmed.
     */
    private void radioOwners() {
        final EnumApplyStatus status = CarInfoEdit.isApprove(app.user_id.get());
        if (status != null) {
            switch (status) {
                case Audit:
                    new SystemDialog(this, SystemDialog.Style.Ok) {
                        @Override
                        public void onClick(SystemDialog.Return result) {
                            if (SystemDialog.Return.OK == result) {
                                startActivity(new Intent(MainActivity.this, CarApproveActivity.class));
                            }
                        }

                        @Override
                        public void init() {
                            super.init();
                            textTitle.setText("车主认证");
                            textMessage.setText("您的车主认证信息正在审核!");
                            buttonOk.setText("确定");
                        }
                    }.show();
                    return;
                case Success:
                    showFragment(R.id.radio_find_people);
                    return;
                case fail:
                    new SystemDialog(this, SystemDialog.Style.YesNo) {
                        @Override
                        public void onClick(SystemDialog.Return result) {
                            if (SystemDialog.Return.Yes == result) {
                                startActivity(new Intent(MainActivity.this, CarApproveActivity.class));
                            }
                        }

                        @Override
                        public void init() {
                            super.init();
                            textTitle.setText("车主认证");
                            textMessage.setText("您的车主认证信息审核失败！");
                            buttonYes.setText("重新认证");
                        }
                    }.show();
                    return;
                default:
                    break;
            }
        }
        // Reached when no status is returned or the status matches none of the cases above.
        new SystemDialog(this, SystemDialog.Style.YesNo) {
            @Override
            public void onClick(SystemDialog.Return result) {
                if (SystemDialog.Return.Yes == result) {
                    startActivity(new Intent(MainActivity.this, CarApproveActivity.class));
                }
            }

            @Override
            public void init() {
                super.init();
                textTitle.setText("车主认证");
                textMessage.setText("注册成为车主，立刻开始接单\n是否进行车主认证");
                buttonYes.setText("开始认证");
            }
        }.show();
    }

    /**
     * 发布找人或找车
     */
    private void buttonAdd() {
        // The dialog's choice picks which posting screen opens; any other result does nothing.
        new AddDialog(this) {
            @Override
            public void OnClick(Return result) {
                if (Return.FindPeople == result) {
                    findPeoPle();
                } else if (Return.FindCar == result) {
                    findCar();
                }
            }
        }.show();
    }

    /**
     * Opens the screen for posting a find-people entry, prefilled from the find-people fragment's
     * current search. District levels a to d are passed as province, city, district and township,
     * and coordinates are added only when the fragment holds a point, so the receiver can get an
     * intent without latitude and longitude.
     */
    private void findPeoPle() {

        Intent intent = new Intent(MainActivity.this, ReleaseFindPeopleActivity.class);

        if (null != findPeopleFragment) {
            NetOrder.SearchParam search = findPeopleFragment.getSearchParam();
            intent.putExtra("start_province", search.start_district_a.get());
            intent.putExtra("start_city", search.start_district_b.get());
            intent.putExtra("start_district", search.start_district_c.get());
            intent.putExtra("start_township", search.start_district_d.get());
            intent.putExtra("start_address", findPeopleFragment.getStartAddress());
            LatLng point = findPeopleFragment.getStartPoint();
            if (null != point) {
                intent.putExtra("start_latitude", point.latitude);
                intent.putExtra("start_longitude", point.longitude);
            }
            intent.putExtra("end_province", search.end_district_a.get());
            intent.putExtra("end_city", search.end_district_b.get());
            intent.putExtra("end_district", search.end_district_c.get());
            intent.putExtra("end_township", search.end_district_d.get());
            intent.putExtra("end_address", findPeopleFragment.getEndAddress());
            point = findPeopleFragment.getEndPoint();
            if (null != point) {
                intent.putExtra("end_latitude", point.latitude);
                intent.putExtra("end_longitude", point.longitude);
            }
        }

        startActivity(intent);

    }

    /**
     * Same as findPeoPle, but reads the find-car fragment and its NetTrip search params and opens
     * ReleaseFindCarActivity.
     */
    private void findCar() {
        Intent intent = new Intent(MainActivity.this, ReleaseFindCarActivity.class);

        if (null != findCarFragment) {
            NetTrip.SearchParam search = findCarFragment.getSearchParam();
            intent.putExtra("start_province", search.start_district_a.get());
            intent.putExtra("start_city", search.start_district_b.get());
            intent.putExtra("start_district", search.start_district_c.get());
            intent.putExtra("start_township", search.start_district_d.get());
            intent.putExtra("start_address", findCarFragment.getStartAddress());
            LatLng point = findCarFragment.getStartPoint();
            if (null != point) {
                intent.putExtra("start_latitude", point.latitude);
                intent.putExtra("start_longitude", point.longitude);
            }
            intent.putExtra("end_province", search.end_district_a.get());
            intent.putExtra("end_city", search.end_district_b.get());
            intent.putExtra("end_district", search.end_district_c.get());
            intent.putExtra("end_township", search.end_district_d.get());
            intent.putExtra("end_address", findCarFragment.getEndAddress());
            point = findCarFragment.getEndPoint();
            if (null != point) {
                intent.putExtra("end_latitude", point.latitude);
                intent.putExtra("end_longitude", point.longitude);
            }
        }

        startActivity(intent);
    }

    /**
     * Hides each fragment created so far, then adds the chosen one on first use or shows it again,
     * all in one transaction, so each fragment instance survives tab switches. Both go into the
     * same frame_conext container.
     */
    private void showFragment(int id) {

        // Repeated taps on the current tab skip an empty transaction.
        if (selectId == id) {
            return;
        }
        selectId = id;

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (null != findCarFragment) {
            transaction.hide(findCarFragment);
        }
        if (null != findPeopleFragment) {
            transaction.hide(findPeopleFragment);
        }

        if (R.id.radio_find_people == id) {
            if (findPeopleFragment == null) {
                // The anonymous subclass routes the fragment's release action to findPeoPle, which
                // prefills from this same fragment's search.
                findPeopleFragment = new FindPeopleFragment() {
                    @Override
                    public void releaseFindPeople() {
                        findPeoPle();
                    }
                };
                transaction.add(R.id.frame_conext, findPeopleFragment);
            } else {
                transaction.show(findPeopleFragment);
            }
        }

        if (R.id.radio_find_car == id) {
            if (findCarFragment == null) {
                // Likewise sends the fragment's release action to findCar.
                findCarFragment = new FindCarFragment() {
                    @Override
                    public void releaseFindCar() {
                        findCar();
                    }
                };
                transaction.add(R.id.frame_conext, findCarFragment);
            } else {
                transaction.show(findCarFragment);
            }
        }

        transaction.commit();
    }

    /**
     * Receives load results posted from getUserInfo's reply; any what value other than LoadSuccess
     * is treated as failure.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (EnumPublic.LoadSuccess.ordinal() == msg.what) {
                showFragment(R.id.radio_find_car);
                showCampaign();
            } else {
                new SystemDialog(MainActivity.this, SystemDialog.Style.YesNo) {
                    @Override
                    public void onClick(Return result) {
                        // No closes the activity; Yes calls getUserInfo again, which reshows the
                        // same progress dialog.
                        if (Return.No == result) {
                            finish();
                        } else if (Return.Yes == result) {
                            getUserInfo();
                        }
                    }

                    @Override
                    public void init() {
                        textTitle.setText("提示");
                        textMessage.setText("数据加载失败，请检查网络是否以连接！");
                        buttonNo.setText("退出");
                        buttonYes.setText("重新加载");
                    }
                }.show();
            }

            // Dismissed on both outcomes, so the failure dialog is not covered by the progress
            // dialog.
            if (initDialog != null) {
                initDialog.dismiss();
            }

        }
    };

    /**
     * Looks for a running service whose component class name equals className. Only the first 30
     * entries from getRunningServices are examined, so a service beyond that count is reported as
     * not running.
     */
    public static boolean isServiceRunning(Context mContext, String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        // An empty list returns false at once.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 获取用户数据
     */
    private void getUserInfo() {

        // Built once and reused, so a reload after failure shows the same dialog instead of
        // creating another.
        if (null == initDialog) {
            initDialog = new ProgressDialog(this) {
                @Override
                protected void init() {
                    text_msg.setText("正在加载数据请稍后．．．");
                }
            };
        }
        initDialog.show();

        new NetUser.UserData(app) {
            @Override
            protected void onReturn(NetUser.UserReturn data) {
                // On success every app field is set and saved before LoadSuccess is posted, so
                // handler runs only after the data is in place.
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    app.userInfo = data.data.get().info.get();

                    app.userInfo.token.set(app.token.get());
                    app.user_id.set(app.user_id.get());

                    NetUser.UserInitData initData = data.data.get();

                    app.banks = initData.banks;
                    app.discounts = initData.discounts;
                    app.cashouts = initData.cashouts;
                    app.account_historys = initData.account_historys;
                    app.account = initData.account;

                    // Stamps the current user id and token onto the info object before it is
                    // written to the database.
                    initData.info.get().user_id.set(app.user_id.get());
                    initData.info.get().token.set(app.token.get());
                    // 保存到数据库
                    UserInfoEdit.saveUserData(initData.info.get());
                    // The database gets all orders and trips, while app.orderList and app.tripList
                    // keep only the active ones chosen by getOrderList and getTripList.
                    OrderEdit.saveOrder(initData.orders);
                    app.orderList = getOrderList(initData.orders);
                    LineEdit.saveLine(initData.lines);
                    TripEdit.saveTrip(initData.trips);
                    app.tripList = getTripList(initData.trips);
                    BankEdit.saveBank(initData.banks);
                    DiscountsEdit.saveMoneyCoupon(initData.discounts);
                    MoneyDetaileEdit.saveAccount_historys(initData.account_historys);
                    CarInfoEdit.saveCarInfo(initData.car);
                    OtherUtil.sendHandlerEmptyMessage(handler, EnumPublic.LoadSuccess.ordinal());
                } else {
                    OtherUtil.sendNetworkHandler(handler, data);
                }
            }
        }.getUserData();
    }

    /**
     * Keeps trips whose status is Release or Start and drops the rest; for example trips with
     * statuses Release, Finish and Start yield a list of two.
     */
    private TypeArray<DataTrip> getTripList(TypeArray<DataTrip> trips) {
        TypeArray<DataTrip> tripList = new TypeArray<>(DataTrip.class);
        for (DataTrip item : trips.get()) {
            if (EnumTripStatus.Release != item.status.get() && EnumTripStatus.Start != item.status.get()) {
                continue;
            }
            tripList.add(item);
        }
        return tripList;
    }

    /**
     * Keeps orders whose status is one of the listed cases and whose trip_status is not Finish. An
     * Accept order on a trip in Start is kept, an Accept order on a Finish trip is dropped, and an
     * order in any unlisted status is dropped.
     */
    private TypeArray<DataOrder> getOrderList(TypeArray<DataOrder> orders) {
        TypeArray<DataOrder> orderList = new TypeArray<>(DataOrder.class);
        for (DataOrder item : orders.get()) {
            switch (item.status.get()) {
                case Release:
                case Accept:
                case UserArrive:
                case OwnerArrive:
                case Arrive:
                case Start:
                case Finish:
                case Charging:
                case ServerPay:
                case ServerFinishPay:
                    if (EnumTripStatus.Finish != item.trip_status.get()) {
                        orderList.add(item);
                    }
                    break;
            }
        }
        return orderList;
    }
}
