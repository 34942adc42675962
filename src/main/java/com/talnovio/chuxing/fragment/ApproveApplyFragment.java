/*
 * Shows the car and driver details held in a DataCarInfo for a final check and submits them for
 * review. onResume fills the text and image views, chooses between the status and info layouts,
 * and creates the Handler that later messages go through. onHiddenChanged reruns onResume when the
 * fragment is shown again. onClick disables the submit button and sends carInfo with
 * NetCar.AddCarInfo; a successful reply is written back into the same carInfo object and saved
 * with CarInfoEdit.update, and then the handler refreshes the button. showApplyButton sets the
 * button state and prompt text from carInfo.status.
 */
package com.talnovio.chuxing.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataCarInfo;
import com.talnovio.chuxing.database.CarInfoEdit;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.NetCar;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.DateToString;

/**
 * 下面是审核信息界面
 */
public class ApproveApplyFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ApproveApplyFragment.class.getName();

    private TextView textName;
    private TextView textNumber;
    private TextView textBrand;
    private TextView textCarNo;
    private TextView textColor;
    private TextView textDate;
    private ImageView imageDrivers;
    private ImageView imageCarCard;
    private Button buttonApply;
    private LinearLayout layoutStatus;
    private LinearLayout layoutInfo;
    private TextView textInfo;
    /**
     * This is the caller's object itself, since the constructor stores the reference. onClick
     * writes the server's status and card URLs into it, so the caller sees them afterwards.
     */
    private final DataCarInfo carInfo;
    /**
     * Null until the first onResume, and each onResume replaces it with a new instance. The
     * callbacks in onClick read this field when the reply arrives, so they post to whichever
     * instance is current then.
     */
    private Handler handler = null;

    public ApproveApplyFragment(DataCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only here, and onResume and showApplyButton write into them, so
        // those must run after this method.
        View view = inflater.inflate(R.layout.fragment_approve_apply, container, false);
        this.textName = (TextView) view.findViewById(R.id.text_name);
        this.textNumber = (TextView) view.findViewById(R.id.text_number);
        this.textBrand = (TextView) view.findViewById(R.id.text_brand);
        this.textCarNo = (TextView) view.findViewById(R.id.text_car_no);
        this.textColor = (TextView) view.findViewById(R.id.text_color);
        this.textDate = (TextView) view.findViewById(R.id.text_date);
        this.imageDrivers = (ImageView) view.findViewById(R.id.image_drivers);
        this.imageCarCard = (ImageView) view.findViewById(R.id.image_car_card);
        this.buttonApply = (Button) view.findViewById(R.id.button_apply);
        this.layoutStatus = (LinearLayout) view.findViewById(R.id.layout_status);
        this.layoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);
        this.textInfo = (TextView) view.findViewById(R.id.text_info);
        this.buttonApply.setOnClickListener(this);
        return view;
    }

    //进入该界面
    @Override
    public void onResume() {
        super.onResume();

        //处理界面刷新消息
        this.handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Image refresh messages read the drawable from carInfo when the message is
                // handled. If it is still null, the current image stays.
                if (EnumPublic.RefreshImageDriver.ordinal() == msg.what) {
                    if (carInfo.imageDriver != null) {
                        imageDrivers.setImageDrawable(carInfo.imageDriver);
                    }
                } else if (EnumPublic.RefreshImageCarCard.ordinal() == msg.what) {
                    if (carInfo.imageCarCard != null) {
                        imageCarCard.setImageDrawable(carInfo.imageCarCard);
                    }
                } else if (EnumPublic.ApproveSuccess.ordinal() == msg.what) {
                    showApplyButton();
                } else if (EnumPublic.NetworkError.ordinal() == msg.what) {
                    OtherUtil.NetworkErrorToast(getActivity(), msg);
                    showApplyButton();
                }
            }
        };

        //显示信息
        this.textName.setText(this.carInfo.driver_name.isEmpty() ? "" : this.carInfo.driver_name.get());
        this.textNumber.setText(this.carInfo.driver_number.isEmpty() ? "" : this.carInfo.driver_number.get());
        this.textBrand.setText(this.carInfo.car_brand.isEmpty() ? "" : this.carInfo.car_brand.get() + "-" + this.carInfo.car_serial.get());
        this.textCarNo.setText(this.carInfo.car_no.isEmpty() ? "" : this.carInfo.car_no.get());
        this.textColor.setText(this.carInfo.car_color.isEmpty() ? "" : this.carInfo.car_color.get());
        // The register date is shown as year, month and day with the Chinese unit characters
        // between them.
        this.textDate.setText(this.carInfo.car_register_time.isEmpty() ? "" : DateToString.format(this.carInfo.car_register_time.get(), "yyyy年MM月dd日"));

        if (carInfo.imageDriver == null && !carInfo.driver_card_url.isEmpty()) {}
        //如果imageDrivers为空就显示默认图片，不为空就显示imageDrivers
        if (carInfo.imageDriver != null) {
            this.imageDrivers.setImageDrawable(carInfo.imageDriver);
        }

        if (carInfo.imageCarCard == null) {}
        if (carInfo.imageCarCard != null) {
            this.imageCarCard.setImageDrawable(carInfo.imageCarCard);
        }

        //如果状态是成功，显示layoutStatus，不显示layoutInfo
        if (this.carInfo.status.equals(EnumApplyStatus.Success)) {
            this.layoutInfo.setVisibility(View.GONE);
            this.layoutStatus.setVisibility(View.VISIBLE);
        } else {
            this.layoutInfo.setVisibility(View.VISIBLE);
            this.layoutStatus.setVisibility(View.GONE);
        }
        // Sets the prompt and the button from the status just applied to the layouts.
        this.showApplyButton();

    }

    //切换回该界面时重新显示信息
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // Disabled before the request so that repeated taps do not send carInfo twice.
        // showApplyButton enables it again after a success or a network error message.
        this.buttonApply.setEnabled(false);
        //如果状态不是正在审核，提交数据
        if (!(EnumApplyStatus.Audit == carInfo.status.get())) { 
            // On a success code, the reply's status and both card URLs replace those in carInfo,
            // responseInfo is saved through CarInfoEdit.update, and ApproveSuccess makes the
            // handler recompute the button. Any other code goes to OtherUtil.sendNetworkHandler
            // together with this fragment's handler.
            new NetCar.AddCarInfo((App) getActivity().getApplication()) {
                @Override
                protected void onReturn(NetCar.HttpApply data, DataCarInfo responseInfo) {
                    if (data.code.equals(EnumNetworkCode.Return_Success)) {
                        NetCar.Apply apply = data.data.get();
                        ApproveApplyFragment.this.carInfo.status.set(apply.status.get());
                        ApproveApplyFragment.this.carInfo.driver_card_url.set(apply.driver_card_url.get());
                        ApproveApplyFragment.this.carInfo.car_card_url.set(apply.car_card_url.get());
                        CarInfoEdit.update(responseInfo);
                        ApproveApplyFragment.this.handler.sendEmptyMessage(EnumPublic.ApproveSuccess.ordinal());
                    } else {
                        //检测状态码并提示用户
                        OtherUtil.sendNetworkHandler(ApproveApplyFragment.this.handler, data);
                    }
                }
            }.add(carInfo);
        } else {
            // Sends the same request as the other branch. Here ApproveSuccess is posted before the
            // reply's status and card URLs are copied into carInfo.
            new NetCar.AddCarInfo((App) getActivity().getApplication()) {
                @Override
                protected void onReturn(NetCar.HttpApply data, DataCarInfo responseInfo) {
                    if (data.code.equals(EnumNetworkCode.Return_Success)) {
                        ApproveApplyFragment.this.handler.sendEmptyMessage(EnumPublic.ApproveSuccess.ordinal());
                        NetCar.Apply apply = data.data.get();
                        ApproveApplyFragment.this.carInfo.status.set(apply.status.get());
                        ApproveApplyFragment.this.carInfo.driver_card_url.set(apply.driver_card_url.get());
                        ApproveApplyFragment.this.carInfo.car_card_url.set(apply.car_card_url.get());
                        CarInfoEdit.update(responseInfo);
                    } else {
                        //检测状态码并提示用户
                        OtherUtil.sendNetworkHandler(ApproveApplyFragment.this.handler, data);
                    }
                }
            }.add(carInfo);
        }
    }

    //显示提交按钮
    private void showApplyButton() {
        // With status Audit, the under-review prompt shows and the button is disabled. Success
        // shows the check-and-submit prompt with the button disabled. Any other status shows that
        // prompt with the button enabled.
        this.textInfo.setText(this.carInfo.status.equals(EnumApplyStatus.Audit) ? "资料已提交，正在审核中" : "请核对以下信息，确认无误后提交审核");
        //审核创成功，将按钮设为不可用
        if (this.carInfo.status.equals(EnumApplyStatus.Success)) {
            this.buttonApply.setEnabled(false);
        } else if (this.carInfo.status.equals(EnumApplyStatus.Audit)) {
            this.buttonApply.setEnabled(false);
        } else {
            this.buttonApply.setEnabled(true);
        }
    }
}
