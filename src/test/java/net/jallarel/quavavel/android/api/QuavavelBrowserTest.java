/*
 * Robolectric tests of the JavaScript bridge in QuavavelBrowser, run against a local ApiServer
 * that is started before and stopped after each test. open builds the activity from an intent,
 * finds its WebView and takes the JsObject registered under the browser's interface name. call
 * invokes a bridge method with callback name "cb", idles the main looper and returns the URL
 * loaded last, and answer parses the JSON argument out of that javascript: URL. Tests check the
 * resultCode each method answers with: 0 on success, and 2 or 3 for the refused inputs asserted
 * here. Calls whose results arrive later are polled with waitUntil.
 */
package net.jallarel.quavavel.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.heepay.plugin.api.HeepayPlugin;
import com.norridor.android.AppRun;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.BrowserCommonFragment;

import net.youmi.android.libs.webjs.core.js.JsObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/**
 * The SDK browser: a page's call on the "quavavel" object reaches its handler through JsManager,
 * and the answer comes back to the page as a javascript: URL loaded into the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class QuavavelBrowserTest {

    /**
     * These fields are reassigned by every open, so after a second open they point at the new
     * browser and its WebView.
     */
    private ApiServer server;
    private QuavavelBrowser browser;
    private WebView webView;
    private JsObject page;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(Intent intent) {
        // setup() carries the activity through its start-up lifecycle so that the WebView and its
        // JavaScript interface exist before they are looked up.
        browser = Robolectric.buildActivity(QuavavelBrowser.class, intent).setup().get();
        webView = findWebView(browser.getWindow().getDecorView());
        page = (JsObject) shadowOf(webView).getJavascriptInterface(QuavavelBrowser.JS_INTERFACE_NAME);
    }

    private void open() {
        open(new Intent(RuntimeEnvironment.getApplication(), QuavavelBrowser.class)
                .putExtra("url", "http://127.0.0.1/sdk/page"));
    }

    /**
     * Depth-first search returning the first WebView in the hierarchy, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Calls the API as a page does and returns what the browser loaded last. */
    private String call(String name, String params) {
        page.call(name, params, "cb");
        // Idling runs the work posted to the main thread, so the answer's URL is loaded before it
        // is read.
        ShadowLooper.shadowMainLooper().idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private JSONObject answer(String name, String params) throws Exception {
        String url = call(name, params);
        assertTrue(url, url.startsWith("javascript:cb("));
        // Strips the prefix and the final ")": "javascript:cb({\"resultCode\":0})" yields
        // {"resultCode":0}. The assertion message carries the URL when the prefix is wrong.
        return new JSONObject(url.substring("javascript:cb(".length(), url.length() - 1));
    }

    @Test
    public void anAlipayCallFromAPageTheAppOpenedAnswersNotPaid() throws Exception {
        MainActivity main = AppRun.launch().get();
        main.addFragment(BrowserCommonFragment.newInstance("活动", "http://127.0.0.1/act"));
        ShadowLooper.shadowMainLooper().idle();
        WebView appPage = findWebView(main.getWindow().getDecorView());
        NorridorJavaScriptInterface norridor =
                (NorridorJavaScriptInterface) shadowOf(appPage).getJavascriptInterface("norridor");
        // Opening the SDK browser from a page inside the app is expected to start QuavavelBrowser,
        // and the test then opens that same intent.
        assertTrue(norridor.loadUrlInNewSDKBorwser("http://127.0.0.1/sdk/pay", "充值", null, null));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QuavavelBrowser.class.getName(), started.getComponent().getClassName());
        open(started);

        // Parameters a and b name the page's result function and its first argument, c carries the
        // page's own id, and d is the order string expected to come back.
        JSONObject params = new JSONObject().put("a", "payDone").put("b", 7).put("c", page.getId()).put("d", "order=1");
        // Without a callback name the pay result is the only script the page gets, whichever thread ends first.
        page.call("alipay", params.toString(), null);
        AppRun.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:payDone(7,"));
        String result = shadowOf(webView).getLastLoadedUrl();
        // The JSON after "payDone(7," must hand back the order string as a and the code "6001" as
        // b.
        JSONObject paid = new JSONObject(result.substring("javascript:payDone(7,".length(), result.length() - 1));
        assertEquals("order=1", paid.getString("a"));
        assertEquals("6001", paid.getString("b"));
    }

    @Test
    public void unknownNamesAndMissingParametersAnswerTheirCodes() throws Exception {
        open();
        // An unknown name answers 3, while alipay without its other parameters answers 2.
        assertEquals(3, answer("nosuch", "{}").getInt("resultCode"));
        assertEquals(2, answer("alipay", "{\"a\":\"payDone\"}").getInt("resultCode"));
        assertEquals(3, answer("paystatus", null).getInt("resultCode"));
        assertEquals(3, answer("paystatus", "{\"a\":\"0\"}").getInt("resultCode"));
        // a check asked for without a signature is refused
        assertEquals(3, answer("paystatus", "{\"a\":\"1\",\"b\":\"o1\"}").getInt("resultCode"));

        // With no callback name, deviceinfo loads no script, so the last URL stays the one
        // recorded before the call.
        String before = shadowOf(webView).getLastLoadedUrl();
        page.call("deviceinfo", "{}", null);
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(before, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void deviceInfoComesBackWithTheDeviceFields() throws Exception {
        open();
        JSONObject answer = answer("deviceinfo", "{}");
        assertEquals(0, answer.getInt("resultCode"));
        // Field e of the device data is checked against the SDK level the test runs on.
        assertEquals(Build.VERSION.SDK_INT, answer.getJSONObject("d").getInt("e"));
    }

    @Test
    public void payCodeOneBecomesTheBrowsersResultAndOtherCodesAreRefused() throws Exception {
        open();
        assertEquals(3, answer("paycode", "{\"a\":0}").getInt("resultCode"));
        // A refused code sets no result intent on the browser.
        assertNull(shadowOf(browser).getResultIntent());

        assertEquals(0, answer("paycode", "{\"a\":1}").getInt("resultCode"));
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // Code 1 from the page becomes RESULT_OK with a payCode extra of 2.
        assertEquals(2, shadowOf(browser).getResultIntent().getIntExtra("payCode", 0));
    }

    @Test
    public void closeBrowserAndLogoutFinishTheBrowser() throws Exception {
        open();
        assertEquals(0, answer("closebrowser", "{}").getInt("resultCode"));
        assertTrue(browser.isFinishing());

        // The first browser is finishing, so a fresh one is opened to test logout.
        open();
        assertEquals(0, answer("logout", "{}").getInt("resultCode"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aHeepayResultComesBackThroughItsBroadcastAndOnlyATestMakesItPaid() throws Exception {
        open();
        final JSONObject params = new JSONObject().put("a", "payEnd").put("b", 99).put("c", page.getId())
                .put("d", "app1").put("e", "order-2").put("f", "sig");
        page.call("heepay", params.toString(), "cb");
        // The result comes in later, so the test polls until the page's function is called with
        // the 99 it passed.
        AppRun.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:payEnd(99,"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"a\":\"01\""));

        // With the next plugin result set to "01", the same call must end with "00" in field a.
        HeepayPlugin.setNextResultForTest("01");
        page.call("heepay", params.toString(), "cb");
        AppRun.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().contains("\"a\":\"00\""));

        params.remove("f");
        // Without field f the call is refused with 2.
        assertEquals(2, answer("heepay", params.toString()).getInt("resultCode"));
    }

    @Test
    public void aUrlPostOpensAnotherBrowserThatSubmitsTheForm() throws Exception {
        open();
        String form = "<form action='http://127.0.0.1/sdk/next' method='POST'><input type='hidden' name='ver' value='1'/></form>";
        JSONObject params = new JSONObject().put("a", "http://127.0.0.1/sdk/next").put("b", "1").put("c", form);
        assertEquals(0, answer("urlpost", params.toString()).getInt("resultCode"));
        // The new browser's intent carries the form markup unchanged in its formCode extra.
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(form, started.getStringExtra("formCode"));
        open(started);
        // Opened from that intent, the browser loads the form as a data:text/html page rather than
        // the URL.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("data:text/html"));

        // Without field a the call answers 2.
        assertEquals(2, answer("urlpost", "{\"b\":\"1\"}").getInt("resultCode"));
    }
}
