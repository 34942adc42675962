/*
 * Runs car-owner verification as three steps: user info, car info and application status. Each
 * step is a fragment in one frame, chosen with a radio group, and a progress bar marks the current
 * step. A saved application is read from the local database through CarInfoEdit. If one exists,
 * its status is fetched from the server, written back to the database and into carInfo, and the
 * form is shown again. All three fragments receive the same carInfo object, so edits in one step
 * are seen by the next. Finishing a step calls onUserNext or onCarNext, which check the next radio
 * button and so switch fragments through onCheckedChanged.
 */
package com.talnovio.chuxing.baima;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataCarInfo;
import com.talnovio.chuxing.database.CarInfoEdit;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.fragment.ApproveApplyFragment;
import com.talnovio.chuxing.fragment.ApproveCarFragment;
import com.talnovio.chuxing.fragment.ApproveUserFragment;
import com.talnovio.chuxing.network.NetCar;
import com.talnovio.chuxing.other.OtherUtil;

/*
    车主信息认证
 */
public class CarApproveActivity extends AppActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    private RadioButton     radioUserInfo;
    private RadioButton     radioCarInfo;
    private RadioButton     radioApply;
    private ProgressBar     progressBar;
    /**
     * Application data shared by reference with every step fragment; its status decides which step
     * showTable opens.
     */
    private DataCarInfo     carInfo;
    private FragmentManager mFragmentManager;
    /**
     * Each fragment is created on first show and afterwards only hidden and shown, so its input
     * survives switching steps.
     */
    private ApproveUserFragment userFragment    = null;
    private ApproveCarFragment  carFragment     = null;
    private ApproveApplyFragment applyFragment  = null;
    /**
     * Created on the first status refresh and reused afterwards; handler dismisses it once the
     * reply is handled.
     */
    private ProgressDialog      initDialog      = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The steps are built again below around carInfo, so the framework restores none of them.
        super.onCreate(null);
        setContentView(R.layout.activity_car_approve);

        radioUserInfo = (RadioButton) findViewById(R.id.radio_user_info);
        radioCarInfo = (RadioButton) findViewById(R.id.radio_car_info);
        radioApply = (RadioButton) findViewById(R.id.radio_apply);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.button_return).setOnClickListener(this);

        mFragmentManager = getFragmentManager();

        /*
            数据库中有申请表数据则读取，并向服务器查询当前的申请状态；
            没有则新建一份申请表
         */
        carInfo = CarInfoEdit.getCarInfo();
        // With no stored application, a blank one is started for this user. It is not in Audit, so
        // the user-info step opens.
        if (null == carInfo) {
            carInfo = new DataCarInfo();
            carInfo.user_id.set(app.user_id.get());
        }
        else {
            // The form is shown at once from the stored status below, and showTable runs again
            // when the server reply arrives.
            getApplyStatus();    // 到服务器同步一次数据
        }

        showTable();
    }

    /*
        显示对应的表单
     */
    private void showTable()
    {
        // While under audit, only the status step is shown, with the bar at 3. Any other status
        // opens the user form, and a Success status also enables all three radio buttons so every
        // step can be revisited.
        if (carInfo.status.equals(EnumApplyStatus.Audit))
        {
            showFragment(R.id.radio_apply);    // 显示审核中的界面
            progressBar.setProgress(3);
            // If this changes the checked button, onCheckedChanged runs showFragment again for the
            // same id, which only hides and re-shows the same fragment.
            radioApply.setChecked(true);
        }
        else {
            showFragment(R.id.radio_user_info); // 显示用户信息表单，可进行更改
            radioUserInfo.setChecked(true);
            if (carInfo.status.equals(EnumApplyStatus.Success))
                { radioUserInfo.setEnabled(true);
                    radioCarInfo.setEnabled(true);
                    radioApply.setEnabled(true); }
        }
    }

    /*
        从服务器获得当前的申请状态
     */
    private void getApplyStatus()
    {
        // The dialog cannot be cancelled, so the screen stays blocked until handler dismisses it.
        if (null == initDialog){ initDialog = new ProgressDialog(this); }
        initDialog.setMessage("刷新状态");
        initDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        initDialog.setIndeterminate(false);
        initDialog.setCancelable(false);
        initDialog.show();

        new NetCar.getApplyStatus(app){
            @Override
            public void onReturn(NetCar.HttpStatus data)
            {
                if (EnumNetworkCode.Return_Success == data.code.get()) {

                    // Status and reject reason are saved to the database before carInfo is
                    // updated, so a later visit reads the new state.
                    CarInfoEdit.updateStatus(CarApproveActivity.this.app.user_id.get(), data.data.get().status.get(), data.data.get().reject_reason.get());
                    carInfo.status.set(data.data.get().status.get());
                    carInfo.reject_reason.set(data.data.get().reject_reason.get());
                    OtherUtil.sendHandlerEmptyMessage(handler, EnumPublic.ApplySuccess.ordinal());

                }
                else{
                    OtherUtil.sendNetworkHandler(handler, data);
                }
            }
        }.get();
    }

    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);

            // After a status reply the form is rebuilt. A fail status also shows 审核未通过： followed
            // by reject_reason in a long toast.
            if (EnumPublic.ApplySuccess.ordinal() == msg.what)
                { showTable();
                    if (carInfo.status.equals(EnumApplyStatus.fail))
                        { Toast.makeText(CarApproveActivity.this, "审核未通过：" + carInfo.reject_reason.get(), Toast.LENGTH_LONG).show(); } }
            else{
                OtherUtil.NetworkErrorToast(CarApproveActivity.this, msg);
            }

            // Dismissed for both success and error replies.
            if (null != initDialog) { initDialog.dismiss(); }
        }
    };

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (R.id.button_return == id){
            finish();
        }
    }

    /*
        照片按钮的权限申请结果交给正在显示的表单
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a visible user or car fragment gets the result; the status step is never given it.
        if (null != userFragment && userFragment.isVisible()){ userFragment.onRequestPermissionsResult(requestCode, permissions, grantResults); }
        if (null != carFragment && carFragment.isVisible()){ carFragment.onRequestPermissionsResult(requestCode, permissions, grantResults); }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
    {
        // Every checked change, whether from a tap or from setChecked in code, switches the shown
        // fragment.
        showFragment(checkedId);
    }

//----------------------------------------------------------------------------------------------------------------------

    private void showFragment(@IdRes int checkedId)
    {
        // Hides every fragment created so far, then adds the target on first use or shows it
        // again. An id matching none of the three leaves all fragments hidden.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        if (null != userFragment){ transaction.hide(userFragment); }
        if (null != carFragment){ transaction.hide(carFragment); }
        if (null != applyFragment){ transaction.hide(applyFragment); }

        if (R.id.radio_user_info == checkedId) {
            if (null == userFragment) {
                userFragment = new ApproveUserFragment(carInfo) {
                    @Override
                    public void onNext(boolean is_change)
                    { onUserNext(is_change); }
                };
                transaction.add(R.id.frame_layout, userFragment);
            }
            else{
                transaction.show(userFragment);
            }
        }
        else if (R.id.radio_car_info == checkedId){
            if (null == carFragment) {
                carFragment = new ApproveCarFragment(carInfo) {
                    @Override
                    public void onNext(boolean is_change)
                    { onCarNext(is_change); }
                };
                transaction.add(R.id.frame_layout, carFragment);
            }
            else{
                transaction.show(carFragment);
            }
        }
        else if (R.id.radio_apply == checkedId){
            if (null == applyFragment) {
                applyFragment = new ApproveApplyFragment(carInfo);
                transaction.add(R.id.frame_layout, applyFragment);
            }
            else{
                transaction.show(applyFragment);
            }
        }

        // commit() schedules the transaction, so the frame changes after this method returns
        // rather than at once.
        transaction.commit();
    }

    private void onUserNext(boolean is_change)
    {
        // Keeps the user step reachable, moves to the car step through the radio listener and sets
        // the bar to 2.
        radioUserInfo.setEnabled(true);
        radioCarInfo.setChecked(true);
        progressBar.setProgress(2);
    }

    private void onCarNext(boolean is_change)
    {
        // Same pattern for the car step: moves to the status step and sets the bar to 3, the value
        // showTable uses for Audit.
        radioCarInfo.setEnabled(true);
        radioApply.setChecked(true);
        progressBar.setProgress(3);
    }
}
