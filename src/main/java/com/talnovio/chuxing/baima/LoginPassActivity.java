/*
 * Runs a login screen where the user types a four-digit SMS code. onResume builds the Handler that
 * every network reply is sent through, and may request a code, which starts a 60-second resend
 * countdown driven by a repeating Runnable on that Handler. Typed text is mirrored into four digit
 * boxes, and a fourth digit starts the login call. A successful reply stores the token and user
 * id, then the Handler opens MainActivity and closes this screen and the earlier login screen.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataUserInfo;
import com.talnovio.chuxing.database.UserInfoEdit;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.network.NetGetVerify;
import com.talnovio.chuxing.network.NetUser;
import com.talnovio.chuxing.other.OtherUtil;

/**
 * login pass screen
 * a verify password for login
 */
public class LoginPassActivity extends AppActivity implements View.OnClickListener{
	
	private static final String TAG = LoginPassActivity.class.getName();
	private TextView textPass1, textPass2, textPass3, textPass4, textMobile;
	private Button buttonTime;
	
	private EditText editPass;
	
	/**
	 * Seconds left before a resend is allowed; set to 60 per request and to -1 after a failed
	 * request.
	 */
	private int time = 0;
	/**
	 * Recreated on every resume; replies read this field when they arrive, so they post to
	 * whichever Handler is current.
	 */
	private Handler handler = null;
	/**
	 * Null means no code request is pending, which tells onResume to request a new one.
	 */
	private Runnable runnable = null;
	/**
	 * Non-null while a login call is in flight, which blocks a second login from starting.
	 */
	private ProgressDialog initDialog = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pass);
         
        this.textPass1 = (TextView)this.findViewById(R.id.text_pass1);
        this.textPass2 = (TextView)this.findViewById(R.id.text_pass2);
        this.textPass3 = (TextView)this.findViewById(R.id.text_pass3);
        this.textPass4 = (TextView)this.findViewById(R.id.text_pass4);
        this.buttonTime = (Button)this.findViewById(R.id.button_time);
        
        this.editPass = (EditText)this.findViewById(R.id.edit_pass);
        this.textMobile = (TextView)this.findViewById(R.id.textView_mobile);
        
        this.editPass.addTextChangedListener(this.passChangeEvent);
        this.textPass1.setOnClickListener(this);
        this.textPass2.setOnClickListener(this);
        this.textPass3.setOnClickListener(this);
        this.textPass4.setOnClickListener(this);
        this.textPass1.setEnabled(true);
        this.buttonTime.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		// Taking off the countdown's next tick stops it until onResume posts it again. The handler
		// stays set, so a reply that arrives while paused still reaches it.
		this.handler.removeCallbacks(this.runnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(EnumPublic.GetVerifySuccess.ordinal() == msg.what){
					Toast.makeText(LoginPassActivity.this, "验证码已发送，请注意查收短信！", Toast.LENGTH_SHORT).show();
				}
				else if(EnumPublic.LoginSuccess.ordinal() == msg.what){
					
					startActivity(new Intent(LoginPassActivity.this, MainActivity.class));
					LoginPassActivity.this.finish();
					if(null != LoginActivity.login){
						LoginActivity.login.finish();
						LoginActivity.login = null;
					}
				}
				else{
					// Failures are matched on arg2, not on what. Setting time to -1 makes the one
					// tick still queued skip both branches, so it cannot overwrite "重新发送". That
					// tick also stops re-posting, because the request callback has already set
					// runnable to null.
					if(EnumPublic.GetVerifyFail.ordinal() == msg.arg2){
						buttonTime.setEnabled(true);
						time = -1;
						buttonTime.setText("重新发送");
					}
					else if(EnumPublic.LoginFail.ordinal() == msg.arg2){
						// Clearing the field resets all four boxes, and with zero characters
						// afterTextChanged starts no login.
						editPass.setText("");
					}
					
					OtherUtil.NetworkErrorToast(LoginPassActivity.this, msg);
				}
				
				// Dismissed after every message, even a code-sent notice; clearing the field lets
				// the next four digits try again.
				if(null != initDialog){
					initDialog.dismiss();
					initDialog = null;
				}
			}
		};
		// A code is requested only when none is pending (the first resume, or after a failed
		// request); otherwise the countdown stopped in onPause goes on.
		if(!App.APP_INSIDE && !App.APP_DBG){
			if(null == this.runnable){
				this.getVerify();
			}
			else{
				handler.postDelayed(runnable, 1000);
			}
		}
	}

	TextWatcher passChangeEvent = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// All boxes are disabled and cleared first, so only the box for the next digit ends up
			// enabled. Typing "12", for example, fills boxes 1 and 2 and enables box 3.
			textPass1.setEnabled(false);
			textPass2.setEnabled(false);
			textPass3.setEnabled(false);
			textPass4.setEnabled(false);
			
			textPass1.setText("");
			textPass2.setText("");
			textPass3.setText("");
			textPass4.setText("");
			if(0 == s.length()){
				textPass1.setEnabled(true);
			}
			if(1 == s.length()){
				textPass2.setEnabled(true);
			}
			if(2 == s.length()){
				textPass3.setEnabled(true);
			}
			// From three characters on, box 4 stays enabled; with more than four, only the first
			// four are shown.
			if(3 <= s.length()){
				textPass4.setEnabled(true);
			}
			
			if(0 < s.length()){
				textPass1.setText(s.subSequence(0, 1));
			}
			if(1 < s.length()){
				textPass2.setText(s.subSequence(1, 2));
			}
			if(2 < s.length()){
				textPass3.setText(s.subSequence(2, 3));
			}
			if(3 < s.length()){
				textPass4.setText(s.subSequence(3, 4));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// log in once four digits have been entered
			if(null != handler && 4 <= s.length() && null == initDialog){
				
				initDialog = new ProgressDialog(LoginPassActivity.this){
					
					@Override
					protected void init() {
						this.text_msg.setText("正在登陆");
					}
				};
				initDialog.setCancelable(false);
				initDialog.show();
				
				NetUser.Login login = new NetUser.Login(app) {
					
					@Override
					protected void onReturn(NetUser.LoginReturn data) {
						if(data.code.equals(EnumNetworkCode.Return_Success)){
							
							// The token and id go into the app first, then are copied with the
							// stored mobile into a DataUserInfo and saved before the success
							// message is sent.
							app.token.set(data.data.get().token.get());
							app.user_id.set(data.data.get().user_id.get());
							
							DataUserInfo userInfo = new DataUserInfo();
							userInfo.token.set(app.token.get());
							userInfo.user_id.set(app.user_id.get());
							userInfo.mobile.set(app.mobile.get());
							
							UserInfoEdit.saveUserData(userInfo);
							
							OtherUtil.sendHandlerEmptyMessage(handler, EnumPublic.LoginSuccess.ordinal());							
						}
						else{
							OtherUtil.sendNetworkHandler(handler, data, EnumPublic.LoginFail.ordinal());
						}
						
					}
				};
				
				login.verifyLogin(app.mobile.get(), s.toString());
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.text_pass1 || id == R.id.text_pass2 || id == R.id.text_pass4
				|| id == R.id.text_pass3){
			// Tapping any digit box opens the soft keyboard for the single EditText behind them.
			editPass.setFocusable(true);
			InputMethodManager inputManager = (InputMethodManager) editPass.getContext().getSystemService(INPUT_METHOD_SERVICE);  
			inputManager.showSoftInput(editPass, 0);
		}
		else if(R.id.button_time == id){
			
			if(!App.APP_INSIDE && !App.APP_DBG){
				this.getVerify();
			}
		}
	}
	
	private void getVerify(){
		
		textMobile.setText("验证码发送至 " + app.mobile.get());
		
		// stop a countdown that is still running so it is not ticked twice
		if(null != handler && null != this.runnable){
			handler.removeCallbacks(this.runnable);
		}
		
		this.buttonTime.setEnabled(false);
		// The button shows "60s 重发" at once; the first tick, one second later, shows 59.
		time = 60;
		this.runnable = new Runnable() {			
			@Override
			public void run() {
				// When time reaches 0, the button is enabled again. The runnable keeps re-posting
				// every second while the field still points at it.
				if(0 == time){
					buttonTime.setText("重新发送");
					buttonTime.setEnabled(true);
				}
				else if(time > 0){
					time--;
					buttonTime.setText(time+"s 重发");
				}
				
				if(null != handler && null != LoginPassActivity.this.runnable){
					// Posts the current field value rather than this instance, so a request that
					// cleared the field ends the chain.
					handler.postDelayed(LoginPassActivity.this.runnable, 1000);
				}
			}
		};
		
		this.buttonTime.setText(time+"s 重发");
		handler.postDelayed(runnable, 1000);
		
		NetGetVerify netGetVerify = new NetGetVerify() {

			@Override
			protected void onReturn(NetGetVerify.VerifyReturn data) {
				if(EnumNetworkCode.Return_Success == data.code.get()){
					OtherUtil.sendHandlerEmptyMessage(handler, EnumPublic.GetVerifySuccess.ordinal());
					
				}
				else{
					// Clearing the runnable marks no code as pending, so the next onResume asks
					// again.
					LoginPassActivity.this.runnable = null;
					OtherUtil.sendNetworkHandler(handler, data, EnumPublic.GetVerifyFail.ordinal());
				}
			}
    		
    	};
    	netGetVerify.getVerify(this.app.mobile.get(), NetGetVerify.VerifyMode.login);
		
	}
	
}
