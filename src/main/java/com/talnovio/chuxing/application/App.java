/*
 * Holds process-wide session and cached data for the app's screens, and prepares storage at
 * startup. onCreate fills the database config and repoints its directory to the app's files
 * folder. If the database file already exists, it restores token, user id and mobile from the
 * saved user. It then creates the location listener and sets up image loading. exit broadcasts the
 * ExitApp action that each AppActivity finishes on, then deletes the saved user and clears the
 * session fields, while a string-keyed map lets screens hand objects to one another.
 */
package com.talnovio.chuxing.application;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.talnovio.chuxing.data.DataAccountHistorys;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.data.DataDiscounts;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.data.DataTripOrder;
import com.talnovio.chuxing.data.DataUserInfo;
import com.talnovio.chuxing.database.DataCashouts;
import com.talnovio.chuxing.database.UserInfoEdit;
import com.talnovio.chuxing.network.NetGetConfig;
import com.talnovio.chuxing.network.NetUser;
import com.talnovio.chuxing.other.Config;
import com.tools.database.Database;
import com.tools.database.DatabaseConfig;
import com.tools.database.plugin.DatabaseSqlite;
import com.tools.image.LoadImage;
import com.tools.type.Type;
import com.tools.type.TypeArray;
import com.tools.type.TypeData;
import com.tools.type.TypeString;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class App extends Application{
	public static boolean APP_DBG = false;
	public static boolean APP_INSIDE = false;


	/**
	 * One static config shared by every getData caller; its Url is set twice at startup, and the
	 * value set in onCreate replaces the one from databaseConfig.
	 */
	private static Type<DatabaseConfig> data = new Type<DatabaseConfig>(new DatabaseConfig ());
	public String externalFilesDir;
	
	public TypeString user_id = new TypeString ();
	public TypeString token = new TypeString ();
	public TypeString mobile = new TypeString ();
	public DataUserInfo userInfo = new DataUserInfo ();

    public boolean isInitDatabase = false;
    /**
     * Stays true unless onCreate finds a saved user in an existing database.
     */
    public boolean newUser = true;		//新用户
    public LocationListener location = null;
	
	public TypeArray<DataOrder> orderList = new TypeArray<DataOrder>(DataOrder.class);
	public TypeArray<DataTrip> tripList = new TypeArray<DataTrip>(DataTrip.class);
	
	public Integer cashFee = 0;
	public Integer cashAmountMin = 100;
	public Integer cashServerFee = 0;
	
	public TypeArray<DataAccountHistorys> account_historys = new TypeArray<DataAccountHistorys>(DataAccountHistorys.class);
	public TypeArray<DataCashouts> cashouts = new TypeArray<DataCashouts>(DataCashouts.class);
	public TypeArray<DataDiscounts> discounts = new TypeArray<DataDiscounts>(DataDiscounts.class);
	public TypeArray<DataBankCard> banks = new TypeArray<DataBankCard>(DataBankCard.class);
	public TypeData<NetUser.Account> account = new TypeData<NetUser.Account>(NetUser.Account.class);
	
	public TypeArray<DataTripOrder> tripOrderList = new TypeArray<DataTripOrder>(DataTripOrder.class);
	
	private boolean exit = false;

    public NetGetConfig.DataActivity activity = null;

    public boolean isFirstLogin = true;

    /**
     * Handlers of the matching and invite screens while they are shown; each screen sets its own
     * in onResume and clears it in onPause.
     */
    public Handler handlerFindCarMatching = null, handlerFindCarInvite = null, handlerFindPeopleInvite = null;
	
	public void databaseConfig (){
		// onCreate replaces this relative Url with the files directory before it calls
		// isInitDatabase.
		data.get().Url().set ("database/");
		data.get().TableName().set("data.db");
		data.get().UserName().set ("chikumaapp");
		data.get().UserPass().set ("chikumaapp");
		data.get().ThreadCount ().set (1);
		data.get().setDriver (DatabaseSqlite.class);
	}


	public static Database getData (){
		return data.get().get();
	}


	@Override
	public void onCreate() {
		super.onCreate();

		databaseConfig ();

        App.APP_DBG = App.isApkDebugable(this);

		File dir = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable; falling back to
		// internal storage keeps externalFilesDir non-null for the database and image cache paths.
		if (dir == null) dir = getFilesDir();
		externalFilesDir = dir.getPath();
		Config.get().setExternalDir(externalFilesDir);
		// Must come before isInitDatabase: with a directory of D, the file checked is D/data.db.
		data.get().Url().set(externalFilesDir + "/");
		
		// The saved user is read only when the database file already exists; on a first install
		// the session fields stay empty and newUser stays true.
		isInitDatabase = isInitDatabase();
		if (isInitDatabase){			
			DataUserInfo userInfo = UserInfoEdit.getInitData();
			if (userInfo != null){
				token.set (userInfo.token.get ());
				user_id.set(userInfo.user_id.get());
				mobile.set(userInfo.mobile.get());
				newUser = false;
			}		
		}

		location = new LocationListener(this);
		LoadImage.Config config = new LoadImage.Config();
		config.setmDiskCacheCount(5);
		config.setmDiskCache(externalFilesDir + "/picture/");
		config.setmMemoryCacheBitmapSize(new LoadImage.Size(800,800));
		LoadImage.get().init(config, this);
	}
	
	
	public boolean isInitDatabase (){
		Database database = null;
		boolean exists = false;
		
		try{
			// Any exception here, or a missing file, yields false; the database handle is closed
			// in the finally block whenever one was obtained.
			database = getData();
			DatabaseConfig config = database.getConfig();
			File file = new File(config.Url ().get() + config.TableName ().get ());
			exists = file.exists();
		}catch (Exception e){
			Log.e(ContentValues.TAG, e.toString(), e);
		}finally{
			if (database != null) database.close();
		}
		return exists;	
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	public static boolean isApkDebugable(Context context) {
		boolean debuggable = false;
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// Bitwise test of the debuggable flag in the application info; any exception leaves
			// the result false.
			debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
		}
		return debuggable;
	}
	

	/**
	 * The broadcast goes out before the saved user is deleted and the token, user id and mobile
	 * are nulled; nothing in this class sets the exit flag back to false.
	 */
	public void exit (){
		exit = true;
		Intent intent = new Intent ();
		intent.setAction("ExitApp");
		sendBroadcast (intent);
		
		UserInfoEdit.deleteUser();
		token.set(null);
		user_id.set(null);
		mobile.set(null);
	}



	/**
	 * Plain map: putting an existing key replaces its value, and getSharedData returns null for a
	 * missing or removed key.
	 */
	private Map<String,Object> datas = new HashMap<String, Object>();
	public void putSharedData (String key, Object object){
		datas.put(key,object);
	}

	public Object getSharedData (String key){
		return datas.get(key);
	}

	public void removeSharedData (String key){
		datas.remove(key);
	}

	public void clearSharedData (){
		datas.clear();
	}


	public boolean isExit (){
		return exit;
	}
}
