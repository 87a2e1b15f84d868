/*
 * Carries map requests from the JsAdapterHelper bridge to the AMap SDK and Android activities.
 * Methods that need parameters read them from jsondict, the helper's shared bundle, not from their
 * bundle argument. They answer through RssAppCallBack or RssAppNaviCallBack with an "adapter" key
 * naming the event. The location, auto-mode and navigation helpers are created on first use and
 * kept for later calls. The picker screens are started for result on the host activity with
 * request codes 40 and 41, gated by PowerHelper checks.
 */
package com.obsalin.amap;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.PowerHelper;
import com.obsalin.core.RssBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleAdapter {
    Activity activity;
    JsAdapterHelper jsAdapter;
    /**
     * The constructor replaces this with the helper's own bundle object, so values the helper
     * writes before each call are visible here.
     */
    public android.os.Bundle jsondict = new android.os.Bundle();
    private MapLocation mapLocation;
    MapNaviHelper mapNaviHelper;
    MapNavAutoMode autoMode;

    public ModuleAdapter(JsAdapterHelper jsAdapterHelper) {
        jsAdapter = jsAdapterHelper;
        activity = jsAdapterHelper.activity;
        jsondict = jsAdapterHelper.jsondict;

    }

    public void MapNavAutoMode(android.os.Bundle bundle) {
        // The helper is created on the first call. A "stop" key stops it, whatever its value;
        // otherwise it is started.
        if (autoMode == null) autoMode = new MapNavAutoMode(jsAdapter);
        if (jsondict.containsKey("stop")) {
            autoMode.stop();
            return;
        }
        autoMode.start();
    }

    public void ComputeDistance(android.os.Bundle bundle) {
        android.os.Bundle result = new android.os.Bundle();
        result.putString("adapter", "onComputeDistance");
        try{
            // Straight-line distance in metres between p1 and p2. Values are cast through Number,
            // so either int or double is accepted. A missing key fails, and the catch answers
            // onComputeDistanceFail.
            result.putFloat("distance", AMapUtils.calculateLineDistance(new LatLng(((Number) jsondict.get("p1lat")).doubleValue(), ((Number) jsondict.get("p1lng")).doubleValue()), new LatLng(((Number) jsondict.get("p2lat")).doubleValue(), ((Number) jsondict.get("p2lng")).doubleValue())));
        }catch(Exception e){
            result.putString("adapter", "onComputeDistanceFail");
            result.putString("error", e.getMessage());
        }
        jsAdapter.RssAppCallBack(result);
    }

    public void RouteDistance(android.os.Bundle bundle) throws Exception {
        DistanceSearch distanceSearch = new DistanceSearch(activity);
        // The listener is registered before the query is sent, so the asynchronous answer always
        // has a handler.
        distanceSearch.setDistanceSearchListener(new DistanceSearch.OnDistanceSearchListener() {
            @Override
            public void onDistanceSearched(DistanceResult distanceResult, int i) {
                android.os.Bundle result = new android.os.Bundle();
                result.putString("adapter", "onRouteDistance");
                Iterator<DistanceItem> ite = distanceResult.getDistanceResults().iterator();
                // Only the first DistanceItem is reported. With no items, the callback carries
                // just the adapter key.
                if (ite.hasNext()) {
                    DistanceItem d = ite.next();
                    result.putDouble("distance", d.getDistance());
                    result.putDouble("duration", d.getDuration());
                    result.putInt("errcode", d.getErrorCode());
                    result.putString("errinfo", d.getErrorInfo());
                    result.putInt("destid", d.getDestId());
                    result.putInt("originid", d.getOriginId());

                }
                jsAdapter.RssAppCallBack(result);
            }
        });
        List<LatLonPoint> points = new ArrayList<LatLonPoint>();
        JSONArray array = new JSONArray(jsondict.getString("points"));
        int size = array.length();
        // All points but the last are origins, and the last is the destination: three points give
        // two origins and one destination. Fewer than two points returns without a query and
        // without any callback.
        if (size < 2) return;
        for (int i = 0; i < size - 1; i++) {
            JSONObject item = array.getJSONObject(i);
            points.add(new LatLonPoint(item.getDouble("lat"), item.getDouble("lng")));
        }
        DistanceSearch.DistanceQuery query = new DistanceSearch.DistanceQuery();
        query.setOrigins(points);
        JSONObject des = array.getJSONObject(size - 1);
        query.setDestination(new LatLonPoint(des.getDouble("lat"), des.getDouble("lng")));//设置目的地的经纬度
        // Distances are measured along driving routes, not straight lines.
        query.setType(DistanceSearch.TYPE_DRIVING_DISTANCE);
        distanceSearch.calculateRouteDistanceAsyn(query);//计算指定点的距离信息的异步方法

    }


    public void LocationListener(android.os.Bundle bundle) {
        try {
            if (mapLocation == null) mapLocation = new MapLocation(jsAdapter);
            if (jsondict.containsKey("stop")) {
                mapLocation.stopLocation();
                return;
            }
            //设置定位模式 仅设备定位
            if (jsondict.containsKey("mode"))
                mapLocation.mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            //设置定位间隔时间
            if (jsondict.containsKey("time"))
                mapLocation.mapLocationClientOption.setInterval(jsondict.getInt("time", 5000));
            //设置单次定位
            mapLocation.once = jsondict.containsKey("once");
            mapLocation.mapLocationClientOption.setOnceLocation(mapLocation.once);
            mapLocation.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PolygonContains(android.os.Bundle bundle) {
        try {
            PolygonOptions polygonOptions = new PolygonOptions();
            // An empty or missing "item" splits into one empty string, and parseDouble fails on
            // it; the catch answers onLatLngContainsFail.
            String item = jsondict.getString("item", "");
            String[] items = item.split(",");
            int i = 0, length = items.length;
            // "item" is a flat list of lat,lng pairs, for example "30,120,31,121". An odd count
            // throws ArrayIndexOutOfBounds, which is caught and answered as onLatLngContainsFail.
            for (; i < length; ) {
                polygonOptions.add(new LatLng(Double.parseDouble(items[i++]), Double.parseDouble(items[i++])));
            }
            // A throwaway MapView exists only to build a Polygon so that its contains test can be
            // used. It is never shown, and is destroyed once the test is done.
            MapView mapView = new MapView(activity);
            AMap aMap = mapView.getMap();
            aMap.addPolygon(polygonOptions);
            android.os.Bundle result = new android.os.Bundle();
            result.putString("adapter", "onLatLngContains");
            // The point tested comes from the "lat" and "lng" entries of jsondict, cast through
            // Number.
            result.putBoolean("contains", aMap.addPolygon(polygonOptions).contains(new LatLng(((Number) jsondict.get("lat")).doubleValue(), ((Number) jsondict.get("lng")).doubleValue())));
            mapView.onDestroy();
            jsAdapter.RssAppCallBack(result);
        } catch (Exception e) {
            e.printStackTrace();
            jsAdapter.RssAppCallBack(new RssBundle().adapter("onLatLngContainsFail").keyvalue("error", e.getMessage()).getBundle());
        }

    }

    public void MapSelectPoint(android.os.Bundle bundle) {
        // When PowerHelper refuses, the call returns silently and sends no callback.
        if (!PowerHelper.MapSelectPoint()) {
            return;
        }
        Intent intent = new Intent(activity, MapSelectPoint.class);
        // Request code 40 matches the result code that MapSelectPoint sets on confirm.
        activity.startActivityForResult(intent, 40);//返回结果到主窗体
    }

    public void MapMarkerPoint() {
        if (!PowerHelper.MapMarkerPoint()) {
            return;
        }
        Intent intent = new Intent(activity, MapMarkerPoint.class);
        // All current jsondict entries are passed to the marker screen as intent extras.
        intent.putExtras(jsondict);
        activity.startActivityForResult(intent, 41);//返回结果到主窗体
    }

    public void MapNavi(android.os.Bundle bundle) {
        if (!PowerHelper.MapNavi()) {
            return;
        }
        // The first call only creates the helper and returns, so a route starts on the second and
        // later calls.
        if (mapNaviHelper == null) {
            mapNaviHelper = new MapNaviHelper(jsAdapter);
            return;
        }
        // Hands the current request parameters to the helper before the route is computed.
        mapNaviHelper.jsondict = jsondict;
        // driveRoute answers onError itself when the destination is missing or malformed.
        if (mapNaviHelper.driveRoute())
            jsAdapter.RssAppNaviCallBack(new RssBundle().onStart().getBundle());
    }

    public void MapNaviClose(android.os.Bundle bundle) {
        // Closing before any MapNavi call does nothing and sends no onStop.
        if (mapNaviHelper != null) {
            mapNaviHelper.close();
            jsAdapter.RssAppNaviCallBack(new RssBundle().onStop().getBundle());
        }

    }

}
