/*
 * Hosts the app's fragment stack in one activity. onCreate restores or builds the home tab
 * fragment and, on a fresh start, either routes the launching intent to a page or shows the
 * full-screen splash; showContent later removes a fragment and runs the one-time startup update
 * check. Other code reaches the live activity through the static instance, and falls back to
 * launching an intent from createFragmentIntent or createTypeIntent when none is alive.
 * handleIntent turns those intents, jallarel-scheme URIs and nested redirect intents into
 * fragments, and the back stack size decides whether the tab bar shows.
 */
package com.norridor.android.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.UUID;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.entity.data.DataCheckUpdate;
import com.norridor.android.entity.json.JsonCheckUpdate;
import com.norridor.android.manager.EventBus;
import com.norridor.android.report.Logger;
import com.norridor.android.request.CheckUpdateRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.download.DownloadStatusReporter;
import com.norridor.android.account.UserSession;
import com.norridor.android.login.LoginManager;
import com.norridor.android.util.ActivityUtil;
import com.norridor.android.util.PrefsUtils;
import com.norridor.android.util.ToastUtils;
import com.norridor.android.svcs.UserMsgService;
import com.norridor.android.ui.fragment2.SubjectListFragment;
import com.norridor.android.ui.fragment2.SubjectDetailFragment;
import com.norridor.android.ui.fragment2.MessageCenterFragment;
import com.norridor.android.ui.fragment2.DownloadingFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.browser.BrowserWebFragment;
import com.norridor.android.ui.browser.GiftDetailFragment;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.dialog.UpdateDialog;
import com.norridor.android.ui.dialog.ChangeAccountDialog;
import com.norridor.android.ui.messageboard.MainTabFragment;
import com.norridor.android.ui.fragment.SplashFragment;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.a.mission.MissionTabProvider;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.activity.base.BaseActivity;
import com.tencent.stat.StatService;

import net.jallarel.quavavel.android.manager.AccountManager2;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.model.AppRecord;
import net.youmi.android.libs.common.debug.ErrorLogger;

/**
 * Also the listener for the CheckUpdateRequest started in showContent, so update results arrive in
 * onSuccess and onError.
 */
public class MainActivity extends BaseActivity implements ResponseListener<JsonCheckUpdate> {

    /**
     * True between onResume and onPause, false otherwise.
     */
    protected static boolean foreground = false;

    /**
     * The live activity, assigned at the end of onCreate and cleared in onDestroy; static helpers
     * use it to add fragments in place instead of starting a new intent.
     */
    protected static MainActivity instance = null;

    /**
     * Both are looked up again by their "home" and "splash" tags in onCreate, so a recreated
     * activity reuses the restored fragments.
     */
    protected MainTabFragment homeFragment;
    protected Fragment splashFragment;

    /**
     * Read in initStartup; when true, showContent opens PermissionConfirmActivity. It stays false
     * when init routed the launch intent directly, so the permission screen is skipped then.
     */
    private boolean firstOpen;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets callers holding a non-activity context start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createFragmentIntent(Context context,
                                              Class<? extends Fragment> fragmentClazz, Bundle args) {
        Intent intent = createIntent(context);
        // handleIntent reads these three extras back; unless the token matches the stored one, the
        // named fragment is not instantiated, except for DownloadingFragment.
        intent.putExtra("fragmentName", fragmentClazz.getCanonicalName());
        intent.putExtra("fragmentBundle", args);
        intent.putExtra("fragmentToken", fragmentToken(context));
        return intent;
    }

    /**
     * 本应用自己生成的页面 Intent 带的凭据，存在本地，进程重启后通知里的 Intent 仍然有效
     */
    private static String fragmentToken(Context context) {
        // The first call creates a random UUID and stores it; later calls return the stored value,
        // so every intent built by createFragmentIntent carries the same token.
        String token = PrefsUtils.getString2(context, "fragment", "token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            PrefsUtils.putString2(context, "fragment", "token", token);
        }
        return token;
    }

    public static Intent createTypeIntent(Context context, String name) {
        Intent intent = createIntent(context);
        // Type 10 makes handleIntent launch the named activity through ActivityUtil.launchByName
        // instead of showing a fragment.
        intent.putExtra("rrrrrType", 10);
        intent.putExtra("rrrrrName", name);

        return intent;
    }

    public static Intent createClearTopIntent(Context context) {
        Intent intent = createIntent(context);
        // CLEAR_TOP finishes activities above an existing MainActivity in its task, so that
        // instance comes back on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void startFragment(Context context,
                                     Class<? extends BaseFragment> fragmentClazz, Bundle args) {
        try {
            // With a live activity the fragment is added in place; otherwise the class name and
            // arguments travel in an intent that handleIntent decodes. Any failure, such as a
            // class without a public no-argument constructor, is only logged.
            if (getInstance() != null) {
                BaseFragment fragment = fragmentClazz.newInstance();
                fragment.setArguments(args);
                getInstance().addFragment(fragment);
            } else {
                context.startActivity(createFragmentIntent(context, fragmentClazz, args));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public static void showMainFragment(Context context) {
        if (getInstance() != null) {
            // Shows a LoginFragment by replacing the current content, or launches the activity
            // with a LoginFragment intent when none is alive.
            Fragment fragment = LoginFragment.newInstance();
            fragment.setArguments(null);
            getInstance().replaceFragment(fragment);
        } else {
            context.startActivity(createFragmentIntent(context, LoginFragment.class, null));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager already holds these fragments under their tags; on
        // a fresh start both lookups return null.
        homeFragment = (MainTabFragment) fm.findFragmentByTag("home");
        splashFragment = fm.findFragmentByTag("splash");

        // Only a fresh start builds the home tab and routes the launch intent; on restore the
        // fragment manager re-adds the saved fragments itself.
        if (savedInstanceState == null) {
            init();
        }

        // Called directly so the back button and tab bar match the current back stack before any
        // change is reported.
        onBackStackChanged();
        // Assigned after init, so during a cold start handleIntent still sees null; the type-10
        // branch relies on that to finish this activity after launching its target.
        instance = this;
    }

    private void initStartup() {
        enableFullScreen();
        // Defaults to true, so a missing preference counts as a first open; saveDefaultSettings
        // then writes false, and later launches skip it.
        firstOpen = PrefsUtils.getBoolean2(this, "initkeyword", "V450FIRSTOPEN", true);
        if (firstOpen) {
            saveDefaultSettings();
        }
        showSplash();
    }

    private void saveDefaultSettings() {
        // Copies the stored settings into AppInstance: saveFlow and autoDelete default to off,
        // auto install, message toast and download-complete sound to on.
        AppInstance.getInstance().setFirstOpen(true);
        AppInstance.getInstance().setSaveFlow(PrefsUtils.getBoolean2(this, "comm_ddd", "saveFlow", false));
        AppInstance.getInstance().setAutoDelete(PrefsUtils.getBoolean2(this, "comm_ddd", "autoDelete", false));
        AppInstance.getInstance().setAutoInstall(PrefsUtils.getBoolean2(this, "comm_ddd", "comm_auto_install", true));
        AppInstance.getInstance().setMsgToast(PrefsUtils.getBoolean2(this, "comm_ddd", "msgToast", true));
        AppInstance.getInstance().setPlayDownloadComplete(PrefsUtils.getBoolean2(this, "comm_ddd", "playDownloadComplete", true));
        PrefsUtils.putBoolean2(this, "initkeyword", "V450FIRSTOPEN", false);
    }

    private void showSplash() {
        if (splashFragment == null) {
            splashFragment = SplashFragment.newInstance();
        }

        // Removing a fragment that is not added yet would clear its container and tag in the same
        // transaction, so it is removed only when it is there.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (splashFragment.isAdded()) {
            transaction.remove(splashFragment);
        }
        transaction.add(R.id.baseContent, splashFragment, "splash").commitAllowingStateLoss();

        // Runs the commit at once so the splash is attached above the home tab before init
        // returns; commitAllowingStateLoss lets this happen even after state was saved.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same pattern as showSplash for the home tab; init calls this first, so the splash added
     * later sits above it in baseContent.
     */
    private void showHome() {
        if (homeFragment == null) {
            homeFragment = MainTabFragment.newInstance();
        }
        // Removing a fragment that is not added yet would clear its container and tag in the same
        // transaction, so it is removed only when it is there.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (homeFragment.isAdded()) {
            transaction.remove(homeFragment);
        }
        transaction.add(R.id.baseContent, homeFragment, "home").commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Removes the given fragment with a fade, then runs the startup work. The isStartupChecked
     * flag in AppInstance limits the save-data toast and update check to the first call.
     */
    public void showContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();

        // Executed immediately so the fragment is gone before the window leaves full screen below.
        getSupportFragmentManager().executePendingTransactions();

        // splash完之后，才进行相应操作
        if (!AppInstance.getInstance().isStartupChecked()) {
            if (AppInstance.getInstance().isSaveFlowEnabled()) {
                ToastUtils.show(getString(R.string.toast_save_mobile_data));
            }
            // This activity is both context and listener; onSuccess may show the update dialog.
            new CheckUpdateRequest(this, this).execute();
            AppInstance.getInstance().setStartupFlag(true);
        }

        Logger.log(this, "showcontent");

        // Leaves the full-screen mode set by enableFullScreen in initStartup.
        setNavigationBarStyle();

        if (firstOpen) {
            Intent intent = new Intent();
            intent.setClass(this, PermissionConfirmActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Home goes in first so it is always under whatever handleIntent or the splash adds. A
     * recognised launch intent skips the splash and sets the normal window style at once; anything
     * else starts the full-screen splash.
     */
    public void init() {
        showHome();

        if (handleIntent(getIntent())) {
            setNavigationBarStyle();
        } else {
            initStartup();
        }

    }

    public void enableFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setNavigationBarStyle() {
        // With FORCE_NOT_FULLSCREEN as value and FULLSCREEN as mask, only FULLSCREEN is cleared:
        // the value bits outside the mask are dropped, so FORCE_NOT_FULLSCREEN itself is not set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setNavigationBarColor exists from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_tab_home));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashFragment = null;
        homeFragment = null;
        // Once cleared, static helpers fall back to starting a new intent.
        instance = null;
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        StatService.onResume(this);

        // getInstance may return null; otherwise the unread count is refreshed on every resume.
        UserMsgService service = UserMsgService.getInstance();
        if (service != null) {
            service.requestUnreadCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        foreground = false;
        StatService.onPause(this);
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent intent) {
        // Results for request codes 100, 101 and 104 are rebroadcast with both codes and the data
        // URI, so a receiver elsewhere can complete the request; other codes go only to super.
        switch (requestCode) {
            case 100:
            case 101:
            case 104:
                String result = null;
                if (intent != null) {
                    // String.valueOf turns a null data URI into the text "null"; result stays null
                    // only when no intent came back.
                    result = String.valueOf(intent.getData());
                }

                Intent i = new Intent();
                i.setAction("net.jallarel.quavavel.android.chromeclinet_onresult_action");
                i.putExtra("requestCode", requestCode);
                i.putExtra("resultCode", resultCode);
                i.putExtra("uri", result);

                sendBroadcast(i);

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(this, "onNewIntent");

        // The return value is ignored; an unrecognised intent leaves the current screen as it is.
        handleIntent(intent);
    }

    /**
     * Tries, in order, a jallarel-scheme data URI, a fragmentName extra, an rrrrrType extra and a
     * key_ri redirect intent. Returns true when the intent was recognised even if nothing was
     * shown, e.g. type 1 with rrrrrId 0. Any throwable, such as a number-parsing error in
     * handleUri, ends the attempt and returns the value reached so far.
     */
    public boolean handleIntent(Intent intent) {
        boolean handle = false;
        try {
            Uri uri = intent.getData();
            if (uri != null && "jallarel".equals(uri.getScheme())) {
                Logger.log(this, "enter", "uri");
                handle = handleUri(uri);
            } else {
                String fragment = intent.getStringExtra("fragmentName");
                if (!TextUtils.isEmpty(fragment)) {
                    Logger.log(this, "enter", "Fragment Handler");
                    Fragment currentFragment = getCurrentFragment();
                    if (fragment.equals(
                            DownloadingFragment.class.getCanonicalName())) {
                        // DownloadingFragment needs no token and is not added again while already
                        // current.
                        if (!(currentFragment instanceof DownloadingFragment)) {
                            addFragment(DownloadingFragment.newInstance());
                        }

                        // With no download tasks, the idle status is reported.
                        if (DownloadManager.getInstance(this).getTaskCount() == 0) {
                            DownloadStatusReporter.reportIdle(this);
                        }
                    } else if (fragmentToken(this).equals(intent.getStringExtra("fragmentToken"))
                            && (!fragment.equals(
                            LoginFragment.class.getCanonicalName())
                            || !(currentFragment instanceof LoginFragment))) {

                        // Reached only when the token matches, and for LoginFragment only when one
                        // is not already current; Fragment.instantiate builds the class by name
                        // with the bundle as its arguments.
                        Fragment newFragment = Fragment.instantiate(this, fragment,
                                intent.getBundleExtra("fragmentBundle"));

                        addFragment(newFragment);

                    }
                    // Any non-empty fragmentName counts as handled, even when the token check
                    // rejected it.
                    handle = true;
                } else {
                    int type = intent.getIntExtra("rrrrrType", -1);
                    // -1 means the rrrrrType extra is absent, which sends the intent to the
                    // redirect branch.
                    if (type != -1) {
                        Logger.log(this, "enter", "TYPE");
                        int id = intent.getIntExtra("rrrrrId", 0);
                        String url = intent.getStringExtra("rrrrrUrl");
                        String name = intent.getStringExtra("rrrrrName");
                        int tab = intent.getIntExtra("rrrrrTab", 0);
                        Fragment subFragment;
                        switch (type) {
                            case 1:
                                // rrrrrId defaults to 0, which opens nothing here.
                                if (id != 0) {
                                    subFragment = AppDetailFragment.newInstance(id);
                                    addFragment(subFragment);
                                }
                                handle = true;
                                break;
                            case 2:
                                if (!TextUtils.isEmpty(url)) {
                                    subFragment = BrowserWebFragment.newInstance(url);
                                    addFragment(subFragment);
                                }
                                handle = true;
                                break;
                            case 3:
                                if (!TextUtils.isEmpty(url)) {
                                    subFragment = EssayDetailFragment.newInstance(id, url, null);
                                    addFragment(subFragment);
                                }
                                handle = true;
                                break;
                            case 4:
                                if (!TextUtils.isEmpty(url)) {
                                    subFragment = GiftDetailFragment.newInstanceByUrl(url);
                                    addFragment(subFragment);
                                }
                                handle = true;
                                break;
                            case 5:
                                // An id of 0 opens the subject list, any other id that subject's
                                // detail page.
                                if (id == 0) {
                                    subFragment = SubjectListFragment.newInstance();
                                    addFragment(subFragment);
                                } else {
                                    subFragment = SubjectDetailFragment.newInstance(id, url);
                                    addFragment(subFragment);
                                }
                                handle = true;
                                break;
                            case 6:
                                subFragment = MessageCenterFragment.newInstance();
                                addFragment(subFragment);
                                handle = true;
                                break;
                            case 10:
                                if (!TextUtils.isEmpty(name)) {
                                    ActivityUtil.launchByName(this, name);
                                }
                                // Null only during a cold start's init, so a fresh activity
                                // finishes after starting the named one while a running one stays.
                                if (instance == null) {
                                    this.finish();
                                }
                                handle = true;
                                break;
                            default:
                                break;
                        }
                    } else {
                        Logger.log(this, "enter", "redirectIntent");
                        Intent redirect = intent.getParcelableExtra("key_ri");
                        // The nested intent is started only after pinToOwnActivity accepts and
                        // adjusts it; the redirect flag is set in AppInstance first.
                        if (redirect != null && pinToOwnActivity(redirect)) {
                            AppInstance.getInstance().setRedirectLaunch(true);
                            startActivity(redirect);

                            handle = true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return handle;
    }

    @Override
    public void onBackStackChanged() {
        // Exceptions, e.g. a null backButton, are swallowed so a back stack change never crashes
        // the activity.
        try {
            super.onBackStackChanged();
            // An empty back stack means the home tabs are showing, so back is disabled and the tab
            // bar visible; INVISIBLE keeps the bar's layout space while fragments are pushed.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                backButton.setClickable(false);
                setTabBarVisibility(View.VISIBLE);
            } else {
                backButton.setClickable(true);
                setTabBarVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onSuccess(String key, JsonCheckUpdate response) {
        if (response != null) {
            DataCheckUpdate data = response.getData();
            if (data != null) {
                // Any nonzero noDialog value suppresses the dialog, e.g. 1 skips it and 0 shows
                // it.
                boolean noDialog = data.getNoDialog() != 0;
                if (!noDialog) {
                    UpdateDialog.newInstance(data).show(getSupportFragmentManager(), "update");
                }
            }
        }
    }

    @Override
    public void onError(String key, int error, String msg) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (backButton != null) {
            // Stores whether back was enabled, under "kic".
            outState.putBoolean("kic", backButton.isClickable());
        }
    }

    /**
     * Maps the exact URI path, trailing slash included, to a page and returns false for other
     * paths, so "/m/detail" without the slash is not handled. A missing id becomes 0, while a
     * non-numeric one throws and handleIntent returns false.
     */
    private boolean handleUri(Uri uri) {
        boolean handle = true;
        switch (uri.getPath()) {
            case "/m/giftDetail/":
                String strId = uri.getQueryParameter("id");
                int id = TextUtils.isEmpty(strId) ? 0 : Integer.parseInt(strId);
                addFragment(GiftDetailFragment.newInstanceById(id));
                break;
            case "/m/detail/":
                String appId = uri.getQueryParameter("id");
                String start = uri.getQueryParameter("download");

                int idI = TextUtils.isEmpty(appId) ? 0 : Integer.parseInt(appId);
                // True only for download=1; an absent value or download=0 opens the detail without
                // starting a download.
                boolean download = !TextUtils.isEmpty(start) && Integer.parseInt(start) == 1;

                addFragment(AppDetailFragment.newInstance(idI, download));
                break;
            case "/m/makemoney/":
                // Both this path and "/m/signIn/" open the same default mission fragment.
                addFragment(new MissionTabProvider().getDefaultFragment());
                break;
            case "/m/signIn/":
                addFragment(new MissionTabProvider().getDefaultFragment());
                break;
            case "/m/essayDetail/":
                String eid = uri.getQueryParameter("id");
                int eidI = TextUtils.isEmpty(eid) ? 0 : Integer.parseInt(eid);
                Logger.log(this, eidI);
                // Ids of 0 or below show nothing yet still count as handled.
                if (eidI > 0) {
                    // The scheme URI is rewritten to its http form before the page receives it.
                    addFragment(EssayDetailFragment.newInstance(eidI, convertSchemeUrl(uri.toString())
                            , null));
                }
                break;
            case "/m/changeAccount/":
                // With a stored record for this package: a logged-in user with a different uid
                // goes to checkAccountChange, no session applies the stored auth info directly,
                // and the same uid does nothing.
                AppRecord app = AccountManager2.getInstance(this).getRecord(getPackageName(), 0);
                if (app != null) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        if (app.getUid() != UserSession.getInstance().getUserId()) {
                            checkAccountChange(app);
                        }
                    } else {
                        LoginManager.getInstance(this).applyAuthInfo(app);
                    }
                }
                break;
            default:
                handle = false;
        }

        return handle;
    }

    /**
     * Accepts the redirect only if it resolves to an activity in this package and, when it carries
     * fragmentName, the matching fragmentToken. It then pins the resolved component explicitly and
     * strips the URI grant flags, so starting it passes on no URI permissions.
     */
    private boolean pinToOwnActivity(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())
                || target.hasExtra("fragmentName") && !fragmentToken(this).equals(target.getStringExtra("fragmentToken"))) {
            return false;
        }
        target.setComponent(component);
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

    private String convertSchemeUrl(String url) {
        // Any URI without that prefix is returned unchanged.
        url = url.replace("jallarel://portal.example", "http://m.portal.example");
        return url;
    }

    /**
     * A device account uid different from the record's shows ChangeAccountDialog; the same uid
     * means nothing changed, so the recent record is cleared. If either side is null nothing
     * happens.
     */
    public void checkAccountChange(AppRecord recentLoginRecord) {
        AccountInfo info = DeviceInfoHelper.getInstance(this).getAccountInfo();
        if (recentLoginRecord != null && info != null) {
            if (info.getUid() != recentLoginRecord.getUid()) {
                ChangeAccountDialog.getInstance(recentLoginRecord).show(getSupportFragmentManager(), "accout_change");
            } else {
                AccountManager2.getInstance(getApplicationContext()).clearRecentRecord();
            }
        }
    }
}
