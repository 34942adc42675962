/*
 * Shows the current user's profile summary and serves as a menu to other screens. The name, sex
 * icon and a profile-completeness prompt are refreshed from app.userInfo in every onResume. The
 * head image is reloaded each time the window gains focus. Once loaded, it is also passed to
 * StackBlur together with the info layout. Clicks are routed by view id to finish, to open other
 * activities, or to start a dial intent.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataUserInfo;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.image.LoadImage;
import com.tools.image.StackBlur;
import com.widget.CustomImageView;

public class InfoActivity extends AppActivity implements View.OnClickListener {

	private CustomImageView imageHead;
	private LinearLayout layoutInfo;
	private TextView textName;
	private TextView textMsg;
	private ImageView imageSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		imageHead = (CustomImageView) findViewById(R.id.image_head);
		layoutInfo = (LinearLayout) findViewById(R.id.layout_edit_info);
		textName = (TextView) findViewById(R.id.text_name);
		textMsg = (TextView) findViewById(R.id.text_msg);
		imageSex = (ImageView) findViewById(R.id.image_sex);
	}

	private void initUserInfo() {
		DataUserInfo userInfo = app.userInfo;
		OtherUtil.showSex(imageSex, userInfo.sex.get());
		textName.setText(userInfo.name.get());
		// Profile completeness percentage
		int value = 0;
		if (!userInfo.pic.isEmpty() && 0 != userInfo.pic.get().length()) {
			value += 50;
		}
		if (!userInfo.name.isEmpty() && 0 != userInfo.name.get().length()) {
			value += 10;
		}
		if (!userInfo.sex.isEmpty() && EnumSex.Unknown != userInfo.sex.get()) {
			value += 10;
		}
		if (!userInfo.birthday.isEmpty()) {
			value += 10;
		}
		if (!userInfo.home.isEmpty() && 0 != userInfo.home.get().length()) {
			value += 10;
		}
		if (!userInfo.work.isEmpty() && 0 != userInfo.work.get().length()) {
			value += 10;
		}
		// Only a full 100 switches the text to the plain edit prompt.
		if (100 != value)
			textMsg.setText("资料完善程度 " + value + "%，立即完善个人资料");
		else
			textMsg.setText("修改个人资料");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running here rather than in onCreate picks up changes made in InfoEditActivity when the
		// user comes back.
		initUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			finish();
			break;
		case R.id.button_money:
			startActivity(new Intent(InfoActivity.this, MoneyActivity.class));
			break;
		// Tapping either the avatar or the info block opens the same editor.
		case R.id.image_head:
		case R.id.layout_edit_info:
			startActivity(new Intent(InfoActivity.this, InfoEditActivity.class));
			break;
		case R.id.button_trip:
			startActivity(new Intent(InfoActivity.this, HistoryActivity.class));
			break;
		case R.id.button_campaign:
			startActivity(new Intent(InfoActivity.this, CampaignActivity.class));
			break;
		case R.id.button_service:
			buttonSevice();
			break;
		case R.id.button_seting:
			startActivity(new Intent(InfoActivity.this, SetingActivity.class));
			break;
		}
	}


	private void buttonSevice() {
		// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than placing
		// the call.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:00000000000"));
		startActivity(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, including after a dialog or another activity closes, so a
		// changed picture is shown again.
		if (hasFocus) {
			readHeadIco();
		}
	}

	private void readHeadIco() {
		LoadImage.get().load(app.userInfo.pic.get(), null, true,
				new LoadImage.LoadingListener<CustomImageView>(imageHead) {
					@Override
					protected void onLoadingFinish(String url, Drawable image, CustomImageView objcet) {
						// A failed load leaves the current avatar and background untouched; a
						// loaded image is cast to BitmapDrawable so its bitmap can be handed to
						// StackBlur with layoutInfo as the target.
						if (null != image) {
							objcet.setImageDrawable(image);
							StackBlur.buildView(((BitmapDrawable) image).getBitmap(), layoutInfo, 6, 5, 0x33000000);
						}
					}
				});
	}
}
