package com.talnovio.chuxing.enums;

/**
 * Carries no data; only name() and ordinal() tell constants apart, so inserting or reordering
 * shifts the ordinal of every later constant.
 */
public enum  EnumPublic {
    /**
     * NULL is an ordinary constant, not Java null; a variable holding it passes != null checks and
     * can be used in switch.
     */
    NULL,
    NetworkError,//网络错误
    UpdateHeadFailure,//修改头像失败
    LoginSuccess,//登录成功
    UpdateApp,//升级成功
    UpdateHint,//升级
    UpdateNot,//升级
    InitDatabaseError,//初始数据库错误
    GetVerifySuccess,//获取验证码成功
    GetVerifyFail,//获取验证码
    LoginError,//验证错误
    ReleaseOrder,//发布订单
    LoadingError,//加载错误
    LoadingSuccess,//加载成功
    RefreshingSuccess,//刷新成功
    RefreshingError,//刷新错误
    UpdateInfoSuccess,//修改资料成功
    AddTripSuccess,//添加行程
    RefreshOrderList,//刷新订单列表
    AddBankSuccess,//添加银行卡
    CancelSuccess,//取消成功
    ReleaseHead,//发布订单
    AcceptSuccess,//接单成功
    FinishSuccess,//行程完成
    RefreshImageDriver,//刷新行驶证
    RefreshHeadIco,//刷新头像
    ApproveSuccess,//身份认证成功
    RefreshImageCarCard,//刷新身行证
    ApplySuccess,//申请成功
    RefreshDriverHeadIco,//刷新头像
    LoadSuccess,//加载成功
    PaySuccess,//支付成功
    RefreshTripStatus,//修改行程状态
    OrderPriceSuccess,//订单价格修改成功
    SelectSuccess,//选择成功
    ApplyCashSuccess,//申请提现成功
    LoginFail,//登录失败
    ShareQzoneSuccess,//分享到qq空间成功
    ShareQQSuccess,//分享到qq成功
    ShareWechatSuccess,//分享到微信成功
    ShareWechatError,//分享到微信失败
    ShareDialogSuccess,//分享界面弹出成功
    StartSuccess,//启动成功
    StartError,//启动失败
    ShareFriendSuccess,//分享到朋友圈成功
    OrderEvents,//订单事件
    OrderStatusChange,//订单状态变化
    RequestSuccess,//请求成功
}
