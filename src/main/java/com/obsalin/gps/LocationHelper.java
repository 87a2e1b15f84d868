/*
 * Streams device location fixes to the JavaScript side of the app. factory keeps one shared
 * helper, stops it, rebinds it to the calling adapter and starts it unless the options carry
 * "stop". start picks a provider from the "accuracy" option and asks for updates every "time"
 * milliseconds. onLocationChanged shifts each fix through MapFixUtil.transform, packs it into a
 * Bundle tagged "onLocationReceive" and hands it to the adapter, stopping after the first fix when
 * "once" is set.
 */
package com.obsalin.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.obsalin.core.JsAdapterHelper;

public class LocationHelper implements LocationListener, GpsStatus.Listener {
		
	Activity activity;
	JsAdapterHelper jsAdapter;
	private LocationManager manager;
	/**
	 * Holds the adapter's options; the constructor and factory replace this initial empty Bundle
	 * with the adapter's own.
	 */
	public Bundle jsondict = new Bundle();
  
	public LocationHelper(JsAdapterHelper jsAdapter) throws Exception{
		this.jsAdapter=jsAdapter;
  	    this.activity=jsAdapter.activity;
		this.jsondict=jsAdapter.jsondict;
  	}
    
	public void start() throws Exception {
        this.manager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria c = new Criteria();
        // Only the exact value "coarse", or no value at all, gives coarse accuracy; any other
        // string gives fine.
        c.setAccuracy(jsondict.getString("accuracy","coarse").equals("coarse")?Criteria.ACCURACY_COARSE:Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setCostAllowed(false);
        // Only providers that are currently enabled are considered.
        String provider = manager.getBestProvider(c, true);
				this.manager.addGpsStatusListener(this);
        // The default minimum interval is 3000 ms and the minimum distance is 0, so updates are
        // paced by time, not by movement.
        this.manager.requestLocationUpdates(provider, jsondict.getInt("time",3000), 0, this);
	}

    public void stop() {
        // The null check makes repeated calls harmless, which matters because factory calls stop
        // before every start.
        if (this.manager != null) {
            this.manager.removeUpdates(this);
            this.manager.removeGpsStatusListener(this);
            this.manager = null;
        }
    }

  @Override
  public void onLocationChanged(Location loc) {
  	if (loc!=null){
  		try {
  			LngLat outLngLat=MapFixUtil.transform(
  			loc.getLongitude(),
  			loc.getLatitude());
		    Log.v("getLongitude",""+loc.getLongitude()+","+outLngLat.getLongitude());
		    Log.v("getLatitude",""+loc.getLatitude()+","+outLngLat.getLatitude());
            Bundle bundle = new Bundle();
            bundle.putString("adapter", "onLocationReceive");
            bundle.putDouble("lng", outLngLat.getLongitude());
            bundle.putDouble("lat", outLngLat.getLatitude());
            bundle.putFloat("accuracy", loc.getAccuracy());
            bundle.putFloat("speed", loc.getSpeed());
            bundle.putDouble("altitude", loc.getAltitude());
            bundle.putFloat("bearing",loc.getBearing());
            jsAdapter.RssAppCallBack(bundle);
  			// Any non-empty "once" value ends updates after the first delivered fix.
  			if (!jsondict.getString("once","").isEmpty()){
  				this.stop();
  			};
  		} catch (Exception e) {
            e.printStackTrace();
        }
  	}
    
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

    // Toasts appear only for the GPS provider; other providers change state silently.
    if (provider.equals(LocationManager.GPS_PROVIDER)) {
      Toast.makeText(activity, "GPS已开启", Toast.LENGTH_SHORT).show();
    }

  }
  @Override
  public void onProviderDisabled(String provider) {
    if (provider.equals(LocationManager.GPS_PROVIDER)) {
      Toast.makeText(activity, "GPS已关闭", Toast.LENGTH_SHORT).show();
    }

  }
  
  @Override
  public void onGpsStatusChanged(int event) {

  }
  

  /**
   * One instance is shared by all callers, so a new request replaces the previous request's
   * listener registration.
   */
  static LocationHelper helper;
  public static void factory(JsAdapterHelper jsAdapter) throws Exception{
  	if (helper==null){
  		helper=new LocationHelper(jsAdapter);
  	}
  	helper.stop();
    // The adapter, its activity and options are refreshed because an existing helper still holds
    // those of the adapter that created it.
    helper.jsAdapter=jsAdapter;
    helper.activity=jsAdapter.activity;
    helper.jsondict=jsAdapter.jsondict;
  	if (jsAdapter.jsondict.getString("stop","").isEmpty()){
    	helper.start();
  	}
  	else{
  		helper=null;
  	}
  }
}
