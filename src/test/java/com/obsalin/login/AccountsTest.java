/*
 * Drives the Login, Share and payment adapters through BridgeHost and reads their answers on the
 * RssLogin, RssShare and RssPay channels. install host commands make a package present, and result
 * host commands hand a result back to the app. started() renders the last started intent as its
 * component plus its request code, so each external entry screen can be checked as one string.
 * until() keeps issuing wait commands until a condition holds, for jobs that run on their own
 * threads. The payment-login test starts a local HTTP server that answers the token and user-info
 * paths.
 */
package com.obsalin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.obsalin.core.BridgeHost;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.pay.AliPayWebView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.PageWebView.class)
public class AccountsTest {

    /**
     * The shared tail of every Share command: the caller opens the JSON and adds the action, and
     * this closes it.
     */
    static final String SHARE = "\"title\":\"T\",\"desc\":\"D\",\"url\":\"http://127.0.0.1:9/p\",\"imgurl\":\"http://127.0.0.1:9/i.png\"}";

    String started(BridgeHost host) {
        // Throws NullPointerException when nothing has been started, so call it only once a start
        // is expected.
        return host.lastStarted.intent.getComponent() + " " + host.lastStarted.requestCode;
    }

    /** Lets the app work until done (at most 10 s): these jobs run on their own threads. */
    static void until(BridgeHost host, Callable<Boolean> done) throws Exception {
        // At most 50 waits of 200 ms, about 10 s. done is checked before each wait, so a condition
        // that already holds costs no wait.
        for (int i = 0; i < 50 && !done.call(); i++) host.run("{\"host\":\"wait\",\"ms\":200}");
        // This last wait runs whether or not done became true; until itself never fails, so a
        // timeout shows up in the test's own assertions.
        host.run("{\"host\":\"wait\"}");
    }

    @Test
    public void loginAsksEachAppAndAnswersItsResult() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        // Neither app is installed: appqq and appweixin each raise a toast, and the unknown action
        // adds none, so the count stays at 2.
        host.run("{\"adapter\":\"Login\",\"action\":\"appqq\"}");
        assertEquals("QQ客户端没有安装，请安装后在使用此功能", ShadowToast.getTextOfLatestToast());
        host.run("{\"adapter\":\"Login\",\"action\":\"appweixin\"}");
        assertEquals("微信没有安装", ShadowToast.getTextOfLatestToast());
        host.run("{\"adapter\":\"Login\",\"action\":\"nosuch\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        host.run("{\"host\":\"install\",\"package\":\"com.tencent.mobileqq\"}");
        host.run("{\"adapter\":\"Login\",\"action\":\"appqq\"}");
        // Once the package is installed, appqq starts its agent screen with request code 11101.
        assertEquals("ComponentInfo{com.tencent.mobileqq/com.tencent.open.agent.AgentActivity} 11101", started(host));
        // QQ's user-info server can't be reached: getUserInfo gets onError, which the page hears
        host.run("{\"host\":\"result\",\"extras\":{\"key_response\":\"{\\\"openid\\\":\\\"O1\\\",\\\"access_token\\\":\\\"A\\\",\\\"expires_in\\\":\\\"9\\\"}\"}}");
        assertEquals("onError", BridgeHost.answers("RssLogin").get(0).getString("adapter"));
        host.run("{\"host\":\"install\",\"package\":\"com.sina.weibo\"}");
        host.run("{\"adapter\":\"Login\",\"action\":\"appweibo\"}");
        // appweibo starts its sign-on screen with request code 32973.
        assertEquals("ComponentInfo{com.sina.weibo/com.sina.weibo.SSOActivity} 32973", started(host));
        // The uid and userName extras come back in onComplete as openid and nickname.
        host.run("{\"host\":\"result\",\"extras\":{\"uid\":\"U1\",\"userName\":\"alice\"}}");
        JSONObject user = BridgeHost.answer("RssLogin", "onComplete");
        assertEquals("U1 alice", user.getString("openid") + " " + user.getString("nickname"));
        // A result with code 0 and no extras is answered with onCancel, the third RssLogin answer.
        host.run("{\"host\":\"result\",\"code\":0}");
        assertEquals(3, BridgeHost.answers("RssLogin").size());
        assertEquals("onCancel", BridgeHost.answers("RssLogin").get(2).getString("adapter"));
    }

    @Test
    public void alipayLoginFetchesTheUserFromApihostOnlyWhenAuthorized() throws Exception {
        // Port 0 lets the system pick a free port, and apihost below is built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            // Only these two exact paths get a body, and any other request gets 200 with an empty
            // one. The token reply's access_token TOK is the value the userinfo path expects.
            byte[] body = (path.equals("/alipay/token?authcode=AC1") ? "{\"access_token\":\"TOK\",\"alipay_user_id\":\"2088\"}"
                    : path.equals("/alipay/userinfo?token=TOK") ? "{\"user_id\":\"2088\",\"nick_name\":\"Bo\",\"gender\":\"m\",\"province\":\"P\",\"city\":\"C\",\"avatar\":\"a.png\"}"
                    : "").getBytes();
            // For the empty body, a length of 0 makes com.sun.net.httpserver use chunked transfer,
            // which still ends with no bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            BridgeHost host = BridgeHost.start(new Intent());
            // Ready gives the app apihost, the base address this server listens on.
            host.run("{\"adapter\":\"Ready\",\"apihost\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/\"}");
            host.run("{\"adapter\":\"Login\",\"action\":\"appalipay\",\"params\":\"app_id=1\"}");
            // With no PayTask result prepared, the first login answers onCancel.
            until(host, () -> !BridgeHost.answers("RssLogin").isEmpty());
            assertEquals("onCancel", BridgeHost.answers("RssLogin").get(0).getString("adapter"));
            Map<String, String> paid = new HashMap<>();
            paid.put("resultStatus", "9000");
            paid.put("result", "success=true&auth_code=AC1&scope=auth_user");
            // resultStatus 9000 with auth_code AC1 is the authorized case, and AC1 is the only
            // authcode the token path answers.
            PayTask.setNextResult(paid);
            host.run("{\"adapter\":\"Login\",\"action\":\"appalipay\",\"params\":\"app_id=1\"}");
            until(host, () -> BridgeHost.answer("RssLogin", "onComplete") != null);
            JSONObject user = BridgeHost.answer("RssLogin", "onComplete");
            // gender m comes back as sex 1, and the other fields are copied from the userinfo
            // body: 2088, Bo, P, C, a.png.
            assertEquals("2088 Bo 1 P C a.png", user.getString("openid") + " " + user.getString("nickname") + " " + user.getString("sex")
                    + " " + user.getString("province") + " " + user.getString("city") + " " + user.getString("avatar"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void shareHandsThePostToTheInstalledApp() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        host.run("{\"adapter\":\"Share\",\"action\":\"appweibo\"," + SHARE);
        assertEquals("微博客户端没有安装，请安装后在使用此功能", ShadowToast.getTextOfLatestToast());
        for (String action : new String[]{"appqq", "appwxsession", "appwxtimeline", "appwxfavorite", "nosuch"})
            host.run("{\"adapter\":\"Share\",\"action\":\"" + action + "\"," + SHARE);
        assertNull(host.lastStarted); // QQ not installed; WeChat not installed: registerApp fails
        // None of these actions answers on RssShare.
        assertTrue(BridgeHost.answers("RssShare").isEmpty());
        host.run("{\"host\":\"install\",\"package\":\"com.tencent.mobileqq\"}");
        host.run("{\"adapter\":\"Share\",\"action\":\"appqq\"," + SHARE);
        // With the package installed, appqq starts the agent screen with request code 10103 and
        // passes imgurl as a single imageUrl string.
        assertEquals("ComponentInfo{com.tencent.mobileqq/com.tencent.open.agent.AgentActivity} 10103", started(host));
        assertEquals("http://127.0.0.1:9/i.png", host.lastStarted.intent.getBundleExtra("key_params").getString("imageUrl"));
        host.run("{\"adapter\":\"Share\",\"action\":\"appqzone\"," + SHARE);
        // appqzone passes the same image as a list of one imageUrl.
        assertEquals("[http://127.0.0.1:9/i.png]", host.lastStarted.intent.getBundleExtra("key_params").getStringArrayList("imageUrl").toString());
        host.run("{\"host\":\"install\",\"package\":\"com.sina.weibo\"}");
        host.run("{\"adapter\":\"Share\",\"action\":\"appweibo\"," + SHARE);
        // The post is started off the test thread; waiting for request code -1 tells it apart from
        // the earlier starts with code 10103.
        until(host, () -> host.lastStarted.requestCode == -1);
        Intent post = host.lastStarted.intent;
        // title and desc arrive as the intent's subject and text.
        assertEquals("T D", post.getStringExtra(Intent.EXTRA_SUBJECT) + " " + post.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void payAnswersOnPayWithTheResult() throws Exception {
        BridgeHost host = BridgeHost.start(new Intent());
        // With no PayTask result prepared, AliApp answers onPay with resultStatus 6002.
        host.run("{\"adapter\":\"AliApp\",\"paydata\":\"app_id=1&sign=x\"}");
        until(host, () -> BridgeHost.answer("RssPay", "onPay") != null);
        assertEquals("6002", BridgeHost.answer("RssPay", "onPay").getString("resultStatus"));
        host.run("{\"adapter\":\"AliPay\",\"url\":\"http://127.0.0.1:9/pay\"}");
        host.run("{\"host\":\"redirect\",\"url\":\"alipays://platformapi/startApp?appId=20000067\"}");
        // The redirect to an alipays: link starts AliPayWebView with request code 56, and its
        // intent is kept so that screen can be built later.
        assertEquals("ComponentInfo{com.obsalin/com.obsalin.pay.AliPayWebView} 56", started(host));
        Intent alipay = host.lastStarted.intent;
        // The result's resultStatus extra is answered on RssPay as onPay.
        host.run("{\"host\":\"result\",\"extras\":{\"resultStatus\":\"9000\"}}");
        assertEquals("9000", BridgeHost.answer("RssPay", "onPay").getString("resultStatus"));
        host.run("{\"adapter\":\"WeiXinApp\",\"appid\":\"wx1\",\"prepay_id\":\"p\"}");
        // WeiXinApp stores its appid in the static JsAdapterHelper.WeiXinPayAppID.
        assertEquals("wx1", JsAdapterHelper.WeiXinPayAppID);
        host.run("{\"adapter\":\"WeiXinPay\",\"url\":\"http://127.0.0.1:9/wx\",\"referer\":\"http://127.0.0.1:9/\"}");
        assertEquals("支付失败，微信没有安装！", ShadowToast.getTextOfLatestToast());
        host.run("{\"host\":\"install\",\"package\":\"com.tencent.mm\"}");
        host.run("{\"adapter\":\"WeiXinPay\",\"url\":\"http://127.0.0.1:9/wx\",\"referer\":\"http://127.0.0.1:9/\"}");
        // Once installed, a weixin: redirect is started with that link as the intent data, also
        // with request code 56.
        host.run("{\"host\":\"redirect\",\"url\":\"weixin://wap/pay?prepayid=p\"}");
        assertEquals("weixin://wap/pay?prepayid=p 56", host.lastStarted.intent.getDataString() + " " + host.lastStarted.requestCode);
        // the fallback screen loads the pay page and closes at its quit page
        AliPayWebView screen = Robolectric.buildActivity(AliPayWebView.class, alipay).setup().get();
        // PageWebView, the shadow set in @Config, records the last web view, which here has loaded
        // the url given to AliPay.
        assertEquals("http://127.0.0.1:9/pay", BridgeHost.PageWebView.last.getUrl());
        // A redirect to the pay url plus /quit finishes the screen.
        host.run("{\"host\":\"redirect\",\"url\":\"http://127.0.0.1:9/pay/quit\"}");
        assertTrue(screen.isFinishing());
    }
}
