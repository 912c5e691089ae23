/*
 * Drives the login flows of LoginFragment inside a launched MainActivity that talks to the local
 * ApiServer: password login, picking and deleting saved accounts, token login with accounts left
 * by other apps of the platform, QQ login with a real-name step, an account change sent from
 * elsewhere, and registration. The SDK's request path is not known beforehand. So a flow first
 * sends a request that finds no answer, reads its path from the recorded requests by "act" through
 * sdkRequest, puts a canned answer there and tries again. setUp clears the singletons before
 * launching, so each test starts logged out.
 */
package com.norridor.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment2.CommonAccountSelectFragment;
import com.tencent.tauth.Tencent;

import net.jallarel.quavavel.android.manager.AccountManager2;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.model.AppRecord;

import net.youmi.android.libs.common.coder.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private ApiServer server;
    private MainActivity activity;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    /**
     * A successful login answer with code c of 0 and the user in d; %s lets a test append fields
     * inside d, such as the real-name flags, and formatting it with nothing extra gives the plain
     * answer.
     */
    private static final String USER = "{\"c\":0,\"msg\":\"\",\"d\":{\"username\":\"linxiaoyu\",\"uid\":5001,\"sid\":\"s-1\","
            + "\"token\":\"t-1\",\"openid\":\"o-1\"%s}}";

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        forgetProcessState();
        controller = AppRun.launch();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Me tab, then the header's login button. */
    private void openLogin() {
        // The third child of the tab group is the Me tab; the header's login button appears only
        // once that tab's view is shown, and the login form only once the button is tapped.
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.rg_tabs);
        tabs.getChildAt(2).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_header_loginbtn) != null
                && activity.findViewById(R.id.tv_header_loginbtn).isShown());
        activity.findViewById(R.id.tv_header_loginbtn).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.btn_login_login) != null);
    }

    /** The SDK's path is hidden: it is the path that the last request of this act went to. */
    private ApiServer.Recorded sdkRequest(String act) {
        // Overwrites on every match, so the latest request with this act is returned; null when
        // none was sent.
        ApiServer.Recorded last = null;
        for (ApiServer.Recorded r : server.requests()) {
            if (act.equals(r.params.get("act"))) {
                last = r;
            }
        }
        return last;
    }

    private void fill(String account, String password) {
        ((TextView) activity.findViewById(R.id.edt_login_account)).setText(account);
        ((TextView) activity.findViewById(R.id.edt_login_password)).setText(password);
    }

    @Test
    public void passwordLoginRefusesAnEmptyFieldThenLogsInAndShowsTheProfile() {
        openLogin();
        // Either empty field is caught before any request: a toast names the empty field and no
        // login request is recorded.
        fill("", "secret");
        activity.findViewById(R.id.btn_login_login).performClick();
        assertEquals(activity.getString(R.string.account_failed_login_empty_account), ShadowToast.getTextOfLatestToast());
        fill("linxiaoyu", "");
        activity.findViewById(R.id.btn_login_login).performClick();
        assertEquals(activity.getString(R.string.account_failed_login_empty_password), ShadowToast.getTextOfLatestToast());
        assertNull(sdkRequest("login"));

        // the first try finds no answer at the SDK's path: the button comes back
        fill("linxiaoyu", "secret");
        final View button = activity.findViewById(R.id.btn_login_login);
        button.performClick();
        // Waiting for the button to be enabled again means the unanswered request has finished,
        // not just been sent.
        AppRun.waitUntil(() -> sdkRequest("login") != null && button.isEnabled());
        ApiServer.Recorded sent = sdkRequest("login");
        assertEquals("linxiaoyu", sent.params.get("username"));
        // The password goes out as its MD5, not as typed.
        assertEquals(Md5Utils.md5("secret"), sent.params.get("password"));

        // From here the SDK's path answers with the plain success answer, so the second tap logs
        // in.
        server.put(sent.path, String.format(USER, ""));
        button.performClick();
        // After login the app fetches the profile with the new session id, which is checked next.
        AppRun.waitUntil(() -> UserSession.isLoggedIn() && server.last("/user/nativeMyInfo/") != null);
        assertEquals(5001, UserSession.userId);
        assertEquals("s-1", server.last("/user/nativeMyInfo/").params.get("sessionId"));
        // The login fragment removes itself on success, and the Me tab then shows the nick from
        // the profile.
        AppRun.waitUntil(() -> loginFragment() == null);
        assertMeTabShowsNick("林小雨");
    }

    /** The Me tab's own nick view, not the same name elsewhere on screen (the Home feed has it too). */
    private void assertMeTabShowsNick(String nick) {
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_info_nick) != null
                && nick.equals(text(R.id.tv_info_nick)));
    }

    /** Each test starts as a new process: without the session and saved-account singletons of an earlier test. */
    private static void forgetProcessState() {
        try {
            // Each of these classes keeps a static "instance" field; setting it to null makes the
            // next getInstance build a fresh object. The static userId and sessionId live outside
            // it and are cleared separately.
            for (Class<?> type : new Class<?>[]{UserSession.class, DeviceInfoHelper.class, AccountManager2.class,
                    CommonAccountSelectFragment.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or refused access fails the test at once instead of letting it run
            // on an earlier test's state.
            throw new AssertionError(e);
        }
        UserSession.userId = 0;
        UserSession.sessionId = null;
    }

    /** Logs in through the open form; a first try that finds no answer shows the SDK's hidden path. */
    private void logIn(String account, String password, String answer) {
        fill(account, password);
        final View button = activity.findViewById(R.id.btn_login_login);
        // The unanswered first tap is needed only while no login request has been recorded in this
        // test; later calls reuse the path already known.
        if (sdkRequest("login") == null) {
            button.performClick();
            AppRun.waitUntil(() -> sdkRequest("login") != null && button.isEnabled());
        }
        server.put(sdkRequest("login").path, answer);
        button.performClick();
        AppRun.waitUntil(() -> UserSession.isLoggedIn() && loginFragment() == null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savedAccountsAreListedAPickFillsTheFormAndADeleteRemovesOne() {
        openLogin();
        activity.findViewById(R.id.iv_login_account_selector).performClick();
        // With no saved account yet, the selector opens no popup.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Two logins, each followed by a logout, leave two saved accounts, the second one used
        // last.
        logIn("linxiaoyu", "secret", String.format(USER, ""));
        UserSession.getInstance().logout(activity);
        openLogin();
        logIn("other", "secret2", "{\"c\":0,\"msg\":\"\",\"d\":{\"username\":\"other\",\"uid\":6002,\"sid\":\"s-2\",\"token\":\"t-2\"}}");
        UserSession.getInstance().logout(activity);

        openLogin();
        // The form opens prefilled with the account that logged in last.
        assertEquals("other", text(R.id.edt_login_account));
        activity.findViewById(R.id.iv_login_account_selector).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // One line per row, the most recent account first.
        assertEquals("other\nlinxiaoyu\n", AppRun.texts(list));
        // Picking the second row closes the popup and fills both fields with that account's saved
        // name and password.
        list.getAdapter().getView(1, null, list).performClick();
        assertFalse(popup.isShowing());
        assertEquals("linxiaoyu", text(R.id.edt_login_account));
        assertEquals("secret", text(R.id.edt_login_password));

        activity.findViewById(R.id.iv_login_account_selector).performClick();
        // The delete icon asks for confirmation in a dialog tagged "accounts". Confirming shows a
        // toast and clears the account field, because the deleted account was the one filled in.
        // One saved account is left.
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_account_list_delete).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("accounts") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("accounts")).getDialog().getWindow()
                .getDecorView().findViewById(R.id.tv_dialog_content_positive).performClick();
        assertEquals(activity.getString(R.string.account_delete_account_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.edt_login_account));
        assertEquals("other\n", AppRun.texts(list));
        assertEquals(1, DeviceInfoHelper.getInstance(activity).getAccounts().size());
    }

    /** A login record that another app of the platform left, under type 1. */
    private void recordOf(String pkg, int uid, String username, String token) {
        // The login is carried in the record's own fields: the version code holds the uid, the
        // description the username and the label the token.
        AppRecord record = new AppRecord(pkg, pkg, "", System.currentTimeMillis());
        record.setVersionCode(uid);
        record.setDescription(username);
        record.setLabel(token);
        AccountManager2.getInstance(activity).saveRecord(record, 1);
    }

    @Test
    public void theAccountsOfInstalledAppsAreOfferedAndThePickedOneLogsInWithItsToken() {
        // Only com.example.other is installed besides this app, so the record of
        // com.example.removed must be left out of the offered list.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        Shadows.shadowOf(activity.getPackageManager()).installPackage(other);
        recordOf(activity.getPackageName(), 5001, "linxiaoyu", "t-1");
        recordOf("com.example.other", 6002, "other", "t-2");
        recordOf("com.example.removed", 7003, "gone", "t-3");

        openLogin();
        // Opening login brings up the account selector by itself when records exist.
        AppRun.waitUntil(() -> AppRun.find(activity.getSupportFragmentManager(), CommonAccountSelectFragment.class) != null);
        View select = AppRun.find(activity.getSupportFragmentManager(), CommonAccountSelectFragment.class).getView();
        ListView list = (ListView) select.findViewById(R.id.lv_commonaccount);
        String shown = AppRun.texts(list);
        assertTrue(shown, shown.contains("linxiaoyu") && shown.contains("other") && !shown.contains("gone"));
        // the first row is preselected: pick the second
        View row = list.getAdapter().getView(1, null, list);
        // The test does not fix the row order, so the uid to answer with follows the name on the
        // picked row: 6002 for "other", otherwise 5001.
        String name = ((TextView) row.findViewById(R.id.tv_username)).getText().toString();
        int uid = "other".equals(name) ? 6002 : 5001;
        list.performItemClick(row, 1, 1);

        // the first try finds no answer at the SDK's path: the button comes back
        final View confirm = select.findViewById(R.id.tv_select_confirm);
        confirm.performClick();
        AppRun.waitUntil(() -> sdkRequest("login_token") != null && confirm.isEnabled());
        server.put(sdkRequest("login_token").path, "{\"c\":0,\"msg\":\"\",\"d\":{\"username\":\"" + name + "\",\"uid\":" + uid
                + ",\"sid\":\"s-2\",\"token\":\"t-2\"}}");
        // Requests are counted before the tap so the search below only looks at those sent after
        // it.
        int before = server.requests().size();
        confirm.performClick();
        AppRun.waitUntil(() -> UserSession.userId == uid && loginFragment() == null);
        // the first token login after the tap (a login with the record of the answer may follow)
        ApiServer.Recorded sent = null;
        java.util.List<ApiServer.Recorded> all = server.requests();
        for (ApiServer.Recorded r : all.subList(before, all.size())) {
            if (sent == null && "login_token".equals(r.params.get("act"))) {
                sent = r;
            }
        }
        // The token login carries the picked record's uid, username and token.
        assertEquals(String.valueOf(uid), sent.params.get("uid"));
        assertEquals(name, sent.params.get("username"));
        assertEquals(uid == 6002 ? "t-2" : "t-1", sent.params.get("token"));
        // On success the selector is gone and the device helper reports a login.
        assertNull(AppRun.find(activity.getSupportFragmentManager(), CommonAccountSelectFragment.class));
        assertTrue(DeviceInfoHelper.getInstance(activity).hasLoggedIn());
        // The expected nick is the same whichever row was picked, since it comes from the profile
        // fetch and not from the record.
        assertMeTabShowsNick("林小雨");
    }

    /**
     * True when any fragment of this type is attached to the activity's fragment manager.
     */
    private boolean showing(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first LoginFragment attached to the activity, or null once it has closed; the
     * waits use null as the sign that login finished.
     */
    private LoginFragment loginFragment() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                return (LoginFragment) f;
            }
        }
        return null;
    }

    @Test
    public void qqLoginAsksForTheRealNameWhenTheServerWantsItAndLogsInAfterIt() {
        openLogin();
        // first try: no answer at the SDK's path, nothing is logged in
        Tencent.setNextLoginForTest("qq-open", "qq-token", "7776000");
        activity.findViewById(R.id.tv_login_tencent).performClick();
        AppRun.waitUntil(() -> sdkRequest("login_oauth") != null);
        ApiServer.Recorded sent = sdkRequest("login_oauth");
        assertEquals("qq-open", sent.params.get("openid"));
        assertEquals("qq-token", sent.params.get("access_token"));
        // The app sends type 1 for this QQ login.
        assertEquals("1", sent.params.get("type"));

        // The answer now asks for the real name and forces it, so instead of logging in the app
        // opens the real-name dialog in the login fragment's child manager.
        server.put(sent.path, String.format(USER, ",\"realname\":1,\"realname_forced\":1"));
        Tencent.setNextLoginForTest("qq-open", "qq-token", "7776000");
        activity.findViewById(R.id.tv_login_tencent).performClick();
        AppRun.waitUntil(() -> loginFragment().getChildFragmentManager().findFragmentByTag("realname_register") != null);
        DialogFragment dialog = (DialogFragment) loginFragment().getChildFragmentManager().findFragmentByTag("realname_register");
        View content = dialog.getDialog().getWindow().getDecorView();
        ((TextView) content.findViewById(R.id.edt_realname_register_name)).setText("林小雨");
        ((TextView) content.findViewById(R.id.edt_realname_register_code)).setText("12345");
        content.findViewById(R.id.btn_realname_register_commit).performClick();
        // A code that fails the app's local check is refused with a toast, and nothing is logged
        // in.
        assertEquals("请输入有效身份证号码~", ShadowToast.getTextOfLatestToast());
        assertTrue(!UserSession.isLoggedIn());

        // The same path now answers the real-name request with empty data; a code that passes the
        // check is sent as idcard and completes the login.
        server.put(sent.path, "{\"c\":0,\"msg\":\"\",\"d\":null}");
        ((TextView) content.findViewById(R.id.edt_realname_register_code)).setText("11010519491231002X");
        content.findViewById(R.id.btn_realname_register_commit).performClick();
        AppRun.waitUntil(() -> UserSession.isLoggedIn());
        assertEquals("11010519491231002X", sdkRequest("realname").params.get("idcard"));
        AppRun.waitUntil(() -> loginFragment() == null);
    }

    @Test
    public void anAccountChangedElsewhereOffersTheSwitchAndLogsOut() {
        openLogin();
        fill("linxiaoyu", "secret");
        activity.findViewById(R.id.btn_login_login).performClick();
        AppRun.waitUntil(() -> sdkRequest("login") != null && activity.findViewById(R.id.btn_login_login).isEnabled());
        server.put(sdkRequest("login").path, String.format(USER, ""));
        activity.findViewById(R.id.btn_login_login).performClick();
        AppRun.waitUntil(() -> UserSession.isLoggedIn() && loginFragment() == null);

        // another app of the platform logged in as user 6002 and tells this one
        AppRecord record = new AppRecord(activity.getPackageName(), activity.getPackageName(), "", System.currentTimeMillis());
        record.setVersionCode(6002);
        record.setDescription("other");
        // Saved under type 0, unlike the type 1 records of the installed-apps test.
        AccountManager2.getInstance(activity).saveRecord(record, 0);
        // Drains activities started so far so the next one seen is caused by the broadcast.
        while (Shadows.shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the permission screen of the first start
        }
        Intent change = new Intent("net.jallarel.quavavel.android.account.change");
        // The change broadcast is addressed to this app's package only.
        change.setPackage(activity.getPackageName());
        change.putExtra("dest_activity_reorder_to_front", true);
        activity.sendBroadcast(change);
        AppRun.waitUntil(() -> Shadows.shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        // The receiver answers by starting a view intent with path /m/changeAccount/; handing it
        // to the activity as a new intent opens the dialog tagged "accout_change".
        assertEquals("/m/changeAccount/", next.getData().getPath());
        controller.newIntent(next);
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("accout_change") != null);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("accout_change");
        // The answer is put at the login path before confirming, because the switch sends its
        // token login there.
        server.put(sdkRequest("login").path, "{\"c\":0,\"msg\":\"\",\"d\":{\"username\":\"other\",\"uid\":6002,\"sid\":\"s-2\"}}");
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_change_account_positive).performClick();
        // Confirming logs out at once, before the token login with the record's uid and username
        // succeeds.
        assertTrue(!UserSession.isLoggedIn());
        AppRun.waitUntil(() -> "6002".equals(sdkRequest("login_token").params.get("uid")));
        assertEquals("other", sdkRequest("login_token").params.get("username"));
        AppRun.waitUntil(() -> UserSession.userId == 6002);
    }

    @Test
    public void registeringChecksTheFieldsReportsATakenNameAndLogsTheNewAccountIn() {
        openLogin();
        // the SDK's path, from a login that found no answer
        fill("linxiaoyu", "secret");
        activity.findViewById(R.id.btn_login_login).performClick();
        AppRun.waitUntil(() -> sdkRequest("login") != null && activity.findViewById(R.id.btn_login_login).isEnabled());
        // The path is kept because registration and the token login after it go to the same SDK
        // path.
        String path = sdkRequest("login").path;

        activity.findViewById(R.id.layout_login_register).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.register_btn) != null);
        ((TextView) activity.findViewById(R.id.edt_register_name)).setText("newcomer");
        ((TextView) activity.findViewById(R.id.edt_register_password)).setText("secret1");
        activity.findViewById(R.id.register_btn).performClick();
        // A missing nick is caught locally: a toast and no register request.
        assertEquals(activity.getString(R.string.account_failed_register_empty_nick), ShadowToast.getTextOfLatestToast());
        assertNull(sdkRequest("register"));

        ((TextView) activity.findViewById(R.id.edt_register_nick)).setText("新来的");
        // Code 251 makes the app show its account-exists message after the request was sent with
        // the nick and the MD5 of the password.
        server.put(path, "{\"c\":251,\"msg\":\"exists\",\"d\":null}");
        activity.findViewById(R.id.register_btn).performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.account_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新来的", sdkRequest("register").params.get("nick"));
        assertEquals(Md5Utils.md5("secret1"), sdkRequest("register").params.get("password"));

        // A success answer registers the account and then logs it in by token with the returned
        // token, ending on AboutFragment with the login screen closed.
        server.put(path, "{\"c\":0,\"msg\":\"\",\"d\":{\"username\":\"newcomer\",\"uid\":7003,\"sid\":\"s-3\",\"token\":\"t-3\"}}");
        ShadowToast.reset();
        activity.findViewById(R.id.register_btn).performClick();
        AppRun.waitUntil(() -> UserSession.userId == 7003);
        assertEquals("t-3", sdkRequest("login_token").params.get("token"));
        AppRun.waitUntil(() -> showing(com.norridor.android.ui.info.modify.AboutFragment.class) && loginFragment() == null);
    }
}
