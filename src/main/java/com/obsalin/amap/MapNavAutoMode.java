/*
 * Runs AMap navigation's aimless mode and forwards its statistics to the JS side. The constructor
 * takes the AMapNavi from getInstance, registers this object as a listener and turns on built-in
 * voice. start resets the running total and starts the mode. Each updateAimlessModeStatistics call
 * adds that update's distance to the total and sends onMapNavAutoMode with the time, the distance
 * and the total. stop ends the mode and sends onMapNavAutoModeStop with the final total. Of the
 * listener methods, only updateAimlessModeStatistics has a body.
 */
package com.obsalin.amap;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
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
import com.autonavi.tbt.TrafficFacilityInfo;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;

public class MapNavAutoMode implements AMapNaviListener {
    JsAdapterHelper jsAdapter;
    AMapNavi aMapNavi;
    public MapNavAutoMode(JsAdapterHelper adapter) {
        this.jsAdapter = adapter;
        // MapNaviHelper also calls AMapNavi.getInstance and adds its own listener. Where both get
        // the same instance, each listener also receives the events caused by the other class.
        aMapNavi = AMapNavi.getInstance(adapter.activity);
        aMapNavi.addAMapNaviListener(this);
        aMapNavi.setUseInnerVoice(true);//自动语音播报
    }
    public void stop() {
        // stop reports totaldistance as it stands. It sends 0 if no statistics arrived since the
        // last start, and the total is kept until the next start resets it.
        aMapNavi.stopAimlessMode();
        jsAdapter.RssAppCallBack(new RssBundle().adapter("onMapNavAutoModeStop")
        .keyvalue("totaldistance",totaldistance)
        .getBundle()
        );
    }
    public void start() {
        // Resetting before the mode starts keeps distances from an earlier session out of the new
        // total.
        totaldistance = 0;
        aMapNavi.startAimlessMode(3);
    }
    /**
     * Running sum of the per-update distances over one session. For updates of 120 and then 80,
     * the second callback reports distance 80 and totaldistance 200.
     */
    int totaldistance = 0;
    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
        int distance = aimLessModeStat.getAimlessModeDistance();
        totaldistance +=distance;
        jsAdapter.RssAppCallBack(new RssBundle().adapter("onMapNavAutoMode")
                .keyvalue("time",aimLessModeStat.getAimlessModeTime())
                .keyvalue("distance",distance)
                .keyvalue("totaldistance",totaldistance)
                .getBundle()
        );
    }

    /**
     * This override and every one after it are empty. Congestion, guidance and camera events are
     * not forwarded to JS.
     */
    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onArriveDestination() {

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
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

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

    /**
     * This class requests no route. These empty overrides ignore route results, including any from
     * routes that MapNaviHelper requests if it shares the same AMapNavi instance.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {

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
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    /**
     * Reroute events are ignored too. They leave the aimless session and totaldistance untouched.
     */
    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }
}
