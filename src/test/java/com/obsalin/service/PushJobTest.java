/*
 * Tests push registration and push-message delivery through BridgeHost under Robolectric. Each
 * test starts a host from an Intent, feeds it JSON commands through run, and checks the JSON
 * objects that BridgeHost.answer returns for a JsAdapter callback name. The stub JPushInterface
 * keeps the registration id and alias in the "jpush_standin" SharedPreferences, so the tests read
 * that store directly.
 */
package com.obsalin.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obsalin.core.BridgeHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void pushRegSetsAliasAndReadyReportsTheSameId() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"PushReg\",\"myid\":42}");
        host.run("{\"adapter\":\"Ready\"}");
        assertEquals("1", BridgeHost.answer("JsAdapter", "onPushReg").getString("data"));
        // This is the same preferences name and keys the stub JPushInterface writes, so the alias
        // and registration id can be checked here without the push SDK.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
        assertEquals("42", prefs.getString("alias", null));
        // Whatever registration id the stub generated, onReady must report that same value as
        // deviceid.
        assertEquals(prefs.getString("registration_id", null), BridgeHost.answer("JsAdapter", "onReady").getString("deviceid"));
    }

    @Test
    public void pushRegWithoutRegistrationAnswers0() throws Exception {
        // With no active network, the stub's onResume skips register, so getRegistrationID stays
        // null and PushReg is expected to answer "0".
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"PushReg\",\"myid\":42}");
        assertEquals("0", BridgeHost.answer("JsAdapter", "onPushReg").getString("data"));
    }

    @Test
    public void pushMessageAtStartAndOnNewIntent() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent().putExtra("pushmessage", "{\"title\":\"Hi\",\"id\":7}"));
        JSONObject message = BridgeHost.answer("JsAdapter", "onPushMessage");
        assertEquals("Hi", message.getString("title"));
        assertEquals(7, message.getInt("id"));
        // The pushmessage extra is itself a JSON string, escaped inside the command, so the host
        // has to parse it a second time.
        host.run("{\"host\":\"intent\",\"extras\":{\"pushmessage\":\"{\\\"title\\\":\\\"Later\\\"}\"}}");
        assertEquals("Later", BridgeHost.answer("JsAdapter", "onPushMessage").getString("title"));
        // A pushmessage that fails to parse must produce onError rather than onPushMessage.
        host.run("{\"host\":\"intent\",\"extras\":{\"pushmessage\":\"not json\"}}");
        assertNotNull(BridgeHost.answer("JsAdapter", "onError").getString("error"));
        // The answer count is recorded first so the next step can show that an intent without
        // pushmessage adds no JsAdapter answer.
        int count = BridgeHost.answers("JsAdapter").size();
        host.run("{\"host\":\"intent\",\"extras\":{\"other\":\"x\"}}");
        assertEquals(count, BridgeHost.answers("JsAdapter").size());
    }
}
