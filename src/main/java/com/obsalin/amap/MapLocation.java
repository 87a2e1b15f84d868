/*
 * Wraps the AMap location client so that location fixes reach the JS side through
 * JsAdapterHelper.RssAppCallBack. The constructor builds the client from the adapter's activity
 * and registers this object as its listener. It also sets high-accuracy mode and the interval.
 * Callers set once and then call startLocation. Each non-null fix becomes a Bundle:
 * onLocationReceive with its coordinates and address fields, or onLocationReceiveFail with the
 * error, and an error also stops the client.
 */
package com.obsalin.amap;

import android.content.Context;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obsalin.core.JsAdapterHelper;

public class MapLocation implements AMapLocationListener {
    public AMapLocationClientOption mapLocationClientOption=null;
    public AMapLocationClient mapLocationClient;
    public boolean once = false;//是否只定位一次
    public long time = 2000;//定位时间间隔

    private JsAdapterHelper jsadapter;
    private Context context;

    public MapLocation(JsAdapterHelper jsadapter) {
        this.jsadapter = jsadapter;
        this.context = jsadapter.activity;
        mapLocationClient=new AMapLocationClient(this.context.getApplicationContext());
        mapLocationClientOption = new AMapLocationClientOption();

        mapLocationClient.setLocationListener(this);
        mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval comes from the adapter's jsondict key "time", with 2000 as the default, and
        // is read only here. Later changes to jsondict only matter for a new MapLocation.
        mapLocationClientOption.setInterval(jsadapter.jsondict.getInt("time",2000));
    }

    public void startLocation(){
        // once is copied into the option on every start, so changing it between calls takes effect
        // on the next start. The stop/start pair below makes an already running client restart
        // with the new option.
        mapLocationClientOption.setOnceLocation(once);
        //给定位客户端对象设置定位参数
        mapLocationClient.setLocationOption(mapLocationClientOption);
        //重新启动定位
        mapLocationClient.stopLocation();
        mapLocationClient.startLocation();
    }

    public void stopLocation(){
        if(mapLocationClient.isStarted()){
            mapLocationClient.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // A null fix is dropped without any callback.
        if (amapLocation != null) {
            Bundle returnbundle = new Bundle();

            if (amapLocation.getErrorCode()==0){//可在其中解析amapLocation获取相应内容。
               //once为true时，只定位一次
                if(once) stopLocation();

                returnbundle.putString("adapter","onLocationReceive");
                returnbundle.putDouble("lat",amapLocation.getLatitude());
                returnbundle.putDouble("lng",amapLocation.getLongitude());
                returnbundle.putFloat("accuracy",amapLocation.getAccuracy());
                returnbundle.putString("address",amapLocation.getAddress());
                returnbundle.putString("province",amapLocation.getProvince());
                returnbundle.putString("city",amapLocation.getCity());
                returnbundle.putString("citycode",amapLocation.getCityCode());
                returnbundle.putString("district",amapLocation.getDistrict());
                returnbundle.putString("buildingid",amapLocation.getBuildingId());
                returnbundle.putString("floor",amapLocation.getFloor());
                returnbundle.putFloat("speed",amapLocation.getSpeed());
                returnbundle.putString("poiname",amapLocation.getPoiName());
                returnbundle.putString("aoiname",amapLocation.getAoiName());
                returnbundle.putString("adcode",amapLocation.getAdCode());
                jsadapter.RssAppCallBack(returnbundle);
            }else{
                returnbundle.putString("adapter","onLocationReceiveFail");
                returnbundle.putInt("loctype",amapLocation.getLocationType());
                returnbundle.putInt("error",amapLocation.getErrorCode());
                returnbundle.putString("info",amapLocation.getErrorInfo());
                jsadapter.RssAppCallBack(returnbundle);

                // Any nonzero error code ends the session after it is reported, even in continuous
                // mode. Locating resumes only on another startLocation call.
                stopLocation();
            }
        }

    }

}
