/*
 * Exercises the account centre that is opened from the Me tab as user 1001. The tests cover five
 * things: order history and its amount formatting; the coupon list, and an exchange dialog that
 * refuses an empty code and sends a typed one; three entries that start the SDK browser with a
 * dest in the post data; logout clearing the session and back stack; and a login-password change
 * that sends a derived old password and ends at the login page. openAccountCenter and
 * assertContains are public static so BeanJobTest can reuse them. Each test runs on a fresh server
 * and logs out in tearDown.
 */
package com.norridor.android.ui.account;

import static com.norridor.android.AppRun.findAdded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.account.bean.BeanIndexFragment;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.dialog.CouponExchangeDialog;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment2.CouponListFragment;
import com.norridor.android.ui.info.modify.ResetPasswordLoginFragment;
import com.norridor.android.ui.messageboard.CouponFragment;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.jallarel.quavavel.android.config.ServerUrls;
import net.youmi.android.libs.common.coder.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ApiServer;

/** The account centre: order history, coupons and redeeming a code, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** Launches logged in and opens the account centre from the Me tab. */
    public static MainActivity openAccountCenter() {
        final MainActivity activity = AppRun.launch().get();
        UserSession.getInstance().saveSession(activity, 1001, "s1001");
        AppRun.waitUntil(() -> UserSession.getInstance().getUserInfo() != null);
        // Tab index 2 is the Me tab that holds the account centre entry.
        activity.switchTab(2);
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_me_accountcenter) != null);
        activity.findViewById(R.id.layout_me_accountcenter).performClick();
        // Requiring the view as well as the fragment means the page's ids can be found as soon as
        // this returns.
        AppRun.waitUntil(() -> findAdded(activity, AccountCenterFragment.class) != null
                && findAdded(activity, AccountCenterFragment.class).getView() != null);
        return activity;
    }

    /**
     * Gives an empty string while the fragment is not added or has no view yet, so waitUntil
     * conditions can poll it without a null pointer until the page appears.
     */
    private static String shown(Fragment fragment) {
        return fragment == null || fragment.getView() == null ? "" : AppRun.texts(fragment.getView());
    }

    @Test
    public void orderHistoryShowsTheServersOrders() throws Exception {
        // a whole-number amount has no dot
        server.put("/user/nativeOrderRecord/", new String(Files.readAllBytes(Paths.get(
                "stubs/server-data/user/nativeOrderRecord.json")), StandardCharsets.UTF_8).replace("\"money\":\"30.00\"", "\"money\":\"30\""));
        final MainActivity activity = openAccountCenter();
        activity.findViewById(R.id.layout_accountcenter_order_history).performClick();
        // The first game name appearing means the list has loaded; the checks that follow read it
        // without waiting.
        AppRun.waitUntil(() -> shown(findAdded(activity, OrderHistoryFragment.class)).contains("星海幻想"));
        assertContains(shown(findAdded(activity, OrderHistoryFragment.class)), "王者征途");
        // The trailing newline pins where the amount ends, so a text such as ￥6.00 or ￥60 would
        // not match.
        assertContains(shown(findAdded(activity, OrderHistoryFragment.class)), "￥6\n");
        // The stub's 30.00 was rewritten to 30 above, so this checks that the whole amount is
        // shown as ￥30 with no decimals.
        assertContains(shown(findAdded(activity, OrderHistoryFragment.class)), "￥30\n");
        assertEquals("1001", server.last("/user/nativeOrderRecord/").params.get("userId"));
    }

    @Test
    public void couponsAreListedAndAnEmptyCodeIsRefusedBeforeAGivenOneIsRedeemed() {
        final MainActivity activity = openAccountCenter();
        activity.findViewById(R.id.ll_accountcenter_coupon).performClick();
        // Once the first coupon shows, the second is asserted at once through CouponFragment.
        AppRun.waitUntil(() -> shown(findAdded(activity, CouponListFragment.class)).contains("新人代金券"));
        assertContains(shown(findAdded(activity, CouponFragment.class)), "节日代金券");

        // The menu text view may not hold the click listener itself, so the loop climbs to the
        // nearest ancestor that does and clicks that one.
        android.view.View menu = findAdded(activity, CouponFragment.class).getView().getRootView().findViewById(R.id.tv_menu_text);
        while (!menu.hasOnClickListeners()) {
            menu = (android.view.View) menu.getParent();
        }
        menu.performClick();
        AppRun.waitUntil(() -> findAdded(activity, CouponExchangeDialog.class) != null
                && findAdded(activity, CouponExchangeDialog.class).getDialog() != null);
        CouponExchangeDialog dialog = findAdded(activity, CouponExchangeDialog.class);
        // The positive button is pressed while the code field is still empty.
        dialog.getDialog().findViewById(R.id.tv_dialog_content_action_positive).performClick();
        // The condition is already true, so the wait ends on its first check; only then is it
        // asserted that no exchange request reached the server.
        AppRun.waitUntil(() -> true);
        assertEquals(null, server.last("/coupon/exchangeCouponCode/"));

        ((EditText) dialog.getDialog().findViewById(R.id.edt_coupon_exchange)).setText("ABCD1234");
        dialog.getDialog().findViewById(R.id.tv_dialog_content_action_positive).performClick();
        AppRun.waitUntil(() -> server.last("/coupon/exchangeCouponCode/") != null);
        // The typed code is sent as coupon_code, unchanged.
        assertEquals("ABCD1234", server.last("/coupon/exchangeCouponCode/").params.get("coupon_code"));
    }

    /** The SDK browser that the tap started, on the SDK's report page asked for the given dest. */
    private static void assertSdkBrowser(MainActivity activity, String dest) {
        // Robolectric hands back recorded starts one at a time, so each call consumes one intent
        // and the calls must follow the order of the taps.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QuavavelBrowser.class.getName(), started.getComponent().getClassName());
        assertEquals(ServerUrls.getReportUrl(activity), started.getStringExtra("url"));
        // The post data bytes are decoded with the platform charset and must contain dest=
        // followed by the entry's name.
        assertContains(new String(started.getByteArrayExtra("postData")), "dest=" + dest);
    }

    @Test
    public void realNameRechargeAndCustomerServiceOpenTheSdkBrowser() {
        final MainActivity activity = openAccountCenter();
        activity.findViewById(R.id.layout_accountcenter_realname_register).performClick();
        assertSdkBrowser(activity, "certification");

        activity.findViewById(R.id.ll_accountcenter_balance).performClick();
        AppRun.waitUntil(() -> findAdded(activity, BeanIndexFragment.class) != null
                && findAdded(activity, BeanIndexFragment.class).getView() != null);
        // The recharge button sits on the bean index page, which opens only after the balance row
        // is tapped.
        android.view.View recharge = findAdded(activity, BeanIndexFragment.class).getView()
                .findViewById(R.id.tv_fragment_ouwanbean_index_recharge);
        recharge.performClick();
        assertSdkBrowser(activity, "recharge");
        // disabled against repeated taps until the page shows again
        assertFalse(recharge.isEnabled());

        activity.findViewById(R.id.layout_me_customservice).performClick();
        assertSdkBrowser(activity, "kfhelp");
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheMainScreen() {
        final MainActivity activity = openAccountCenter();
        activity.findViewById(R.id.tv_accountcenter_logout).performClick();
        // The account centre fragment being removed marks the end of the logout flow.
        AppRun.waitUntil(() -> findAdded(activity, AccountCenterFragment.class) == null);
        assertFalse(UserSession.isLoggedIn());
        // Logging out also empties the back stack, leaving the main screen on top.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void changingTheLoginPasswordSendsThePasswordsDerivedWithTheUserNameAndLogsOut() {
        final MainActivity activity = openAccountCenter();
        activity.findViewById(R.id.layout_accountcenter_resetpwd_login).performClick();
        AppRun.waitUntil(() -> findAdded(activity, ResetPasswordLoginFragment.class) != null
                && findAdded(activity, ResetPasswordLoginFragment.class).getView() != null);
        android.view.View page = findAdded(activity, ResetPasswordLoginFragment.class).getView();
        ((EditText) page.findViewById(R.id.edt_pwd_cur)).setText("oldpass1");
        ((EditText) page.findViewById(R.id.edt_pwd_new)).setText("newpass1");
        // The menu button submits the form with the two typed passwords.
        page.findViewById(R.id.layout_menu_button).performClick();
        AppRun.waitUntil(() -> server.last("/user/nativeModifyUserInfo/") != null);
        java.util.Map<String, String> sent = server.last("/user/nativeModifyUserInfo/").params;
        // The user name comes from the stubbed profile served at login.
        assertEquals("linxiaoyu", sent.get("username"));
        // The expected value is built with the same Md5Utils calls: the old password's digest is
        // digested again together with the user name's bytes, then hex-encoded.
        assertEquals(Md5Utils.toHex(Md5Utils.digest(Md5Utils.digest("oldpass1"), "linxiaoyu".getBytes())),
                sent.get("oldPassword"));
        // After the change the session ends and the login page opens.
        AppRun.waitUntil(() -> findAdded(activity, LoginFragment.class) != null);
        assertFalse(UserSession.isLoggedIn());
    }

    /**
     * Unlike assertTrue, the AssertionError carries both the missing text and everything that was
     * shown, so a failure reports what the page held.
     */
    public static void assertContains(String shown, String text) {
        if (!shown.contains(text)) {
            throw new AssertionError(text + " not in " + shown);
        }
    }
}
