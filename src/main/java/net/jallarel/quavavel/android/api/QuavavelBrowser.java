/*
 * A browser activity for SDK pages whose layout is built entirely in code. The static postUrl and
 * loadUrl helpers pack the title, URL, POST body and form HTML into an Intent, and load reads them
 * back. onCreate registers the shared JS handlers once per process, builds the title bar, web view
 * and loading bar, exposes a JsObject under JS_INTERFACE_NAME, and loads the page. Page calls are
 * moved to the UI thread. The view is registered with JsCallbackDispatcher under a per-instance id
 * and unregistered in onDestroy. Permission results are matched to waiting callbacks by request
 * code.
 */
package net.jallarel.quavavel.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.jsapi.AlipayHandler;
import net.jallarel.quavavel.android.jsapi.CloseBrowserHandler;
import net.jallarel.quavavel.android.jsapi.DeviceInfoHandler;
import net.jallarel.quavavel.android.jsapi.EmptyHandler;
import net.jallarel.quavavel.android.jsapi.HeepayPayAction;
import net.jallarel.quavavel.android.jsapi.LogoutHandler;
import net.jallarel.quavavel.android.jsapi.PayCodeHandler;
import net.jallarel.quavavel.android.jsapi.PayStatusHandler;
import net.jallarel.quavavel.android.jsapi.ShareHandler;
import net.jallarel.quavavel.android.jsapi.UnionPayHandler;
import net.jallarel.quavavel.android.jsapi.UrlPostHandler;
import net.jallarel.quavavel.android.jsapi.WhfPayAction;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;
import net.youmi.android.libs.webjs.bridge.dispatch.JsCallbackDispatcher;
import net.youmi.android.libs.webjs.core.browser.exit.BrowserExitHandler;
import net.youmi.android.libs.webjs.core.browser.host.BrowserHost;
import net.youmi.android.libs.webjs.core.js.JsObject;
import net.youmi.android.libs.webjs.core.js.JsRequest;
import net.youmi.android.libs.webjs.core.title.WebTitleListener;
import net.youmi.android.libs.webjs.manager.js.JsManager;
import net.youmi.android.libs.webjs.view.webview.Flags_Browser_Config;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * SDK 浏览器：打开（GET/POST）SDK 页面，页面通过注入的 JS 接口（名为 quavavel）调用 jsapi 中的处理器
 */
public class QuavavelBrowser extends Activity implements WebView, BrowserHost, BrowserExitHandler, WebTitleListener {

    /**
     * 动态权限申请的回调
     */
    public interface PermissionRequestCallback {
        int getRequestCode();

        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    /**
     * These are the Intent extra keys; start writes them and load reads them, so both must use
     * these constants.
     */
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_URL = "url";
    static final String EXTRA_POST_DATA = "postData";
    static final String EXTRA_FORM = "formCode";

    /**
     * JS 接口在页面中的名字
     */
    public static final String JS_INTERFACE_NAME = "quavavel";

    /**
     * A process-wide guard, so the handlers are added once however many browsers are opened.
     */
    private static boolean jsApiRegistered = false;

    View loadingView;

    /**
     * The visibility applied when the bar is created in onCreate; it is GONE until load shows the
     * bar.
     */
    int loadingVisibility = View.GONE;

    /**
     * Callbacks waiting for a permission result. The list may be null, and an entry is removed
     * once its result arrives.
     */
    ArrayList<PermissionRequestCallback> mRequestCallbackList;

    private QuavavelWebViewClient browserView;

    private TextView titleView;

    private String title;

    /**
     * Built from System.identityHashCode in onCreate. The JsObject and the dispatcher registration
     * share this id, and onDestroy unregisters it.
     */
    private String webViewId;

    /**
     * 以 POST 提交 params 打开 url
     */
    public static void postUrl(Context context, String title, String url, List<NameValuePair> params,
                               int connectTimeout, String formCode, String contentType, int type) {
        byte[] postData = null;
        if (params != null) {
            // The pairs are encoded as a form body, so a=1 and b="x y" give "a=1&b=x+y". The
            // encoded text is ASCII, so the default getBytes charset keeps it intact. With null
            // params nothing is posted, and load falls back to the form HTML or a GET.
            postData = URLEncodedUtils.format(params, "UTF-8").getBytes();
        }
        start(context, title, url, postData, formCode);
    }

    /**
     * 以 POST 提交 postData 打开 url；有 formCode 时显示该表单并自动提交。
     * connectTimeout、contentType、type、needRefresh、isHistory 不改变 WebView 的加载方式
     */
    public static void postUrl(Activity activity, String title, String url, String postData,
                               int connectTimeout, String formCode, String contentType, int type,
                               int needRefresh, int isHistory) {
        start(activity, title, url, postData == null ? null : postData.getBytes(), formCode);
    }

    /**
     * 以 GET 打开 url
     */
    public static void loadUrl(Activity activity, String title, String url, int connectTimeout,
                               String formCode, String contentType) {
        start(activity, title, url, null, formCode);
    }

    private static void start(Context context, String title, String url, byte[] postData, String formCode) {
        // Nothing starts without a context, or when there is neither a URL nor form HTML to show.
        if (context == null || (url == null && formCode == null)) {
            return;
        }
        Intent intent = new Intent(context, QuavavelBrowser.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_POST_DATA, postData);
        intent.putExtra(EXTRA_FORM, formCode);
        // Only a non-activity context needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 登记页面可调用的 JS 接口
     */
    static synchronized void registerJsApi(Context context) {
        // The method is synchronized and checks the flag first, so concurrent first calls cannot
        // register the handlers twice.
        if (jsApiRegistered) {
            return;
        }
        JsManager manager = JsManager.getInstance(context);
        // Each handler is stored in the JsManager singleton under the name given here.
        manager.register("alipay", new AlipayHandler());
        manager.register("unionpay", new UnionPayHandler());
        manager.register("heepay", new HeepayPayAction());
        manager.register("whfpay", new WhfPayAction());
        manager.register("paycode", new PayCodeHandler());
        manager.register("paystatus", new PayStatusHandler());
        manager.register("share", new ShareHandler());
        manager.register("urlpost", new UrlPostHandler());
        manager.register("closebrowser", new CloseBrowserHandler());
        manager.register("deviceinfo", new DeviceInfoHandler());
        manager.register("logout", new LogoutHandler());
        manager.register("empty", new EmptyHandler());
        jsApiRegistered = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerJsApi(this);
        // The id must be set before the JsObject is created and the dispatcher registration runs,
        // because both use it.
        webViewId = "quavavel_browser_" + System.identityHashCode(this);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor(0xFF2D7BD6);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp is turned into pixels by the display density, so it is 36 px at density 3.
        int padding = (int) (12 * density);
        titleBar.setPadding(padding, padding, padding, padding);
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setText(title);
        // Width 0 with weight 1 gives the title all the space the close button leaves; -2 is
        // WRAP_CONTENT.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        TextView closeView = new TextView(this);
        closeView.setTextColor(Color.WHITE);
        closeView.setText("关闭");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(closeView, new LinearLayout.LayoutParams(-2, -2));
        root.addView(titleBar, new LinearLayout.LayoutParams(-1, -2));

        // The activity is passed in several roles, as it implements WebView, BrowserHost,
        // BrowserExitHandler and WebTitleListener. The flags turn on the library's JS interfaces
        // and automatic title changes.
        browserView = new QuavavelWebViewClient(this, this, this,
                Flags_Browser_Config.FLAG_USE_YOUMI_JS_INTERFACES | Flags_Browser_Config.FLAG_AUTO_CHANGE_TITLE,
                this, null, null, 0, this);
        browserView.setWebViewClient(new QuavavelWebViewCallback(this));
        browserView.addJavascriptInterface(new JsObject(this, webViewId) {
            @Override
            protected void submit(JsRequest request) {
                // Methods of a JavaScript interface run on a WebView background thread, so each
                // request is handed to the UI thread before it is handled.
                runOnUiThread(new RegisterWebJsTask(QuavavelBrowser.this, this, request));
            }
        }, JS_INTERFACE_NAME);
        // Registered under webViewId so that callbacks for this page reach this view; onDestroy
        // undoes it.
        JsCallbackDispatcher.getInstance().register(webViewId, browserView);

        FrameLayout content = new FrameLayout(this);
        content.addView(browserView.getCurrentView(), new FrameLayout.LayoutParams(-1, -1));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        loadingView = progressBar;
        loadingView.setVisibility(loadingVisibility);
        // The bar is 4 dp high and pinned to the top of the FrameLayout, over the web content.
        content.addView(loadingView, new FrameLayout.LayoutParams(-1, (int) (4 * density), Gravity.TOP));
        // Height 0 with weight 1 gives the content all the height below the title bar.
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);

        // This runs last because load shows the loading bar and uses browserView, both created
        // above.
        load(getIntent());
    }

    private void load(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        byte[] postData = intent.getByteArrayExtra(EXTRA_POST_DATA);
        String formCode = intent.getStringExtra(EXTRA_FORM);
        setLoadingVisibility(View.VISIBLE);
        // Form HTML takes precedence over url and postData, then a POST body; otherwise the page
        // is a plain GET.
        if (formCode != null) {
            // 表单在页面中自动提交
            String html = formCode + "<script>document.forms[0].submit();</script>";
            // A base64 data URL with NO_WRAP contains no line breaks, and the form's UTF-8 bytes
            // pass through unchanged.
            browserView.loadUrl("data:text/html;charset=utf-8;base64,"
                    + Base64.encodeToString(html.getBytes(java.nio.charset.Charset.forName("UTF-8")), Base64.NO_WRAP));
        } else if (postData != null) {
            // When no form is given, start requires a non-null url, so url is present here for
            // Intents built by start.
            browserView.postUrl(url, postData);
        } else {
            browserView.loadUrl(url);
        }
    }

    void setLoadingVisibility(int visibility) {
        // The change is posted to the UI thread, so callers on any thread, such as JS handlers,
        // may use this method.
        runOnUiThread(new LoadingVisibilityRunnable(this, visibility));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setWebTitle(String webTitle) {
        // 没有指定标题时显示网页标题
        if ((title == null || title.length() == 0) && titleView != null) {
            titleView.setText(webTitle);
        }
    }

    @Override
    public void onBrowserExit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history. When there is no earlier page, exitBrowser is asked
        // to close the browser.
        if (browserView == null) {
            super.onBackPressed();
        } else if (!browserView.goToBack()) {
            browserView.exitBrowser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        browserView.resume();
    }

    @Override
    protected void onPause() {
        browserView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The id is unregistered first, so the dispatcher stops routing to this view before it is
        // destroyed.
        JsCallbackDispatcher.getInstance().unregister(webViewId);
        browserView.destroyBrowser();
        super.onDestroy();
    }

    public void requestPermission(String[] permissions, PermissionRequestCallback callback) {
        // The request is posted to the UI thread; its answer comes through
        // onRequestPermissionsResult, matched by the callback's getRequestCode.
        runOnUiThread(new PermissionRequestTask(this, permissions, callback));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestCallbackList == null) {
            return;
        }
        // An iterator lets matching entries be removed during the loop. Every callback with this
        // code is answered once and dropped, and the others keep waiting.
        Iterator<PermissionRequestCallback> iterator = mRequestCallbackList.iterator();
        while (iterator.hasNext()) {
            PermissionRequestCallback callback = iterator.next();
            if (callback.getRequestCode() == requestCode) {
                iterator.remove();
                // A failing callback is logged and does not stop the rest from being answered.
                try {
                    callback.onRequestPermissionsResult(permissions, grantResults);
                } catch (Throwable t) {
                    Logger.e(t);
                }
            }
        }
    }

    /**
     * 注销当前 SDK 账号并关闭浏览器
     */
    public void logout_CloseBrowser() {
        DeviceInfoHelper.getInstance(this).setCurrentAccount(null);
        finish();
    }

    /**
     * 记录本次浏览的支付状态，作为浏览器的结果返回
     */
    public void setPayCode(int payCode) {
        // Each call replaces the earlier result, so only the last payCode is returned when the
        // activity finishes.
        setResult(RESULT_OK, new Intent().putExtra("payCode", payCode));
    }
}
