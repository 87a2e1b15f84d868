/*
 * Exercises the map bridge calls end to end through BridgeHost under Robolectric: each test feeds
 * JSON lines as the page would, mixed with {host:...} lines for GPS fixes, taps, key presses and
 * returning results, then inspects the answers logged under the JsAdapter tag. Those answers
 * accumulate within a test, so counts only grow and answer() returns the newest match.
 */
package com.obsalin.amap;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.obsalin.core.BridgeHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    BridgeHost host;

    @Before
    public void start() throws Exception {
        host = BridgeHost.start(new Intent());
    }

    void run(String... lines) throws Exception {
        for (String line : lines) host.run(line);
    }

    static int count(String adapter) throws Exception {
        int n = 0;
        // Compares the whole adapter name, so onComputeDistanceFail or onLocationReceiveFail never
        // count toward onComputeDistance or onLocationReceive.
        for (JSONObject json : BridgeHost.answers("JsAdapter")) if (adapter.equals(json.optString("adapter"))) n++;
        return n;
    }

    static JSONObject answer(String adapter) throws Exception {
        return BridgeHost.answer("JsAdapter", adapter);
    }

    @Test
    public void computeDistanceInMetresAndFailOnMissingKey() throws Exception {
        run("{'adapter':'ComputeDistance','p1lat':39.9042,'p1lng':116.4074,'p2lat':31.2304,'p2lng':121.4737}");
        // Expected distance is in metres, with a tolerance of 1 m.
        assertEquals(1067311.6, answer("onComputeDistance").getDouble("distance"), 1);
        run("{'adapter':'ComputeDistance','p1lat':39.9042,'p1lng':116.4074,'p2lat':31.2304}");
        assertNotNull(answer("onComputeDistanceFail"));
    }

    @Test
    public void routeDistanceOfFirstOriginAndNothingForOnePoint() throws Exception {
        // Two calls, three points then a single point; exactly one onRouteDistance answer means
        // the one-point call answers nothing.
        run("{'adapter':'RouteDistance','points':[{'lat':39.9042,'lng':116.4074},{'lat':31.2304,'lng':121.4737},{'lat':30.2741,'lng':120.1551}]}",
                "{'adapter':'RouteDistance','points':[{'lat':39.9042,'lng':116.4074}]}");
        assertEquals(1, count("onRouteDistance"));
        assertEquals(1123492, answer("onRouteDistance").getDouble("distance"), 1);
        assertEquals(1, answer("onRouteDistance").getInt("originid"));
    }

    @Test
    public void polygonContainsTrueAndFalse() throws Exception {
        // item is a flat lat,lng list of four corners spanning 29.5–30.5 by 119.5–120.5, so 30,120
        // lies inside.
        run("{'adapter':'PolygonContains','item':'29.5,119.5,29.5,120.5,30.5,120.5,30.5,119.5','lat':30,'lng':120}");
        assertTrue(answer("onLatLngContains").getBoolean("contains"));
        // Latitude 31 is beyond the 30.5 edge, so the same square must not contain it.
        run("{'adapter':'PolygonContains','item':'29.5,119.5,29.5,120.5,30.5,120.5,30.5,119.5','lat':31,'lng':120}");
        assertFalse(answer("onLatLngContains").getBoolean("contains"));
    }

    @Test
    public void amapLocationRunsStopsAndRunsOnce() throws Exception {
        // Listens at 100 ms, sends two fixes, stops, then a third: two answers, the last holding
        // the second fix's latitude.
        run("{'adapter':'LocationListener','time':100}", "{'host':'location','lat':39.9042,'lng':116.4074}",
                "{'host':'location','lat':39.905,'lng':116.408}", "{'adapter':'LocationListener','stop':'1'}",
                "{'host':'location','lat':39.906,'lng':116.409}");
        assertEquals(2, count("onLocationReceive"));
        assertEquals(39.905, answer("onLocationReceive").getDouble("lat"), 1e-9);
        // A one-shot request with provider amap then gets two fixes but answers once, taking the
        // running total from 2 to 3.
        run("{'adapter':'LocationListener','provider':'amap','once':'1','time':100}", "{'host':'location','lat':39.907,'lng':116.41}",
                "{'host':'location','lat':39.908,'lng':116.411}");
        assertEquals(3, count("onLocationReceive"));
    }

    @Test
    public void amapLocationFailsWithLocationOffAndResumesFromSettings() throws Exception {
        // With device location off, starting the listener fails with error 12 and starts the
        // location settings screen with request code 27.
        run("{'host':'gps','on':false}", "{'adapter':'LocationListener','time':100}");
        assertEquals(12, answer("onLocationReceiveFail").getInt("error"));
        assertTrue(host.printed.contains("STARTED: android.settings.LOCATION_SOURCE_SETTINGS requestCode=27"));
        // Switching location on and returning from that screen (result defaults to RESULT_OK) lets
        // the next fix reach the page.
        run("{'host':'gps','on':true}", "{'host':'result'}", "{'host':'location','lat':39.907,'lng':116.41}");
        assertEquals(39.907, answer("onLocationReceive").getDouble("lat"), 1e-9);
    }

    @Test
    public void mapSelectPointByTapOrTip() throws Exception {
        // {host:open} builds the screen just started; confirming before any point is picked shows
        // the toast below.
        run("{'adapter':'MapSelectPoint'}", "{'host':'open'}", "{'host':'click','id':'map_select_comfirm_btn'}");
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());
        MapSelectPoint screen = (MapSelectPoint) host.screen;
        screen.onRegeocodeSearched(null, 1804); // the SDK's answers to a network error
        screen.onGetInputtips(null, 1804);
        Constructor<Tip> tip = Tip.class.getDeclaredConstructor(String.class, LatLonPoint.class);
        tip.setAccessible(true);
        screen.onGetInputtips(Arrays.asList(tip.newInstance("Bus 1", null)), 1000); // a tip without a point
        // Taps the first row, the tip with no point, before a real point is chosen on the map.
        run("{'host':'click','id':'map_select_list','child':0}");
        screen.onMapClick(new LatLng(39.9042, 116.4074));
        // The wait lets the app finish handling the tap; the confirmed answer's address is the
        // point's own lat,lng text.
        run("{'host':'wait'}", "{'host':'click','id':'map_select_comfirm_btn'}");
        JSONObject point = answer("onMapSelectPoint");
        assertEquals(39.9042, point.getDouble("lat"), 1e-9);
        assertEquals("39.9042,116.4074", point.getString("address"));
        run("{'adapter':'MapSelectPoint'}", "{'host':'open'}", "{'host':'click','id':'map_select_keyword','text':'31.2304,121.4737'}",
                "{'host':'click','id':'map_select_list','child':0}", "{'host':'click','id':'map_select_comfirm_btn'}");
        assertEquals(121.4737, answer("onMapSelectPoint").getDouble("lng"), 1e-9);
    }

    @Test
    public void mapMarkerPointReturnsThePageKeys() throws Exception {
        // Opening then backing out of the marker screen returns the call's title and coordinates
        // to the page.
        run("{'adapter':'MapMarkerPoint','lat':39.9163,'lng':116.3972,'title':'Palace'}", "{'host':'open'}", "{'host':'back'}");
        assertTrue(host.printed.get(0).contains("MapMarkerPoint") && host.printed.get(0).endsWith("requestCode=41"));
        assertEquals("Palace", answer("onMapMarkerPoint").getString("title"));
        assertEquals(116.3972, answer("onMapMarkerPoint").getDouble("lng"), 1e-9);
    }

    @Test
    public void mapNaviShowsRoutesAndClosesOnBack() throws Exception {
        // The first navigation call shows the navi view inside its wrapper but raises no RssNavi
        // onStart yet.
        run("{'adapter':'MapNavi','to':{'lat':39.9163,'lng':116.3972}}");
        View wrap = host.activity.findViewById(com.obsalin.R.id.amap_navi_view_wrap);
        assertEquals(View.VISIBLE, wrap.getVisibility());
        assertTrue(((android.view.ViewGroup) wrap).getChildAt(0) instanceof AMapNaviView);
        assertNull(BridgeHost.answer("RssNavi", "onStart"));
        run("{'adapter':'MapNavi','to':{'lat':31.2304,'lng':121.4737}}");
        assertNotNull(BridgeHost.answer("RssNavi", "onStart"));
        // Back with no screen open goes to the main activity; navigation answers onStop and the
        // wrapper is hidden.
        run("{'host':'back'}");
        assertNotNull(BridgeHost.answer("RssNavi", "onStop"));
        assertEquals(View.GONE, wrap.getVisibility());
    }

    @Test
    public void mapNavAutoModeStopsOnceWithTotalDistance() throws Exception {
        Field instance = AMapNavi.class.getDeclaredField("instance"); // the shared engine of an earlier test's app
        instance.setAccessible(true);
        instance.set(null, null);
        // Three fixes 0.001° of latitude apart, about 111 m each, then stop: one stop answer whose
        // total is 2 × 111 = 222 m.
        run("{'adapter':'MapNavAutoMode'}", "{'host':'location','lat':39.9042,'lng':116.4074}",
                "{'host':'location','lat':39.9052,'lng':116.4074}", "{'host':'location','lat':39.9062,'lng':116.4074}",
                "{'adapter':'MapNavAutoMode','stop':'1'}");
        assertEquals(1, count("onMapNavAutoModeStop"));
        assertEquals(222, answer("onMapNavAutoModeStop").getInt("totaldistance"));
    }
}
