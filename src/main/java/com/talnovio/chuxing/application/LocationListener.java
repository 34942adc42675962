package com.talnovio.chuxing.application;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the AMap location client and reverse geocoding, and fans results out to registered
 * listeners.
 */
public class LocationListener implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener
{

	public interface OnLocationChanged {
		void onLocationChanged(AMapLocation aMapLocation);
		
		void onRegeocodeQuery(RegeocodeAddress regeocodeAddress);
	}
	
	private Context context = null;
	private AMapLocationClient mlocationClient = null;
	private AMapLocationClientOption mLocationOption = null;
	
	protected List<OnLocationChanged> listeners = new ArrayList<OnLocationChanged> ();
	private GeocodeSearch geocoderSearch = null;
	
	private String township = "";
	private LatLng latLon = null;

	public LocationListener (Context context){
		this.context = context;
	}
	
	/**
	 * Only the first call configures the client; while it exists, later calls ignore once. After
	 * stop, the next call builds a new client and geocoder.
	 */
	public void start (boolean once){
		if (mlocationClient == null){			
			mlocationClient = new AMapLocationClient(context);
			mlocationClient.setLocationListener(this);
				//设置定位参数
			mLocationOption = new AMapLocationClientOption();
			mLocationOption.setOnceLocation(once);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
			geocoderSearch = new GeocodeSearch(context);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
	}
	
	/**
	 * latLon is kept, so after a restart a reverse geocode runs only once the position moves more
	 * than 3000 m from it.
	 */
	public void stop (){
		if (mlocationClient != null){
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient=null;
		}
	}


	public void addOnLocationChanged (OnLocationChanged listener){
		synchronized (listeners){
			listeners.add(listener);
		}
	}

	public void removeOnLocationChanged (OnLocationChanged listener){
		synchronized (listeners){
			listeners.remove(listener);
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		LatLng newLatLon = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());

		// Reverse geocode on the first fix, or when the fix is over 3000 m from the last geocoded
		// point. A 2500 m drift triggers nothing, and latLon still tracks the geocoded point, not
		// the latest fix. A failed fix (non-zero error code, zero coordinates) is never geocoded.
		if (aMapLocation.getErrorCode() == 0 && (latLon == null || 3000f < AMapUtils.calculateLineDistance(latLon,newLatLon))){
				//逆地址查询
				//latLonPoint参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是GCJ02坐标系还是GPS原生坐标系
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude()), 200,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
			latLon = newLatLon;
		}


		// Callbacks run while holding the lock, so add and remove calls from other threads wait
		// for them. Over a copy: a listener may remove itself here.
		synchronized (listeners){
			for(OnLocationChanged item : new ArrayList<OnLocationChanged>(listeners))
				item.onLocationChanged (aMapLocation);
		}
	}


	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Any other rCode leaves township unchanged and notifies no one.
		if(1000 == rCode) {
			if(regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null ) {
				RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
				township = regeocodeAddress.getTownship();
				synchronized (listeners){
					// Over a copy: a listener may remove itself here (FindCarFragment does).
					for(OnLocationChanged item : new ArrayList<OnLocationChanged>(listeners))
						item.onRegeocodeQuery (regeocodeAddress);
				}
			}
		}
	}


	/**
	 * Null before start or after stop.
	 */
	public AMapLocation getAddress (){
		if (mlocationClient != null)
			return mlocationClient.getLastKnownLocation();
		return null;
	}


	/**
	 * Empty until the first successful reverse geocode.
	 */
	public String getTownship (){
		return township;
	}
	
	public  LatLng getLatLong (){
		return latLon;
	}
}
