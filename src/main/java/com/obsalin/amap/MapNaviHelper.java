/*
 * Shows an AMap navigation view inside the activity's amap_navi_view_wrap layout and drives to the
 * destination given in the adapter's jsondict. The constructor makes the wrapper visible, adds a
 * new AMapNaviView and calls its onCreate. It then prepares AMapNavi with built-in voice, this
 * object as listener and the car-hailing business type. When the view reports onNaviViewLoaded,
 * driveRoute requests a driving route, and onCalculateRouteSuccess(int[]) starts navigation. close
 * and the view's cancel both stop navigation and hide the wrapper.
 */
package com.obsalin.amap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapNaviHelper implements AMapNaviViewListener,AMapNaviListener {
    JsAdapterHelper jsAdapter;
    RelativeLayout naviViewWrap;
    AMapNaviView naviView;
    AMapNavi mapNavi;
    Activity activity;
    /**
     * The constructor replaces this with the adapter's own Bundle object. driveRoute therefore
     * reads whatever "from" and "to" the adapter holds at the moment it runs.
     */
    public Bundle jsondict = new Bundle();
    public MapNaviHelper(JsAdapterHelper adapter) {
        this.jsAdapter = adapter;
        this.activity = adapter.activity;
        this.jsondict = adapter.jsondict;
        // The activity's layout must contain amap_navi_view_wrap. Otherwise findViewById returns
        // null and the next line throws.
        naviViewWrap = this.activity.findViewById(com.obsalin.R.id.amap_navi_view_wrap);
        naviViewWrap.setVisibility(View.VISIBLE);

        naviView = new AMapNaviView(activity);
        naviViewWrap.addView(naviView);
        naviView.setAMapNaviViewListener(this);
        // The view is created with an empty Bundle, so no saved view state is restored.
        naviView.onCreate(new Bundle());

        mapNavi = AMapNavi.getInstance(activity.getApplicationContext());
        //设置是否使用内置TTS
        mapNavi.setUseInnerVoice(true);
        mapNavi.addAMapNaviListener(this);

        mapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);//设置网约车时的业务类型
    }
    /**
     * The view stays attached but hidden, and a later driveRoute shows the same view again.
     */
    public void close() {
        mapNavi.stopNavi();
        naviViewWrap.setVisibility(View.GONE);
    }
    public boolean driveRoute() {
        // The wrapper is shown before parsing, so it stays visible even when the call then fails.
        naviViewWrap.setVisibility(View.VISIBLE);
        // Any JSON parse error or missing key is printed and answered onError; no route is
        // calculated and false is returned.
        try{
            // A missing "from" defaults to "[]" and passes. Text that is not a JSON array throws
            // and sends the whole call to onError.
            JSONArray jsfrom= new JSONArray(jsondict.getString("from","[]"));
            // The coordinates set here are replaced by the "to" values before this object is
            // added, so the end list holds only the destination.
            NaviLatLng naviLatLng = new NaviLatLng();
            naviLatLng.setLongitude(127.115394);
            naviLatLng.setLatitude(47.244333);

            // A missing "to" parses as {}, and getDouble then fails on "lng". For to =
            // {"lat":30.5,"lng":114.3}, the end list holds one point with those values.
            JSONObject jsto=new JSONObject(jsondict.getString("to","{}"));
            List<NaviLatLng> eList = new ArrayList<>();
            naviLatLng.setLongitude(jsto.getDouble("lng"));
            naviLatLng.setLatitude(jsto.getDouble("lat"));
            eList.add(naviLatLng);
            List<NaviLatLng> wayList = new ArrayList<>();

            // The request is asynchronous. true means only that it was issued; the outcome arrives
            // in the route success or failure callbacks.
            mapNavi.calculateDriveRoute(eList,wayList,2);//路径规划方式
            return true;
        }catch (Exception e){
            e.printStackTrace();
            jsAdapter.RssAppNaviCallBack(new RssBundle().onError(e.getMessage()).getBundle());
            return false;
        }



    }

    @Override
    public void onNaviCancel() {

        // The view's cancel does the same as close.
        mapNavi.stopNavi();
        naviViewWrap.setVisibility(View.GONE);
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviViewLoaded() {
        // Routing starts from this callback, once the view has loaded, rather than from the
        // constructor. The boolean result is dropped, and failures reach JS only through onError.
        driveRoute();
    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {//路线计算成功开始导航
        // Only this int[] overload starts navigation. The AMapCalcRouteResult overload and both
        // failure overloads are empty, so a failed calculation sends nothing to JS and leaves the
        // wrapper visible.
        mapNavi.startNavi(1);
    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    /**
     * Aimless-mode statistics are ignored here; MapNavAutoMode is the listener that reports them.
     */
    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void onInitNaviFailure() {

    }
}
