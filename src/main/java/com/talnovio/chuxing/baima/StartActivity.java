/*
 * Runs the launch screen. It asks for storage, location and phone-state permissions, fetches the
 * server config, and then chooses between a forced update, an optional update, or going on. Going
 * on means checkDatabase: it restores the saved login into app, rebuilds the local tables when the
 * installed version name differs from the one stored under AppVersion, and starts a poll in
 * updateNot. The poll waits for app.isInitDatabase, then either animates in the guide pages for a
 * first login or calls start. start tries a token login and routes to the main, login or password
 * screen. getConfig must fill updateUrl and updateInfo before either update dialog shows.
 */
package com.talnovio.chuxing.baima;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataUserInfo;
import com.talnovio.chuxing.database.BankEdit;
import com.talnovio.chuxing.database.CarInfoEdit;
import com.talnovio.chuxing.database.DiscountsEdit;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.MoneyDetaileEdit;
import com.talnovio.chuxing.database.NoticeEdit;
import com.talnovio.chuxing.database.OrderEdit;
import com.talnovio.chuxing.database.OrderEventEdit;
import com.talnovio.chuxing.database.SyetemEdit;
import com.talnovio.chuxing.database.TripEdit;
import com.talnovio.chuxing.database.TripEventEdit;
import com.talnovio.chuxing.database.TripOrderEdit;
import com.talnovio.chuxing.database.UserInfoEdit;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.network.NetGetConfig;
import com.talnovio.chuxing.network.NetUser;
import com.talnovio.chuxing.other.Config;
import com.talnovio.chuxing.other.OtherUtil;
import com.talnovio.chuxing.other.Permission;
import com.tools.data.DataRef;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.thread.ThreadPool;
import com.tools.type.TypeArray;
import com.tools.type.TypeString;
import com.widget.autoViewPager.AutoViewPager;
import com.widget.autoViewPager.ViewPagerData;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	public static final String TAG = StartActivity.class.getName();	

	/**
	 * Request code given to Permission and matched in onRequestPermissionsResult, so results for
	 * other requests are ignored.
	 */
	private final static int CODE_FOR_WRITE_PERMISSION = 1;
	private Permission permission;
	
	/**
	 * Polling task built by updateNot; onDestroy sets it to null so a pending run stops re-posting
	 * itself.
	 */
	private Runnable timeRunnable = null;
	/**
	 * Download link from the config's build_url, opened by updateApp; it stays null until
	 * getConfig succeeds.
	 */
	private String updateUrl = null;
	private RadioGroup radioStart;
	private AutoViewPager pageStart;
	private String updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which is why it comes
		// right after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		setContentView(R.layout.activity_start);
		radioStart = (RadioGroup) findViewById(R.id.radio_start);
		pageStart = (AutoViewPager) findViewById(R.id.page_start);

	}
	
	/**
	 * Builds a fresh Permission set on every call, so a retry from the denial dialog asks for all
	 * four permissions again; when isCheck reports them held it goes straight to getConfig.
	 */
	public void isPermission(){
		permission = new Permission(this, CODE_FOR_WRITE_PERMISSION);//要使用的权限
		permission.addPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		
		// With a permission request shown, a grant in onRequestPermissionsResult fetches the config.
    	if(!permission.isCheck()){
    		permission.request();
    	} 
    	else{
    		getConfig();
    	}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Running the check in onStart repeats it, and the config fetch after it, whenever the
		// screen becomes visible again, for example on return from the browser opened by
		// updateApp.
		isPermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode ==  CODE_FOR_WRITE_PERMISSION ){
			// On denial a dialog opens; its Yes runs isPermission again and its No closes the
			// screen.
			if(permission.isCheck(permissions, grantResults)){
				getConfig();
			}else{
				new SystemDialog(this,SystemDialog.Style.YesNo) {
					
					@Override
					public void onClick(Return ret) {
						if(Return.No == ret){
							finish();
						}
						else if(Return.Yes == ret){
							isPermission();
						}
					}
					
					@Override
					public void init() {
						textTitle.setText("提示");
						textMessage.setText("白马APP需要您手动打开存储卡读写权限和定位才能继续使用！");
						buttonOk.setText("打开");
						buttonNo.setText("退出");
					}
				}.show();
			}
		}
	}
		
	private void checkDatabase(){
		try {
			// The poll is started before the database work so it is already waiting while the
			// tables are rebuilt on the thread pool.
			updateNot(1*1000);
			DataUserInfo init = UserInfoEdit.getInitData();
			// A stored user row means an earlier login: the saved token, id and mobile go into
			// app, and isFirstLogin is cleared, which skips the guide pages.
			if(init != null){
				app.token.set(init.token.get());
				app.user_id.set(init.user_id.get());
				app.mobile.set(init.mobile.get());
				app.newUser = false;
				app.isFirstLogin = false;
			}
			
			PackageManager packageManager;
	    	packageManager = getPackageManager();  
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
			// A version name different from the stored AppVersion drops every table on this thread
			// and recreates them in the background.
			if(!packInfo.versionName.equals(SyetemEdit.getValue("AppVersion"))){
				removeDatabase();
				ThreadPool.get().execute(new Runnable() {
					
					@Override
					public void run() {
						app.isInitDatabase = InitDatabase();
						// AppVersion is written only after InitDatabase, because removeDatabase
						// has just dropped the table that holds it.
						SyetemEdit.setValue("AppVersion", packInfo.versionName);
					}
				});
			}
			else{
				// With the same version the existing tables are reused, so the poll can go on at
				// its first run.
				app.isInitDatabase = true;
			}
			
			if(app.isFirstLogin){
				List<ViewPagerData> pages = new ArrayList<ViewPagerData>();
				pages.add(new ViewPagerData(R.layout.item_start_1));
				pages.add(new ViewPagerData(R.layout.item_start_2));
				// Only the third page gets the start button listener, attached when its view is
				// created.
				pages.add(new ViewPagerData(R.layout.item_start_3){
					@Override
					public View getView(Context context) {
						View view = super.getView(context);
						view.findViewById(R.id.button_start).setOnClickListener(StartActivity.this);
						return view;
					}
				});
				pageStart.setPages(pages);
				pageStart.addOnPageChangeListener(this);
			}
							
		} catch (Exception e) {
			// Any failure here, such as a missing package entry, closes the launch screen.
			Log.e(TAG, e.toString(), e);
			finish();
		}
	}
	
	/**
	 * Row type for the sqlite_master query in removeDatabase; its field matches the selected name
	 * column.
	 */
	public static class Name extends DataRef<Name>{
		public TypeString name = new TypeString();
	}
		
	public void removeDatabase(){
		Database data = null;
		try {
			data = App.getData();
			data.open();
			// Lists user tables only; android_metadata and sqlite_sequence are system tables kept
			// out of the drop.
			Sql sql = new Sql("SELECT `name` FROM `sqlite_master` WHERE `type`='table' AND `name`<>'android_metadata' AND `name`<>'sqlite_sequence'");
			TypeArray<Name> names = new TypeArray<StartActivity.Name>(Name.class);
			// The returned count gates the loop, so when there are no tables nothing is dropped.
			if(data.exeSql(sql, names) != 0){
				sql.set("DROP TABLE {name}");
				for (Name name : names.get()) {
					// Each row's table name fills the {name} placeholder of the reused statement.
					sql.addParam("name", name.name.get());
					data.exeSql(sql);
				}				
			}			
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		finally{
			if(data != null){
				data.close();
			}
		}		
	}
	
	/**
	 * Creates each of the app's tables on one opened connection and closes it in finally. The
	 * result is true even when open fails or a create throws, so app.isInitDatabase still becomes
	 * true and the poll in updateNot ends.
	 */
	private boolean InitDatabase(){
		Database data = null;
		try {
			data = App.getData();
			if (data.open()) {
				UserInfoEdit.createTable(data);
				LineEdit.createTable(data);
				OrderEdit.createTable(data);
				TripEdit.createTable(data);
				TripOrderEdit.createTable(data);
				BankEdit.createTable(data);
				DiscountsEdit.createTable(data);
				MoneyDetaileEdit.createTable(data);
				CarInfoEdit.createTable(data);
				NoticeEdit.createTable(data);
				SyetemEdit.createTable(data);
				TripEventEdit.createTable(data);
				OrderEventEdit.createTable(data);
			} 
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		finally{
			if (data != null) {
				data.close();
			}
		}
		return true;
	}
	
	private void networkError(){
		new SystemDialog(this,SystemDialog.Style.YesNo) {
			
			@Override
			public void onClick(Return ret) {
				if(Return.Yes == ret){
					getConfig();
				}else{
					finish();
				}
			}
			
			@Override
			public void init() {
				super.init();
				this.textTitle.setText("网络错误");
				this.textMessage.setText("服务器连接失败，请检查网络是否以连接，然后重试");
				this.buttonNo.setText("退出");
				this.buttonYes.setText("重试");
			}
		}.show();
	}
	
	/**
	 * First runs after time milliseconds, then every second until app.isInitDatabase is true.
	 * Re-posting checks timeRunnable, so once the activity is destroyed the polling stops.
	 */
	private void updateNot(long time){
		final Handler handler = new Handler();
		timeRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(app.isInitDatabase){
					if(app.isFirstLogin){
						OtherUtil.inAnimation(radioStart, R.anim.slide_in_bottom);
						OtherUtil.inAnimation(pageStart, R.anim.slide_in_right);
					}
					else{
						start();
					}
				}else{
					if(timeRunnable != null){
						handler.postDelayed(timeRunnable, 1000);
					}
				}
			}
		};
		handler.postDelayed(timeRunnable, time);
	}
	
	@Override
	protected void onDestroy() {
		timeRunnable = null;
		super.onDestroy();
	}
	
	/**
	 * Forced update dialog: it has only an OK button, and OK opens updateUrl; there is no path
	 * from here to checkDatabase.
	 */
	private void showUpdata(){
		
		new SystemDialog(this,SystemDialog.Style.Ok) {
			
			@Override
			public void onClick(Return ret) {				
				if(ret.equals(Return.OK)){
					updateApp();
				}								
			}
			
			public void init() {
				super.init();
				textTitle.setText("更新提示");
				textMessage.setText("有新的版本需要更新！\n" + updateInfo);
				buttonOk.setText("更新");
			}
		}.show();
	}
	
	/**
	 * Optional update: Yes opens updateUrl, and any other answer goes on with checkDatabase.
	 */
	private void showUpdataHint(){
		new SystemDialog(this,SystemDialog.Style.YesNo) {
			public void init() {
				super.init();
				textTitle.setText("更新提示");
				textMessage.setText("有新的版本是否更新！\n" + updateInfo);
				buttonNo.setText("下次更新");
				buttonYes.setText("立即更新");
			}
			
			@Override
			public void onClick(Return ret) {
				if(ret.equals(Return.Yes)){
					updateApp();
				}else{
					checkDatabase();
				}								
			}
		}.show();
	}
	
	private void updateApp(){
		Intent intent = new Intent(Intent.ACTION_VIEW);      
		Uri content_url = Uri.parse(updateUrl);      
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_start){
			start();
		}				
	}
	
	private void start(){
		// An empty mobile or token means there is no saved session, so the user goes to the login
		// screen.
		if(app.mobile.isEmpty()||app.token.isEmpty()){//第一次
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}else{
			final ProgressDialog progress = new ProgressDialog(this);//创建进度条
			progress.show();

			new NetUser.Login(app) {

				protected void onReturn(NetUser.LoginReturn data) {
					// On success the refreshed token and id are saved with the stored mobile and
					// the main screen opens. A network error only shows a toast and leaves this
					// screen up. Any other code sends the user to password login.
					if(EnumNetworkCode.Return_Success == data.code.get()){
						app.token.set(data.data.get().token.get());
						app.user_id.set(data.data.get().user_id.get());

						DataUserInfo info = new DataUserInfo();
						info.token.set(app.token.get());
						info.user_id.set(app.user_id.get());
						info.mobile.set(app.mobile.get());
						UserInfoEdit.saveUserData(info);
						startActivity(new Intent(StartActivity.this, MainActivity.class));//跳转
						finish();
					}else if(EnumNetworkCode.Network_Error == data.code.get()){
						Toast.makeText(StartActivity.this, data.code.get().toString(),Toast.LENGTH_SHORT).show();
					}else{
						startActivity(new Intent(StartActivity.this, LoginPassActivity.class));
						finish();
					}
					progress.dismiss();
				}
			}.tokenLogin(app.mobile.get(), app.token.get());
		}
	}

	public void getConfig(){
		new NetGetConfig() {

			@Override
			protected void onReturn(Return data) {
				if (data.code.equals(EnumNetworkCode.Return_Success)) {
					try {
						updateUrl = data.data.get().build_url.get();
						app.cashFee = data.data.get().cash_fee.get();
						app.cashAmountMin = data.data.get().cash_amount_min.get();
						app.cashServerFee = data.data.get().cash_server_fee.get();
						updateInfo = data.data.get().update_info.get();
						Config.set(data.data.get().share_urls.get());
						app.activity = data.data.get().activity.get();
						
						// Versions are compared as integers from versionToint: below min_version
						// forces the update, below last_version offers it, otherwise startup goes
						// on. With installed 1.2.3 (10203), min 1.2.0 (10200) and last 1.3.0
						// (10300), the optional dialog shows.
						int verCode = getVersion();
						int last_version = versionToint(data.data.get().last_version.get());
						int min_version = versionToint(data.data.get().min_version.get());
						if (verCode < min_version){
							showUpdata();
						}
						else if (verCode < last_version){
							showUpdataHint();
						}
						else{
							checkDatabase();
						}																
					} catch (Exception e) {
						// A malformed version or missing field is only logged, and startup goes no
						// further, with no dialog shown.
						Log.e(TAG, e.toString(), e);
					}
				}
				else {
					// Any code other than success opens the retry-or-exit dialog.
					networkError();
				}
			}
		}.getConfig();
	}
    
    private int getVersion() throws Exception {  
        PackageManager packageManager;  
        packageManager = getPackageManager();  
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
        return versionToint(packInfo.versionName);  
    }
    
    /**
     * Weights each dot-separated part by 100 raised to its distance from the last part, so 1.2.3
     * gives 1*10000 + 2*100 + 3 = 10203. At most four parts are read, and a non-numeric part
     * throws NumberFormatException.
     */
    private int versionToint(String version){
    	int v1 = 0;
    	int v2 = 0;
    	int v3 = 0;
    	int v4 = 0;
    	String vers[] = version.split("\\.");
    	if(vers.length >= 1){
    		v1 = Integer.parseInt(vers[0]) * (int)Math.pow(100, vers.length - 1);
    	}
    	if(vers.length >= 2){
    		v2 = Integer.parseInt(vers[1]) * (int)Math.pow(100, vers.length - 2);
    	}
    	if(vers.length >= 3){
    		v3 = Integer.parseInt(vers[2]) * (int)Math.pow(100, vers.length - 3);
    	}
    	if(vers.length >= 4){
    		v4 = Integer.parseInt(vers[3]) * (int)Math.pow(100, vers.length - 4);
    	}
    	
    	return v1 + v2 + v3 + v4;   	
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		if(3 == position){
			radioStart.setVisibility(View.GONE);
		}
		else{
			radioStart.setVisibility(View.VISIBLE);
		}
		
		// Checks the radio button whose index matches the selected page; the group's children are
		// cast, so each must be a RadioButton.
		for(int i = 0; i < radioStart.getChildCount(); i++){
			if(i == position){
				((RadioButton)radioStart.getChildAt(i)).setChecked(true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}
