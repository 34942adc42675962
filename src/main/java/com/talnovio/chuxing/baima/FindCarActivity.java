/*
 * Shows the first order in the app's order list as a rider's "find a car" request and lists
 * matching driver trips for it. The order's route, time window and head count are copied into a
 * search parameter. A pull-down or pull-up on the refresh layout calls the trip search with that
 * parameter. Network callbacks store their results in fields and post a message code to a Handler
 * that exists only while the activity is resumed, and that Handler updates the list or moves on.
 * Choosing a trip goes through InviteActivity and a confirmation dialog before the accept call.
 * The overflow menu cancels the order or shares it through the Share helper. When an order event
 * reports that a driver has taken this order, a dialog leads to OrderActivity.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.adapter.FindCarAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.application.Share;
import com.talnovio.chuxing.data.DataFindCar;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.data.DataUserInfo;
import com.talnovio.chuxing.database.OrderEdit;
import com.talnovio.chuxing.dialog.AcceptDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumOrderStatus;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetOrder;
import com.talnovio.chuxing.network.NetShare;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.other.OtherUtil;
import com.talnovio.chuxing.refresh.Refresh;
import com.talnovio.chuxing.refresh.RefreshMatchTrip;
import com.talnovio.chuxing.refresh.RefreshOrder;
import com.tencent.tauth.Tencent;
import com.tools.image.LoadImage;
import com.tools.type.TypeArray;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.DoubleToString;
import com.widget.PopupMenu;
import com.widget.refreshLayout.RefreshLayout;
import com.widget.refreshLayout.RefreshLayoutDirection;

import java.util.Date;

/**
 * 类说明：人找车
 */
public class FindCarActivity extends AppActivity implements
        View.OnClickListener, RefreshLayout.OnRefreshListener {

    /**
     * Request codes for startActivityForResult. The first two are only checked in
     * onActivityResult. RESULT_INVITE_OK is the code used when InviteActivity is opened from a
     * list row.
     */
    private static final int RESULT_FIND_CAR_INVITE = 1;
    private static final int RESULT_FIND_CAR_MATCHING = 2;
    private static final int RESULT_INVITE_OK = 3;
    private PopupMenu popupMenu = null;
    /**
     * The order this screen serves, taken from app.orderList at index 0. The accept callback
     * writes the chosen driver's details into it.
     */
    private DataOrder order = null;
    /**
     * Progress dialog for cancel and accept. A non-null value also stops cancelOrder and
     * buttonAcceptTrip from creating a second one. The Handler dismisses it and sets it back to
     * null after every message it handles.
     */
    private ProgressDialog dialog = null;
    private TypeArray<NetShare.ShareImage> shareImages = null;
    private ImageButton buttonMenu;
    private TextView textHint;
    /**
     * Created in onResume and set to null in onPause. Network callbacks post their result codes
     * here, so the UI work in dispatchMessage happens on the main thread.
     */
    private Handler handler = null;
    private Share share;

    /**
     * Search filter for matching trips. onCreate fills it from the order. onRefresh and onLoading
     * change only its page field.
     */
    private NetTrip.SearchParam searchParam = new NetTrip.SearchParam();
    /**
     * Last results from a page-1 search and from a next-page search. The network callback writes
     * them, and the Handler reads them when it gets the matching message code.
     */
    private TypeArray<DataFindCar> refreshData = null;
    private TypeArray<DataFindCar> loadingData = null;
    private ListView listCar;
    private RefreshLayout layoutRelative;
    /**
     * Count of result pages shown in the list. A non-empty refresh sets it to 1, and each
     * non-empty load adds 1. The next load asks for page + 1.
     */
    private int page = 0;
    private FindCarAdapter adapter = null;

    private int colorBlack;
    /**
     * AcceptDialog for "a driver took your order". It is created once, so repeated order events do
     * not stack dialogs.
     */
    private AcceptDialog systemDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_car);

        colorBlack = ContextCompat.getColor(this, R.color.colorBlack);

        // Without an order there is nothing to show or search for. The returns stop the view setup
        // below from dereferencing a missing order.
        if (0 == app.orderList.size()) {
            finish();
            return;
        }
        order = app.orderList.get(0);
        if (null == order) {
            finish();
            return;
        }

        // Search matches on the order's four start and four end district levels, its planned time
        // window and its passenger count. The plan_time bounds become the trip start_time bounds.
        searchParam.start_district_a.set(order.start_district_a.get());
        searchParam.start_district_b.set(order.start_district_b.get());
        searchParam.start_district_c.set(order.start_district_c.get());
        searchParam.start_district_d.set(order.start_district_d.get());
        searchParam.end_district_a.set(order.end_district_a.get());
        searchParam.end_district_b.set(order.end_district_b.get());
        searchParam.end_district_c.set(order.end_district_c.get());
        searchParam.end_district_d.set(order.end_district_d.get());
        searchParam.start_time_max.set(order.plan_time_max.get());
        searchParam.start_time_min.set(order.plan_time_min.get());
        searchParam.people_num.set(order.people_num.get());

        textHint = (TextView) findViewById(R.id.text_hint);
        listCar = (ListView) findViewById(R.id.list_car);
        layoutRelative = (RefreshLayout) findViewById(R.id.layout_relative);
        layoutRelative.setOnRefreshListener(this);
        buttonMenu = (ImageButton) findViewById(R.id.button_menu);
        ((TextView) findViewById(R.id.text_start))
                .setText(OtherUtil.showAddress(
                        order.start_district_a.get(),
                        order.start_district_b.get(),
                        order.start_district_c.get(),
                        order.start_address.get(), colorBlack));
        ((TextView) findViewById(R.id.text_end))
                .setText(OtherUtil.showAddress(
                        order.end_district_a.get(),
                        order.end_district_b.get(),
                        order.end_district_c.get(),
                        order.end_address.get(), colorBlack));
        ((TextView) findViewById(R.id.text_people)).setText(
                String.valueOf(order.people_num.get()) + "人");
        ((TextView) findViewById(R.id.text_other))
                .setText(order.plan_other.get().toString());
        ((TextView) findViewById(R.id.text_time))
                .setText(OtherUtil.formatDate(order.plan_time_min.get(),
                        order.plan_time_max.get()));
        ((TextView) findViewById(R.id.text_price)).setText(DoubleToString
                .format(order.plan_price.get(), 2) + "元/人");

        // The adapter is subclassed so that a row click reaches onAdapterClick. refreshingSuccess
        // later replaces this adapter with a new one built the same way.
        adapter = new FindCarAdapter(this) {
            @Override
            protected void onClick(View v, DataFindCar item) {
                onAdapterClick(v, item);
            }
        };
        listCar.setAdapter(adapter);

        // Needs order to be set already, because the share helper is given the order id.
        initShaer();
    }

    /**
     * Builds the Share helper with platform overrides. For QQ and Qzone, a call with isFlag false
     * does not share directly. It fetches image URLs from the server and calls the same method
     * again with isFlag true, so the second pass goes to the base implementation. WeChat always
     * delegates straight away.
     */
    private void initShaer() {
        share = new Share(this) {
            @Override
            public boolean shareToQQ(String title, String summary,
                                     final String target, String defalut_image, boolean isFlag) {
                // With isFlag false this method returns false at once, and the real share happens
                // later in the network callback.
                boolean ret = isFlag;
                if (isFlag) {
                    ret = super.shareToQQ(title, summary, target,
                            defalut_image, isFlag);
                } else {
                    // The default image string is a template. "{s}" is replaced by the QQ share
                    // type name before the image URL request. Only the first returned URL is used.
                    // An empty or failed reply means no share happens.
                    new NetShare.getShareImageUrl(FindCarActivity.this.app) {
                        @Override
                        protected void onHttpReturn(NetShare.ShareImageReturn data) {
                            if (EnumNetworkCode.Return_Success == data.code.get()) {
                                if (data.data.size() > 0) {
                                    // Uses this screen's own title and summary in place of the
                                    // ones passed in, and passes true so the base class does the
                                    // actual share.
                                    share.shareToQQ(FindCarActivity.this.getShareTitle(),
                                            getShareSummary(), target, data.data
                                                    .get(0).url.get(), true);
                                }
                            }
                        }
                    }.get(defalut_image.replace("{s}",
                            NetShare.ShareType.QQ.name()));
                }
                return ret;
            }

            @Override
            public boolean shareToQzone(String title, String summary,
                                        final String target, boolean isFlag, String... defalut_image) {
                // Always returns false, because the isFlag branch's result is dropped only when
                // isFlag is false.
                boolean ret = false;
                if (isFlag) {
                    ret = super.shareToQzone(title, summary, target, isFlag,
                            defalut_image);
                } else {
                    // Only the first default image template is used for the request, with "{s}"
                    // replaced by the QZone type name. Every returned URL is then copied into an
                    // array and passed on as the share images.
                    new NetShare.getShareImageUrl(FindCarActivity.this.app) {
                        @Override
                        protected void onHttpReturn(NetShare.ShareImageReturn data) {
                            if (EnumNetworkCode.Return_Success == data.code.get()) {
                                if (data.data.size() > 0) {
                                    int i = 0;
                                    String[] url = new String[data.data.size()];
                                    for (NetShare.ShareImage item : data.data.get()) {
                                        url[i++] = item.url.get();
                                    }
                                    share.shareToQzone(FindCarActivity.this.getShareTitle(),
                                            getShareSummary(), target, true,
                                            url);
                                }
                            }
                        }
                    }.get(defalut_image[0].replace("{s}",
                            NetShare.ShareType.QZone.name()));
                }
                return ret;
            }

            @Override
            public boolean shareToWeChat(String title, String summary,
                                         String target, String defalut_image, boolean isFlag) {
                // WeChat has no server image step. The title and summary are replaced by this
                // screen's own, and the image template gets the WeChat type name.
                return super.shareToWeChat(FindCarActivity.this.getShareTitle(), getShareSummary(),
                        target, defalut_image.replace("{s}",
                                NetShare.ShareType.WeChat.name()), isFlag);
            }
        };
        share.setOrderId(order.order_id.get());
    }

    private String getShareTitle() {
        return "我发布了 人找车";
    }

    /**
     * Builds a summary from the second-level start and end districts joined by an arrow, then the
     * planned earliest start time as month and day, then a fixed tag line.
     */
    private String getShareSummary() {
        StringBuffer sb = new StringBuffer();
        sb.append(order.start_district_b.get()).append("→")
                .append(order.end_district_b.get());
        sb.append(" ").append(
                DateToString.format(order.plan_time_min.get(), "M月d日"));
        sb.append("|").append("寻找老司机一路同行");
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return: {
                this.finish();
            }
            break;
            case R.id.button_menu: {
                buttonMenu();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handles three sources of results. Both invite codes with RESULT_OK replace this screen with
     * OrderActivity. The invite-row code reads the selected trip from app shared data. Every
     * result is then also passed to the Tencent SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_FIND_CAR_INVITE == requestCode) {
            // On success the order screen replaces this one.
            if (RESULT_OK == resultCode) {
                this.startActivity(new Intent(this, OrderActivity.class));
                this.finish();
            }
        } else if (RESULT_FIND_CAR_MATCHING == requestCode) {
            if (RESULT_OK == resultCode) {
                this.startActivity(new Intent(this, OrderActivity.class));
                this.finish();
            }
        } else if (RESULT_INVITE_OK == requestCode) {
            if (resultCode == RESULT_OK) {
                // InviteActivity hands back the chosen trip through app shared data under this
                // key. Only a DataFindCar value leads to the confirmation dialog. The key is
                // removed even if the value is missing or of another type, so an old choice is not
                // reused.
                Object object = app.getSharedData("InviteActivityResult");
                if (object != null) {
                    if (object instanceof DataFindCar) {
                        request((DataFindCar) object);
                    }
                }
                app.removeSharedData("InviteActivityResult");
            }
        }
        // Tencent SDK results are forwarded for every request code. handleResultData runs only for
        // the listed request and result codes.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (requestCode == 10100) {
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the rider to confirm riding at the driver's quoted price. Only a Yes answer calls
     * buttonAcceptTrip.
     */
    private void request(final DataFindCar item) {
        new SystemDialog(this, SystemDialog.Style.YesNo) {
            @Override
            public void onClick(Return ret) {
                if (Return.Yes == ret) {
                    buttonAcceptTrip(item);
                }
            }

            @Override
            public void init() {
                this.textTitle.setText("确认同行");
                this.textMessage.setTextColor(0xff272727);
                String str = "车费将按照车主报价结算\n"
                        + DoubleToString.format(item.price_per_people.get(), 2)
                        + "元/人";
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                // The fixed first line plus its newline is 12 characters, and "元/人" is the last 3.
                // The span therefore colors only the price. For example, if the price formats as
                // "35.00", the string has 20 characters and the span covers 12 to 17.
                style.setSpan(new ForegroundColorSpan(0xffffaf83), 12, style
                        .length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textMessage.setText(style);
            }
        }.show();
    }

    private void buttonMenu() {
        // The popup is built on first use and kept. Each press after that toggles it between shown
        // and dismissed.
        if (null == popupMenu) {
            popupMenu = new PopupMenu(FindCarActivity.this,
                    R.layout.menu_find_car, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT) {
                @Override
                public void onItemClick(View v) {
                    if (R.id.text_cancel == v.getId()) {
                        FindCarActivity.this.cancel();
                    } else if (R.id.text_share == v.getId()) {
                        share.shareDialog("2");
                    }
                }

                @Override
                public int[] setItemResources() {
                    return new int[]{R.id.text_cancel, R.id.text_share};
                }
            };
        }
        if (!this.popupMenu.isShowing())
            this.popupMenu.showAsDropDown(buttonMenu,
                    buttonMenu.getLayoutParams().width / 2, 0);
        else
            this.popupMenu.dismiss();
    }

    /**
     * Scores how complete the user's profile is before asking about cancelling. The picture is
     * worth 50, and name, a known sex, birthday, home and work are worth 10 each, for a maximum of
     * 100. For example, with only a picture and a name the score is 60, so the second dialog is
     * shown. In both dialogs a No result cancels the order. In the incomplete-profile dialog any
     * other result opens InfoEditActivity.
     */
    private void cancel() {
        DataUserInfo userInfo = app.userInfo;
        int varified = 0;
        if (!userInfo.pic.isEmpty() && userInfo.pic.get().length() != 0) {
            varified += 50;
        }
        if (!userInfo.name.isEmpty() && userInfo.name.get().length() != 0) {
            varified += 10;
        }
        if (!userInfo.sex.isEmpty() && EnumSex.Unknown != userInfo.sex.get()) {
            varified += 10;
        }
        if (!userInfo.birthday.isEmpty()) {
            varified += 10;
        }
        if (!userInfo.home.isEmpty() && userInfo.home.get().length() != 0) {
            varified += 10;
        }
        if (!userInfo.work.isEmpty() && userInfo.work.get().length() != 0) {
            varified += 10;
        }
        if (100 == varified) {
            new SystemDialog(this, SystemDialog.Style.YesNo) {
                @Override
                public void onClick(Return ret) {
                    if (Return.No == ret) {
                        cancelOrder();
                    }
                }

                @Override
                public void init() {
                    textTitle.setText("取消行程");
                    textMessage
                            .setText("我们正在努力为您匹配顺路车主，再等等可以吗？");
                }
            }.show();
        } else {
            new SystemDialog(this, SystemDialog.Style.YesNo) {
                @Override
                public void onClick(Return ret) {
                    if (Return.No == ret) {
                        cancelOrder();
                    } else {
                        startActivity(new Intent(FindCarActivity.this,
                                InfoEditActivity.class));
                    }
                }

                @Override
                public void init() {
                    textTitle.setText("取消行程");
                    textMessage
                            .setText("您的个人资料未完善，车主更愿意搭载资料完善的乘客，立刻完善信息？");
                }
            }.show();
        }
    }

    /**
     * Runs only when no progress dialog exists, which keeps a second cancel or accept request from
     * starting while one is pending.
     */
    private void cancelOrder() {
        if (null == dialog) {
            dialog = new ProgressDialog(this) {
                @Override
                protected void init() {
                    text_msg.setText("取消中．．．");
                }
            };
            // The anonymous request subclass records the order id in its cancel override before
            // sending. This lets onReturn give the same id to OrderEdit.cancelOrder for the local
            // record.
            new NetOrder.CancelOrder(app) {
                String orderId;

                @Override
                public void onReturn(HttpReturn data) {
                    if (EnumNetworkCode.Return_Success == data.code.get()) {
                        // Success is posted to the Handler, which removes the order from
                        // app.orderList and finishes. Any other reply is passed to
                        // sendNetworkHandler.
                        OtherUtil.sendHandlerEmptyMessage(FindCarActivity.this.handler, EnumPublic.CancelSuccess
                                .ordinal());
                        FindCarActivity.this.app.orderList.remove(order);
                        OrderEdit.cancelOrder(orderId);
                    } else {
                        OtherUtil.sendNetworkHandler(FindCarActivity.this.handler, data);
                    }
                }

                @Override
                public void cancel(String orderId) {
                    this.orderId = orderId;
                    super.cancel(orderId);
                }
            }.cancel(order.order_id.get());
        }
    }

    @Override
    protected void onPause() {
        // After this, callbacks that arrive while paused post to a null handler. The order event
        // listener is removed so a paused screen shows no accept dialog.
        handler = null;
        RefreshOrder.get().removeOnEvent(refreshEvent);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One handler for every async result. The branches run after super.dispatchMessage, and
        // codes not listed are shown as network error toasts. Whatever the code, any progress
        // dialog is dismissed afterwards.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (EnumPublic.CancelSuccess.ordinal() == msg.what) {
                    app.orderList.remove(order);
                    finish();
                } else if (EnumPublic.LoadingSuccess.ordinal() == msg.what) {
                    loadingSuccess();
                } else if (EnumPublic.LoadingError.ordinal() == msg.what) {
                    Toast.makeText(FindCarActivity.this, "加载失败", Toast.LENGTH_SHORT)
                            .show();
                    // Stops the refresh layout's spinner so a failed load or refresh does not
                    // leave it spinning.
                    layoutRelative.setRefreshing(false);
                } else if (EnumPublic.RefreshingSuccess.ordinal() == msg.what) {
                    refreshingSuccess();
                } else if (EnumPublic.RefreshingError.ordinal() == msg.what) {
                    Toast.makeText(FindCarActivity.this, "刷新失败", Toast.LENGTH_SHORT)
                            .show();
                    layoutRelative.setRefreshing(false);
                } else if (EnumPublic.AcceptSuccess.ordinal() == msg.what) {
                    startActivity(new Intent(FindCarActivity.this,
                            OrderActivity.class));
                    finish();
                } else {
                    OtherUtil.NetworkErrorToast(FindCarActivity.this, msg);
                }
                if (null != dialog) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        };
        RefreshOrder.get().addOnEvent(refreshEvent);
        // Reloads page 1 each time the screen returns to the foreground, so the list reflects
        // trips that changed while it was hidden.
        onRefresh();
    }

    /**
     * Listens for order events while resumed. It always reports the event as handled.
     */
    private Refresh.OnEventListener<DataOrder> refreshEvent = new Refresh.OnEventListener<DataOrder>() {
        @Override
        public boolean onEvent(final DataOrder events) {
            orderStatusChange(events.order_id.get());
            return true;
        }
    };

    /**
     * Reacts only when the event's id matches this screen's order. It then checks the status
     * stored on this screen's own order object, not on the event. Any of the five listed statuses
     * means a driver has the order.
     */
    private void orderStatusChange(final String order_id) {
        if (order.order_id.equals(order_id)) {
            if (EnumOrderStatus.Arrive == order.status.get()
                    || EnumOrderStatus.UserArrive == order.status.get()
                    || EnumOrderStatus.OwnerArrive == order.status.get()
                    || EnumOrderStatus.Accept == order.status.get()
                    || EnumOrderStatus.Start == order.status.get()) {
                if (null == systemDialog) {
                    systemDialog = new AcceptDialog(this) {
                        @Override
                        public void OnClick(Return ret) {
                            // Any answer in the dialog moves on to OrderActivity, because the
                            // order is no longer waiting for a driver.
                            startActivity(new Intent(FindCarActivity.this,
                                    OrderActivity.class));
                            FindCarActivity.this.finish();
                        }

                        @Override
                        protected void init() {
                            LoadImage.get().load(
                                    FindCarActivity.this.order.server_pic.get(),
                                    new LoadImage.LoadingListener(imageHead));
                            textMessage
                                    .setText("车主［"
                                            + FindCarActivity.this.order.server_name
                                            .get() + "］领取了您的订单");
                        }
                    };
                    systemDialog.show();
                }
            }
        }
    }

    /**
     * Puts the tapped trip in app shared data for InviteActivity. The result comes back through
     * onActivityResult under RESULT_INVITE_OK.
     */
    private void onAdapterClick(View v, final DataFindCar item) {
        app.putSharedData("invite_trip", item);
        this.startActivityForResult(new Intent(this, InviteActivity.class),
                RESULT_INVITE_OK);
    }

    /**
     * Appends the next page to the current adapter. page goes up only when rows came back, so an
     * empty reply leads to the same page being requested on the next pull-up.
     */
    private void loadingSuccess() {
        if (null != loadingData) {
            if (loadingData.size() > 0) {
                page++;
                for (DataFindCar item : loadingData.get()) {
                    adapter.add(item);
                }
            }
        }
        layoutRelative.setRefreshing(false);
    }

    /**
     * A fresh adapter replaces the old one, so refreshed results are not added to stale rows. A
     * non-empty result resets page to 1 and shows the list. An empty or missing result shows the
     * hint text and hides the list, but page is left as it was.
     */
    private void refreshingSuccess() {
        FindCarAdapter newAdapter = new FindCarAdapter(this) {
            @Override
            protected void onClick(View v, DataFindCar item) {
                onAdapterClick(v, item);
            }
        };
        if (null != refreshData && refreshData.size() > 0) {
            page = 1;
            textHint.setVisibility(View.GONE);
            listCar.setVisibility(View.VISIBLE);
            for (DataFindCar item : refreshData.get()) {
                newAdapter.add(item);
            }
        } else {
            textHint.setVisibility(View.VISIBLE);
            listCar.setVisibility(View.GONE);
        }
        layoutRelative.setRefreshing(false);
        adapter = newAdapter;
        listCar.setAdapter(adapter);
    }

    /**
     * Accepts the chosen trip for this order. On success the driver's identity, contact, car, trip
     * and starting position are copied from the trip into the order. That order object is the one
     * held in app.orderList, whose first entry OrderActivity is opened after. Then AcceptSuccess
     * is posted.
     */
    private void buttonAcceptTrip(final DataFindCar item) {
        if (null == dialog) {
            dialog = new ProgressDialog(this);
            dialog.show();
        }
        new NetOrder.AcceptTrip(app) {
            @Override
            public void onReturn(HttpReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    // Marks the list item as invited on the shared DataFindCar object.
                    item.isInvite = true;
                    // 订单服务
                    order.server_price.set(item.price_per_people.get());
                    order.accept_time.set(new Date());
                    order.server_user_id.set(item.user_id.get());
                    order.server_name.set(item.name.get());
                    order.server_pic.set(item.pic.get());
                    order.server_user_mobile.set(item.mobile.get());
                    order.server_sex.set(item.sex.get());
                    order.server_car_brand.set(item.car_brand.get());
                    order.server_car_serial.set(item.car_serial.get());
                    order.server_car_color.set(item.car_color.get());
                    order.server_car_no.set(item.car_no.get());
                    order.trip_id.set(item.trip_id.get());
                    // 车主信息
                    order.server_pos_lng.set(item.start_pos_lng.get());
                    order.server_pos_lat.set(item.start_pos_lat.get());
                    order.server_district_a.set(item.start_district_a.get());
                    order.server_district_b.set(item.start_district_b.get());
                    order.server_district_c.set(item.start_district_c.get());
                    order.server_district_d.set(item.start_district_d.get());
                    order.server_address.set(item.start_address.get());
                    order.trip.set(item);
                    order.trip_status.set(item.status.get());
                    OtherUtil.sendHandlerEmptyMessage(handler,
                            EnumPublic.AcceptSuccess.ordinal());
                } else {
                    OtherUtil.sendNetworkHandler(handler, data);
                }
            }
        }.accept(order.order_id.get(), item.trip_id.get());
    }

    /**
     * Always asks the server for page 1. The page counter itself is changed only when the reply is
     * handled in refreshingSuccess.
     */
    private void onRefresh() {
        searchParam.page.set(1);
        new NetTrip.SearchList(app) {
            @Override
            public void onReturn(NetTrip.SearchReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    refreshData = data.data;
                    OtherUtil.sendHandlerEmptyMessage(handler,
                            EnumPublic.RefreshingSuccess.ordinal());
                } else {
                    OtherUtil.sendHandlerEmptyMessage(handler,
                            EnumPublic.RefreshingError.ordinal());
                }
            }
        }.search(searchParam);
    }

    public void onLoading() {
        // Requests the page after the last one shown. For example, after a refresh that showed
        // page 1, this asks for page 2. If rows come back, loadingSuccess sets page to 2.
        searchParam.page.set(page+1);
        new NetTrip.SearchList(app) {
            @Override
            public void onReturn(NetTrip.SearchReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    loadingData = data.data;
                    OtherUtil.sendHandlerEmptyMessage(handler,
                            EnumPublic.LoadingSuccess.ordinal());
                } else {
                    OtherUtil.sendHandlerEmptyMessage(handler,
                            EnumPublic.LoadingError.ordinal());
                }
            }
        }.search(searchParam);
    }

    /**
     * The refresh layout's TOP direction means reload from page 1, and BOTTOM means append the
     * next page.
     */
    @Override
    public void onRefresh(RefreshLayoutDirection direction) {
        if (RefreshLayoutDirection.TOP == direction) {
            onRefresh();
        } else if (RefreshLayoutDirection.BOTTOM == direction) {
            onLoading();
        }
    }

    /**
     * Registered on RefreshMatchTrip between onStart and onStop. It takes no action and reports
     * every event as handled.
     */
    Refresh.OnEventListener<DataFindCar> listener = new Refresh.OnEventListener<DataFindCar>() {
        @Override
        public boolean onEvent(DataFindCar events) {
            return true;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        RefreshMatchTrip.get().addOnEvent(listener);
    }

    @Override
    protected void onStop() {
        RefreshMatchTrip.get().removeOnEvent(listener);
        super.onStop();
    }
}
