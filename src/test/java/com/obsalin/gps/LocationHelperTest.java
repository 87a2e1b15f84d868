/*
 * Checks the gps LocationListener adapter by feeding it fixes with location host commands. A
 * request with once answers a single fix and ignores the next, and that first fix comes back
 * moved. A request without once passes the next fix on unchanged, and stop ends the answers. After
 * AppReboot, a second page opened in front gets its own fixes.
 */
package com.obsalin.gps;

import static org.junit.Assert.*;

import android.content.Intent;

import com.obsalin.core.BridgeHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    @Test
    public void gpsFixesShiftedOnceAndStop() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{'adapter':'LocationListener','provider':'gps','once':'1','time':100}");
        host.run("{'host':'location','lat':39.9042,'lng':116.4074}");
        host.run("{'host':'location','lat':39.908,'lng':116.411}");
        // With once, the second fix adds no answer, so there is only one.
        assertEquals(1, BridgeHost.answers("JsAdapter").size());
        JSONObject fix = BridgeHost.answer("JsAdapter", "onLocationReceive");
        // The first fix comes back moved: 39.9042, 116.4074 becomes 39.90560334, 116.41364225.
        assertEquals(39.90560334, fix.getDouble("lat"), 1e-8);
        assertEquals(116.41364225, fix.getDouble("lng"), 1e-8);
        host.run("{'adapter':'LocationListener','provider':'gps','time':100}");
        host.run("{'host':'location','lat':48.8566,'lng':2.3522}");
        // This fix comes back with its latitude unchanged.
        assertEquals(48.8566, BridgeHost.answer("JsAdapter", "onLocationReceive").getDouble("lat"), 1e-9);
        host.run("{'adapter':'LocationListener','provider':'gps','stop':'1'}");
        host.run("{'host':'location','lat':39.908,'lng':116.411}");
        // After stop the fix adds nothing, so the count stays at two.
        assertEquals(2, BridgeHost.answers("JsAdapter").size());
        host.run("{'adapter':'AppReboot'}");
        host.run("{'adapter':'LocationListener','provider':'gps','time':100,'customevent':'onFirst'}");
        host.run("{'host':'open'}"); // a second page in front: its fixes are its own
        host.run("{'adapter':'LocationListener','provider':'gps','time':100}");
        host.run("{'host':'location','lat':51.5,'lng':-0.12}");
        // The fix reaches the listener that the page in front asked for.
        assertEquals(51.5, BridgeHost.answer("JsAdapter", "onLocationReceive").getDouble("lat"), 1e-9);
        host.run("{'adapter':'LocationListener','provider':'gps','stop':'1'}");
    }
}
