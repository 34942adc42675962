/*
 * Hosts a history screen with two tabs sharing one frame: the order list and the trip list. The
 * initial tab and each tab click both go through showFragment, which creates each fragment once
 * and then only toggles visibility in a single transaction. The owners tab is gated by the
 * owner-approval status looked up for the current user. When approval is pending, failed or
 * absent, a dialog is shown instead, and it can lead to CarApproveActivity.
 */
package com.talnovio.chuxing.baima;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.database.CarInfoEdit;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.enums.EnumApplyStatus;
import com.talnovio.chuxing.fragment.HistoryOrderFragment;
import com.talnovio.chuxing.fragment.HistoryTripFragment;

public class HistoryActivity extends AppActivity implements View.OnClickListener {

	private FragmentManager mFragmentManager;

	/**
	 * Created on first selection and kept afterwards; null means that tab has never been shown.
	 */
	private HistoryOrderFragment mOrderFragment = null;
	private HistoryTripFragment mTripFragment = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		(findViewById(R.id.button_return)).setOnClickListener(this);
		mFragmentManager = getFragmentManager();
		// Opens on the order tab, since the owners tab is only reachable through the approval
		// check in radioOwners.
		showFragment(R.id.radio_order);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.radio_order:
			showFragment(v.getId());
			break;
		case R.id.radio_owners:
			radioOwners();
			break;
		}
	}

	private void radioOwners() {
		EnumApplyStatus status = CarInfoEdit.isApprove(app.user_id.get());
		// A null status, or any status the switch does not return for, falls through to the
		// start-certification dialog at the end.
		if (status != null)
			switch (status) {
			case Success:
				showFragment(R.id.radio_owners);
				return;
			// Pending review: an Ok-style dialog, and pressing OK opens CarApproveActivity.
			case Audit:
				(new SystemDialog(HistoryActivity.this, SystemDialog.Style.Ok) {
					@Override
					public void onClick(SystemDialog.Return ret) {
						if (SystemDialog.Return.OK == ret) {
							startActivity(new Intent(HistoryActivity.this, CarApproveActivity.class));
						}
					}

					@Override
					public void init() {
						super.init();
						textTitle.setText("车主认证");
						textMessage.setText("您的车主认证信息正在审核!");
						buttonOk.setText("确定");
					}
				}).show();
				return;
			// Rejected: a Yes/No dialog where Yes reopens CarApproveActivity so the user can apply
			// again.
			case fail:
				(new SystemDialog(HistoryActivity.this, SystemDialog.Style.YesNo) {
					@Override
					public void onClick(SystemDialog.Return ret) {
						if (SystemDialog.Return.Yes == ret) {
							startActivity(new Intent(HistoryActivity.this, CarApproveActivity.class));
						}
					}

					@Override
					public void init() {
						super.init();
						textTitle.setText("车主认证");
						textMessage.setText("您的车主认证信息审核失败！");
						buttonYes.setText("重新认证");
					}
				}).show();
				return;
			}
		// Not yet applied: offer to start owner certification
		(new SystemDialog(HistoryActivity.this, SystemDialog.Style.YesNo) {
			@Override
			public void onClick(SystemDialog.Return ret) {
				if (SystemDialog.Return.Yes == ret) {
					startActivity(new Intent(HistoryActivity.this, CarApproveActivity.class));
				}
			}

			@Override
			public void init() {
				super.init();
				textTitle.setText("车主认证");
				textMessage.setText("注册成为车主，立刻开始接单\n是否进行车主认证");
				buttonYes.setText("开始认证");
			}
		}).show();
	}

	private void showFragment(int checkedId) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		// Hiding every existing fragment first keeps at most one visible in the shared frame; an
		// id matching neither tab leaves both hidden.
		if (mOrderFragment != null) {
			transaction.hide(mOrderFragment);
		}

		if (mTripFragment != null) {
			transaction.hide(mTripFragment);
		}

		if (R.id.radio_order == checkedId) {
			// The first visit adds the fragment to the frame, and later visits only show the
			// retained instance, so its state survives switching tabs.
			if (mOrderFragment == null) {
				mOrderFragment = new HistoryOrderFragment();
				transaction.add(R.id.frame_layout, mOrderFragment);
			} else {
				transaction.show(mOrderFragment);
			}
		}

		if (R.id.radio_owners == checkedId) {
			if (mTripFragment == null) {
				mTripFragment = new HistoryTripFragment();
				transaction.add(R.id.frame_layout, mTripFragment);
			} else {
				transaction.show(mTripFragment);
			}
		}

		// All hide, add and show steps take effect together on this commit.
		transaction.commit();
	}
}
