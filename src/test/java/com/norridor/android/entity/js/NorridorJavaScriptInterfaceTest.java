/*
 * Drives the "norridor" JavaScript interface of BrowserCommonFragment pages inside a launched
 * MainActivity that talks to the local ApiServer. The checks cover opening app screens, reporting
 * the session, sharing, copying to the clipboard and showing toasts. Each test first adds a
 * browser fragment. Then page() runs pending main-looper work and takes the interface object from
 * the WebView of the fragment on top. setUp starts a fresh server and activity for every test, and
 * tearDown stops that server again.
 */
package com.norridor.android.entity.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.sharesdk.activity.QQ_EntryActivity;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.browser.BrowserCommonFragment;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.messageboard.GiftCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

/**
 * The "norridor" object that the app's browser pages call: each call does on the app's side what
 * its code says.
 */
@RunWith(RobolectricTestRunner.class)
public class NorridorJavaScriptInterfaceTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = AppRun.launch().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search that visits children from last to first, so when a view tree holds
     * several WebViews the one added last is returned; returns null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The interface of the browser page on top. */
    private NorridorJavaScriptInterface page() {
        // Idling first lets pending fragment transactions run, so the fragment just added or
        // opened is the current one before its view is searched.
        ShadowLooper.shadowMainLooper().idle();
        View top = activity.getCurrentFragment().getView();
        // The object is looked up under the same name the page scripts use, "norridor", as
        // registered on the shadow WebView.
        return (NorridorJavaScriptInterface) shadowOf(findWebView(top)).getJavascriptInterface("norridor");
    }

    @Test
    public void aPageOpensAppScreensAndGoesBack() {
        activity.addFragment(BrowserCommonFragment.newInstance("活动", "http://127.0.0.1/act"));
        NorridorJavaScriptInterface page = page();

        // openAppDetail answers true at once, but the fragment switch only happens once the looper
        // runs, hence the idle before the check.
        assertTrue(page.openAppDetail("测试游戏甲", 11));
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(activity.getCurrentFragment() instanceof AppDetailFragment);
        // closeBrowser on the same page object pops the detail screen, landing back on the browser
        // it was opened from.
        page.closeBrowser();
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(activity.getCurrentFragment() instanceof BrowserCommonFragment);

        // A new browser page gets its own WebView and so its own interface instance; with the
        // detail screen already popped, the back stack holds two entries.
        assertTrue(page.loadUrlInNewOplyBorwserNoBottomBar("http://127.0.0.1/act/2", "活动二"));
        NorridorJavaScriptInterface second = page();
        assertTrue(second != page);
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        // A null URL is refused with false and opens nothing.
        assertFalse(page.loadUrlInNewOplyBorwserNoBottomBar(null, "空"));

        // The gift center is opened with its "index" argument set to 1.
        page.openMyGift();
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(activity.getCurrentFragment() instanceof GiftCenterFragment);
        assertEquals(1, activity.getCurrentFragment().getArguments().getInt("index"));
    }

    @Test
    public void sessionGettersFollowTheLogin() {
        activity.addFragment(BrowserCommonFragment.newInstance("活动", "http://127.0.0.1/act"));
        NorridorJavaScriptInterface page = page();
        // Nothing is saved yet in this fresh test, so isLogin starts out false.
        assertFalse(page.isLogin());

        // the user zone of someone else asks a logged-out user to log in
        page.openUserZone(42);
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);

        // The getters read the saved session each time they are called, so a session saved after
        // the page was obtained shows through the same object.
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        assertTrue(page.isLogin());
        assertEquals(5001, page.getUserId());
        assertEquals("s5001", page.getUserSession());
    }

    @Test
    public void aPagesShareHandsItsImageToTheChosenTarget() {
        activity.addFragment(BrowserCommonFragment.newInstance("活动", "http://127.0.0.1/act"));
        // The share image is served by the local server so the share dialog can fetch it.
        String image = server.baseUrl() + "/img/share.png";
        assertTrue(page().share("暑期活动", "一起来玩", "http://127.0.0.1/act", "活动图", image));
        // The share dialog, tagged "share", is shown asynchronously, and its view exists only
        // after it is laid out, so both are waited for.
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("share") != null
                && activity.getSupportFragmentManager().findFragmentByTag("share").getView() != null);
        RecyclerView targets = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("share").getView()
                .findViewById(R.id.rv_dialog_list);
        // Four share targets are expected; the one at index 2 is the one that starts
        // QQ_EntryActivity.
        AppRun.waitUntil(() -> targets.getChildCount() == 4);
        targets.getChildAt(2).performClick();
        Intent started;
        // Other activities may be started before it, so started intents are drained until the QQ
        // entry one appears; the page's title and image URL must arrive as its extras.
        do {
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        } while (!QQ_EntryActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("暑期活动", started.getStringExtra("title"));
        assertEquals(image, started.getStringExtra("iconUrl"));
    }

    @Test
    public void clipboardAndToastReachTheSystem() {
        activity.addFragment(BrowserCommonFragment.newInstance("活动", "http://127.0.0.1/act"));
        NorridorJavaScriptInterface page = page();
        assertTrue(page.copyToClipBoard("GIFT-KEY-1"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-KEY-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Only the toast text is checked; the duration of 2000 is passed but not asserted.
        page.showToast("领取成功", 2000);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
    }
}
