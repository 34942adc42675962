/*
 * Holds the app's network endpoints and third-party app ids behind one shared instance. get()
 * creates the instance on first use, and set() can swap in another, which every later get() then
 * returns. Endpoints are stored as a base server address plus relative paths, and each endpoint
 * getter joins the two on every call. The share page templates, the share image address and the
 * two app ids are stored whole and returned unchanged.
 */
package com.talnovio.chuxing.other;

import com.tools.data.DataRef;
import com.tools.type.TypeString;

public class Config extends DataRef<Config> {
    /**
     * The shared instance, null until get() or set() assigns it.
     */
    private static Config config = null;

    /**
     * Empty until setExternalDir is called; getExternalDir returns it unchanged.
     */
    private String externalDir = "";
    /**
     * The base ends with a slash and no relative path starts with one, so plain concatenation
     * gives base/interface/...; a replacement base without the trailing slash would run the host
     * into the path.
     */
    private TypeString serverUrl = new TypeString("https://if.rideapp.example/"),
            urlGetVerify = new TypeString("interface/user/get_verify_code.php"),
            urlLogin = new TypeString("interface/user/login.php"),
            urlConfig = new TypeString("interface/config/get_global_config.php"),
            urlSearchUser = new TypeString("interface/user/search_user_ids.php"),
            urlAddFriend = new TypeString("interface/friend/add_friend.php"),
            urlAccepFriend = new TypeString("interface/friend/accept_friend.php"),
            urlFriendInvite = new TypeString("interface/friend/get_friend_invite.php"),
            urlUserData = new TypeString("interface/user/get_user_data.php"),
            urlUnreadChat = new TypeString("interface/friend/get_unread_chat.php"),
            urlChat = new TypeString("interface/friend/chat.php"),
            urlRejectInvite = new TypeString("interface/friend/reject_friend_invite.php"),
            urlRemoveFriend = new TypeString("interface/friend/remove_friend.php"),
            urlGetFriend = new TypeString("interface/friend/get_friends.php"),
            urlUpdateHeadIco = new TypeString("interface/user/update_user_pic.php"),
            urlUpdateUesrInfo = new TypeString("interface/user/update_user_info.php"),
            urlSurroundUser = new TypeString("interface/user/get_user_surround_info.php"),
            urlAddOrder = new TypeString("interface/order/add_order.php"),
            urlAcceptOrder = new TypeString("interface/order/accept_order.php"),
            urlUpdateOrder = new TypeString("interface/order/update_order.php"),
            urlStartOrder = new TypeString("interface/order/start_order.php"),
            urlCancelOrder = new TypeString("interface/order/cancel_order.php"),
            urlServerOrderList = new TypeString("interface/order/get_server_order_list.php"),
            urlEvaluateOrder = new TypeString("interface/order/evaluate_order.php"),
            urlAddLine = new TypeString("interface/order/add_line.php"),
            urlSurroundOrderInfo = new TypeString("interface/order/get_surround_order_info.php"),
            urlSurroundTripInfo = new TypeString("interface/order/get_surround_trip_info.php"),
            urlAddTrip = new TypeString("interface/order/add_trip.php"),
            urlStartTrip = new TypeString("interface/order/start_trip.php"),
            urlCancelTrip = new TypeString("interface/order/cancel_trip.php"),
            urlGetTripStatus = new TypeString("interface/order/get_trip_status.php"),
            urlUserArrive = new TypeString("interface/order/user_arrive.php"),
            urlOrderStatus = new TypeString("interface/order/get_order_status.php"),
            urlServerRejectOrder = new TypeString("interface/order/server_reject_order.php"),
            urlServerArriveOrder = new TypeString("interface/order/server_arrive.php"),
            urlFinishOrder = new TypeString("interface/order/finish_order.php"),
            urlFinishTrip = new TypeString("interface/order/finish_trip.php"),
            urlGetCarApplyStatus = new TypeString("interface/user/get_car_apply_status.php"),
            urlAddCarInfo = new TypeString("interface/user/add_car_info.php"),
            urlReapplyCarInfo = new TypeString("interface/user/reapply_car_info.php"),
            urlGetUserInfo = new TypeString("interface/user/get_user_info.php"),
            urlGetOrderStatus = new TypeString("interface/order/get_order_status.php"),
            urlSearchTripList = new TypeString("interface/order/search_trip_list.php"),
            urlSearchOrderList = new TypeString("interface/order/search_order_list.php"),
            urlPay = new TypeString("interface/user/get_charge.php"),
            urlRemoveBank = new TypeString("interface/user/remove_bank.php"),
            urlAddBank = new TypeString("interface/user/add_bank.php"),
            urlSetBankDefault = new TypeString("interface/user/set_bank_default.php"),
            urlGetSurroundOrderList = new TypeString("interface/order/get_surround_order_list.php"),
            urlGetTripEvent = new TypeString("interface/order/get_trip_event.php"),
            urlAcceptTrip = new TypeString("interface/order/accept_trip.php"),
            urlSendOrder = new TypeString("interface/order/send_order.php"),
            urlGetOrderPrice = new TypeString("interface/order/get_order_price.php"),
            urlGetUserAccount = new TypeString("interface/user/get_user_account.php"),
            urlAppaylCash = new TypeString("interface/user/apply_cash.php"),
            urlAccountPay = new TypeString("interface/order/pay_order_using_account.php"),
            openAppId = new TypeString("YOUR_QQ_OPEN_APP_ID"),
            urlQQShareImage = new TypeString("http://www.rideapp.example/share/image.php"),
            weChatAppId = new TypeString("YOUR_WECHAT_APP_ID"),
    czr_url = new TypeString("http://www.rideapp.example/html/share/czr.html?tid={0}"),
            rzc_url = new TypeString("http://www.rideapp.example/html/share/rzc.html?oid={0}"),
    urlShare = new TypeString("interface/user/share.php");

    /**
     * Creates the instance on first call; after set(null), the next call builds a new default one.
     */
    public static Config get() {
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    /**
     * Replaces the shared instance for all later get() calls; references already handed out still
     * point at the old one.
     */
    public static void set(Config cfg) {
        config = cfg;
    }

    public void setExternalDir(String dir) {
        externalDir = dir;
    }

    /**
     * Returns the holder itself, not a string; every endpoint getter reads serverUrl.get() at call
     * time, so whatever it yields then is the base they all use.
     */
    public TypeString ServerUrl() {
        return serverUrl;
    }

    public String getUrlVerify() {
        // The address is built anew on each call, so a changed base takes effect immediately.
        return serverUrl.get() + urlGetVerify.get();
    }

    public String getExternalDir() {
        return externalDir;
    }

    public String getUrlLogin() {
        // Same join pattern: base followed by interface/user/login.php.
        return serverUrl.get() + urlLogin.get();
    }

    public String getUrlConfig() {
        // The only endpoint stored under interface/config/.
        return serverUrl.get() + urlConfig.get();
    }

    /**
     * Stored under interface/user/, not interface/friend/ like the friend getters after it.
     */
    public String getUrlSearchUser() {
        return serverUrl.get() + urlSearchUser.get();
    }

    /**
     * This getter and the next two join the base with paths in interface/friend/.
     */
    public String getUrlAddFriend() {
        return serverUrl.get() + urlAddFriend.get();
    }

    public String getUrlAccepFriend() {
        return serverUrl.get() + urlAccepFriend.get();
    }

    public String getUrlFriendInvite() {
        return serverUrl.get() + urlFriendInvite.get();
    }

    public String getUrlUserData() {
        // A path in interface/user/, unlike the chat and invite getters after it, which stay in
        // interface/friend/.
        return serverUrl.get() + urlUserData.get();
    }

    public String getUrlUnreadChat() {
        return serverUrl.get() + urlUnreadChat.get();
    }

    public String getUrlChat() {
        return serverUrl.get() + urlChat.get();
    }

    public String getUrlRejectInvite() {
        return serverUrl.get() + urlRejectInvite.get();
    }

    public String getUrlRemoveFriend() {
        return serverUrl.get() + urlRemoveFriend.get();
    }

    public String getUrlUpdateHeadIco() {
        // getUrlUpdateUserInfo below reads the field urlUpdateUesrInfo, so a rename has to change
        // both.
        return serverUrl.get() + urlUpdateHeadIco.get();
    }

    public String getUrlUpdateUserInfo() {
        return serverUrl.get() + urlUpdateUesrInfo.get();
    }

    public String getUrlSurroundUser() {
        return serverUrl.get() + urlSurroundUser.get();
    }

    public String getUrlAddOrder() {
        // The order getters from here on do not follow the order the fields were declared in, so
        // match each getter to its field by name, not by position.
        return serverUrl.get() + urlAddOrder.get();
    }

    public String getUrlAcceptOrder() {
        return serverUrl.get() + urlAcceptOrder.get();
    }

    public String getUrlUpdateOrder() {
        return serverUrl.get() + urlUpdateOrder.get();
    }

    public String getUrlStartOrder() {
        return serverUrl.get() + urlStartOrder.get();
    }

    public String getUrlFinishOrder() {
        return serverUrl.get() + urlFinishOrder.get();
    }

    public String getUrlCancelOrder() {
        return serverUrl.get() + urlCancelOrder.get();
    }

    public String getUrlServerOrderList() {
        return serverUrl.get() + urlServerOrderList.get();
    }

    public String getUrlEvaluateOrder() {
        return serverUrl.get() + urlEvaluateOrder.get();
    }

    public String getUrlAddLine() {
        return serverUrl.get() + urlAddLine.get();
    }

    /**
     * Order information and trip information around the user have separate paths:
     * get_surround_order_info.php and get_surround_trip_info.php.
     */
    public String getUrlSurroundOrderInfo() {
        return serverUrl.get() + urlSurroundOrderInfo.get();
    }

    public String getUrlSurroundTripInfo() {
        return serverUrl.get() + urlSurroundTripInfo.get();
    }

    /**
     * Trip endpoints use interface/order/ too, not a folder of their own.
     */
    public String getUrlAddTrip() {
        return serverUrl.get() + urlAddTrip.get();
    }

    public String getUrlCancelTrip() {
        return serverUrl.get() + urlCancelTrip.get();
    }

    public String getUrlGetTripStatus() {
        return serverUrl.get() + urlGetTripStatus.get();
    }

    public String getUrlUserArrive() {
        return serverUrl.get() + urlUserArrive.get();
    }

    /**
     * getUrlOrderStatus and getUrlGetOrderStatus read two separate fields that both hold
     * interface/order/get_order_status.php, so they return the same address unless one field is
     * changed.
     */
    public String getUrlOrderStatus() {
        return serverUrl.get() + urlOrderStatus.get();
    }

    public String getUrlStartTrip() {
        return serverUrl.get() + urlStartTrip.get();
    }

    public String getUrlServerRejectOrder() {
        return serverUrl.get() + urlServerRejectOrder.get();
    }

    /**
     * Reads urlServerArriveOrder, whose file is server_arrive.php.
     */
    public String getUrlServerArriveOrder() {
        return serverUrl.get() + urlServerArriveOrder.get();
    }

    public String getUrlFinishTrip() {
        return serverUrl.get() + urlFinishTrip.get();
    }

    /**
     * Car application status, submission and reapplication all live under interface/user/.
     */
    public String getUrlGetCarApplyStatus() {
        return serverUrl.get() + urlGetCarApplyStatus.get();
    }

    public String getUrlAddCarInfo() {
        return serverUrl.get() + urlAddCarInfo.get();
    }

    public String getUrlReapplyCarInfo() {
        return serverUrl.get() + urlReapplyCarInfo.get();
    }

    /**
     * Reads urlGetFriend, whose path is interface/friend/get_friends.php.
     */
    public String getUrlGetFriend() {
        return serverUrl.get() + urlGetFriend.get();
    }

    /**
     * getUrlGetUserInfo and getUrlUserData resolve to different files in interface/user/.
     */
    public String getUrlGetUserInfo() {
        return serverUrl.get() + urlGetUserInfo.get();
    }

    public String getUrlGetOrderStatus() {
        return serverUrl.get() + urlGetOrderStatus.get();
    }

    /**
     * Trip and order searches are separate paths in interface/order/.
     */
    public String getUrlSearchTripList() {
        return serverUrl.get() + urlSearchTripList.get();
    }

    public String getUrlSearchOrderList() {
        return serverUrl.get() + urlSearchOrderList.get();
    }

    /**
     * Joins the base with interface/user/get_charge.php; the getter name and the file name differ.
     */
    public String getUrlPay() {
        return serverUrl.get() + urlPay.get();
    }

    /**
     * The remove, add and set-default bank paths are all in interface/user/.
     */
    public String getUrlRemoveBank() {
        return serverUrl.get() + urlRemoveBank.get();
    }

    public String getUrlAddBank() {
        return serverUrl.get() + urlAddBank.get();
    }

    public String getUrlSetBankDefault() {
        return serverUrl.get() + urlSetBankDefault.get();
    }

    /**
     * The surrounding order list has its own path, separate from getUrlSurroundOrderInfo.
     */
    public String getUrlGetSurroundOrderList() {
        return serverUrl.get() + urlGetSurroundOrderList.get();
    }

    public String getUrlGetTripEvent() {
        return serverUrl.get() + urlGetTripEvent.get();
    }

    public String getUrlAcceptTrip() {
        return serverUrl.get() + urlAcceptTrip.get();
    }

    public String getUrlSendOrder() {
        return serverUrl.get() + urlSendOrder.get();
    }

    public String getUrlGetOrderPrice() {
        return serverUrl.get() + urlGetOrderPrice.get();
    }

    public String getUrlGetUserAccount() {
        return serverUrl.get() + urlGetUserAccount.get();
    }

    /**
     * Reads urlAppaylCash, whose path is interface/user/apply_cash.php.
     */
    public String getUrlAppaylCash() {
        return serverUrl.get() + urlAppaylCash.get();
    }

    /**
     * Account payment goes to interface/order/pay_order_using_account.php, not to interface/user/
     * like getUrlPay.
     */
    public String getUrlAccountPay() {
        return serverUrl.get() + urlAccountPay.get();
    }

    /**
     * Returned without the base, like the other app id and the share addresses below.
     */
    public String getOpenAppId() {
        return openAppId.get();
    }

    /**
     * An absolute address with its own host, so changing serverUrl does not affect it.
     */
    public String getUrlQQShareImage() {
        return urlQQShareImage.get();
    }

    /**
     * Returns the raw template with a {0} placeholder as the tid query value; the caller must fill
     * it in before use.
     */
    public String getUrlFindPeople() {
        return czr_url.get();
    }

    /**
     * Also a raw template, with the {0} placeholder as the oid query value.
     */
    public String getUrlFindCar() {
        return rzc_url.get();
    }

    public String getWeChatAppId() {
        return weChatAppId.get();
    }

    /**
     * Unlike the share page getters above, this one is prefixed with the base and points to
     * interface/user/share.php.
     */
    public String getUrlShare() {
        return serverUrl.get() + urlShare.get();
    }
}
