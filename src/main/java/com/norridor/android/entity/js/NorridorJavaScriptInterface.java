/*
 * Connects JavaScript on a WebView page to native screens, session data and gift/app state, with
 * each @JavascriptInterface method callable from page script. Bridge calls arrive on a background
 * thread, so methods that show fragments or start activities post that work with runOnUiThread;
 * those that return true do so once the task is queued, not once it has run. Most methods wrap
 * their body in a catch-all and report failure to the page as false, zero or an empty string
 * instead of throwing. Gift and app details pushed by the page are kept in mGiftInfo and mApp, and
 * each update is broadcast to this Observable's observers. saveGiftKey reads the stored gift, so
 * the page must set gift info before it saves a key.
 */
package com.norridor.android.entity.js;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norridor.android.R;
import com.norridor.android.data.gift.GiftCache;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.json.JSEssayInfoParameter;
import com.norridor.android.entity.primitive.ListItem_Gift_LocalGift;
import com.norridor.android.util.EventTracker;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.util.ToastUtils;
import com.norridor.android.sharesdk.ShareHelper;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.browser.BrowserImageFragment;
import com.norridor.android.ui.browser.BrowserCommonFragment;
import com.norridor.android.ui.fragment.MessagePostFragment;
import com.norridor.android.ui.messageboard.GiftCenterFragment;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.activity.base.BaseActivity;
import com.norridor.android.account.UserSession;
import net.melvono.common.util.ClipboardUtils;
import net.youmi.android.libs.common.device.DeviceIdUtils;
import net.youmi.android.libs.common.image.BitmapUtils;
import net.youmi.android.libs.common.json.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Observable;

import net.jallarel.quavavel.android.api.QuavavelBrowser;

import org.json.JSONObject;

/**
 * Extends Observable so that screens holding this bridge can follow gift and app changes made from
 * page script. Each notifyObservers call is preceded by setChanged, because Observable ignores
 * notifications while no change is flagged.
 */
public class NorridorJavaScriptInterface extends Observable {

    private WebView mWebView;

    /**
     * The fragment hosting the page. openDetailEssay, openEditNewReply and setEssayInfo act only
     * when it is an EssayDetailFragment, and share uses its fragment manager for the dialog.
     */
    private Fragment mHostFragment;

    /**
     * Supplies resources, the clipboard, the device id and package lookups, and the UI thread for
     * every runOnUiThread call.
     */
    private FragmentActivity mActivity;

    /**
     * The last gift pushed by the page or by native code. saveGiftKey copies its fields and does
     * nothing while it is null.
     */
    private ListItem_Gift mGiftInfo;

    /**
     * Created lazily by setApp and reused afterwards, so observers receive the same instance on
     * every update.
     */
    private DetailItem_App mApp;

    public NorridorJavaScriptInterface(FragmentActivity activity, Fragment hostFragment, WebView webView) {
        this.mWebView = webView;
        this.mActivity = activity;
        this.mHostFragment = hostFragment;
    }

    /**
     * Both arguments are R.string ids; they are resolved to text before the event is sent, and
     * extras may be null.
     */
    private void logOnClick(int category, int label, Map<String, String> extras) {
        EventTracker.onEvent(mActivity, mActivity.getString(category), mActivity.getString(label), extras);
    }

    /**
     * 添加关于楼层的评论
     */
    @JavascriptInterface
    public boolean addEssayComment(String username, int essayId, int floor) {
        // Delegates with focus set to true, so the reply box takes focus.
        return addEssayComment(username, essayId, floor, true);
    }

    /**
     * 添加关于楼层的回复
     */
    @JavascriptInterface
    public boolean addEssayComment(final String username, final int essayId, final int floor, final boolean focus) {
        // The reply target is set on the activity's current fragment, not on mHostFragment, and
        // only when that fragment is an EssayDetailFragment. The call is posted to the UI thread,
        // and 0 is passed as the reply id.
        try {
            if (mActivity instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) mActivity;
                final Fragment fragment = activity.getCurrentFragment();
                if (fragment instanceof EssayDetailFragment) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((EssayDetailFragment) fragment).setReplyTarget(username, essayId,
                                                               0, floor, focus);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public void closeBrowser() {
        // Goes through the activity's normal back handling, so a fragment on the back stack is
        // popped before the screen itself is left.
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @JavascriptInterface
    public boolean copyToClipBoard(String text) {
        // Any failure inside the clipboard helper reaches the page as false.
        try {
            ClipboardUtils.copyToClipboard(mActivity, text);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public String getAndId() {
        try {
            // Any exception yields an empty string instead of propagating into the page.
            return DeviceIdUtils.getAndroidId(mActivity);
        } catch (Exception e) {
        }
        return "";
    }

    public DetailItem_App getApp() {
        return mApp;
    }

    public ListItem_Gift getGiftInfo() {
        return mGiftInfo;
    }

    @JavascriptInterface
    @Deprecated
    public int getGiftPoints() {
        return 0;
    }

    @Deprecated
    @JavascriptInterface
    public String getSessionJSON(int appId) {
        return "";
    }

    @JavascriptInterface
    public int getUserId() {
        return UserSession.getInstance().getUserId();
    }

    @JavascriptInterface
    public String getUserSession() {
        return UserSession.getInstance().getSessionId();
    }

    @JavascriptInterface
    public int getVersionCode() {
        int versionCode = 0;
        try {
            // Reads this app's own package info. A NameNotFoundException leaves the result at 0.
            versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    @JavascriptInterface
    public boolean isLogin() {
        return UserSession.getInstance().isLoggedIn();
    }

    @Deprecated
    @JavascriptInterface
    public boolean isSessionValid(int appId) {
        return false;
    }

    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public boolean loadUrlInNewOplyBorwserNoBottomBar(String url, String title) {
        try {
            if (url != null) {
                // A null url returns false without opening anything. Any exception, including one
                // from MainActivity.getInstance, is caught and also returns false.
                MainActivity.getInstance().showFragment(BrowserCommonFragment.newInstance(title, url));
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean loadUrlInNewSDKBorwser(String url, String title, String data, String rule) {
        if (url == null) {
            return false;
        }
        // rule is an optional JSON object whose "a" and "b" ints are forwarded to the POST call,
        // each read with a fallback of 1. For example, rule {"a":2} gives a=2 and b=1. A rule that
        // is not valid JSON throws JSONException, which is caught and returns false.
        try {
            int a = 1;
            int b = 1;
            if (rule != null) {
                JSONObject json = new JSONObject(rule);
                if (json != null) {
                    a = JsonUtils.getInt(json, "a", 1);
                    b = JsonUtils.getInt(json, "b", 1);
                }
            }
            // When data is present, the page is opened by POST with that body and the rule values.
            // Without data, a plain load is used and a and b play no part.
            if (data != null) {
                QuavavelBrowser.postUrl(mActivity, title, url, data, 0, null, null,
                                      0, a, b);
            } else {
                QuavavelBrowser.loadUrl(mActivity, title, url,
                                      0, null, null);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    @Deprecated
    public void login(int appId, String username) {
    }

    @JavascriptInterface
    public boolean nativeLogin() {
        try {
            // Does not log in by itself. It returns to the main screen and shows a toast asking
            // the user to log in.
            MainActivity.showMainFragment(mActivity);
            ToastUtils.show(mActivity.getString(R.string.toast_request_login));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean openAppDetail(String title, int appId) {
        try {
            // Copied into a final local so that the posted Runnable can capture it.
            final int id = appId;
            // Returns true as soon as the task is queued. The fragment is shown later, and only if
            // the activity is a BaseActivity.
            mActivity.runOnUiThread(new Runnable() {

                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    if (mActivity instanceof BaseActivity) {
                        BaseActivity activity = (BaseActivity) mActivity;
                        activity.showFragment(AppDetailFragment.newInstance(id));
                    }
                }
            });
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean openCommunity(final String subTitle, int appId) {
        try {
            final int id = appId;
            // Follows the same flow as openAppDetail, but also passes subTitle to the detail
            // fragment.
            mActivity.runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    if (mActivity instanceof BaseActivity) {
                        ((BaseActivity)mActivity).showFragment(AppDetailFragment.newInstance(id, subTitle));
                    }
                }
            });
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean openDetailEssay(int id, String title, boolean showKey) {
        try {
            // Acts only inside an essay page. The new essay fragment reuses the host's like and
            // action listeners and receives the host's share summary, app name, default share
            // image and share image, so it carries the same share data.
            if (mHostFragment instanceof EssayDetailFragment) {
                EssayDetailFragment hostFragment = (EssayDetailFragment) mHostFragment;
                EssayDetailFragment fragment = EssayDetailFragment.newInstance(id, title, showKey,
                                                                               hostFragment.getLikeListener(),
                                                                               hostFragment.getActionListener());

                String shareSummary = hostFragment.getShareSummary();
                String appName = hostFragment.getAppName2();
                String appIcon = hostFragment.getDefaultShareImage();
                String shareImage = hostFragment.getShareImage();

                hostFragment.addFragment(fragment);

                fragment.setShareInfo(shareSummary, appName, appIcon, shareImage);

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public void openEditNewReply(String username, int essayId, int id, int index) {
        try {
            // Unlike addEssayComment, this targets mHostFragment directly and runs on the calling
            // thread. It passes the page's reply id and always requests focus.
            if (mHostFragment instanceof EssayDetailFragment) {
                EssayDetailFragment fragment = (EssayDetailFragment) mHostFragment;
                fragment.setReplyTarget(username, essayId, id, index, true);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void openMyGift() {
        try {
            Bundle args = new Bundle();
            args.putInt("index", 1);
            MainActivity.startFragment(mActivity, GiftCenterFragment.class, args);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public boolean openPicBrowser(String url) {
        try {
            // A single image is wrapped in a one-element list and shown from position 0. The list
            // is final so that the posted Runnable can read it.
            final ArrayList<String> list = new ArrayList<>(1);
            list.add(url);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = BrowserImageFragment.newIntent(mActivity, list, 0);
                    mActivity.startActivity(intent);
                }
            });
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean openPicBrowser(String[] url, int index) {
        try {
            final int idx;
            // An index past the end falls back to the first image; for example, three URLs with
            // index 5 open at position 0. A null array throws and is reported as false.
            if (index >= url.length) {
                idx = 0;
            } else {
                idx = index;
            }
            final ArrayList<String> list = new ArrayList<>(Arrays.asList(url));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = BrowserImageFragment.newIntent(mActivity, list, idx);
                    mActivity.startActivity(intent);
                }
            });
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public void openUserZone(int id) {
        // Nothing happens for a non-positive id. For a positive id, the viewer needs a positive
        // user id and a non-empty session; otherwise a login toast is shown and the app returns to
        // the main screen.
        int userId = UserSession.getInstance().getUserId();
        String session = UserSession.getInstance().getSessionId();
        if (id > 0) {
            if (userId > 0 && !TextUtils.isEmpty(session)) {
                // The message fragment is added on top of MainActivity's current fragment, not the
                // host fragment. It receives the viewer's id, the target id and the session.
                BaseFragment curFragment = (BaseFragment) MainActivity.getInstance().getCurrentFragment();
                if (curFragment != null) {
                    curFragment.addFragment(MessagePostFragment.newInstance(userId, id, session));
                }
            } else {
                ToastUtils.show(mActivity.getString(R.string.please_login_first));
                MainActivity.showMainFragment(mActivity);
            }
        }
    }

    @JavascriptInterface
    public void popFragmentFromActivity() {
        // Only a TrackedFragment host can navigate back. The instanceof test also rejects null on
        // its own.
        if (mHostFragment != null && mHostFragment instanceof TrackedFragment) {
            ((TrackedFragment) mHostFragment).navigateBack();
        }
    }

    @JavascriptInterface
    public boolean saveGiftKey(String key, int position) {
        try {
            // Requires a non-empty key, a non-negative position and a gift already stored through
            // setGiftInfo. position is checked but never stored.
            if (!TextUtils.isEmpty(key) && position >= 0 && mGiftInfo != null) {
                // Builds a new local gift from the stored gift's fields plus the key, so the
                // cached entry is a separate object from the observed mGiftInfo.
                ListItem_Gift_LocalGift localGift = new ListItem_Gift_LocalGift();
                localGift.setName(mGiftInfo.getName());
                localGift.setPackageName(mGiftInfo.getPackageName());
                localGift.setKey(key);
                localGift.setAppIcon(mGiftInfo.getAppIcon());
                localGift.setAppName(mGiftInfo.getAppName());
                localGift.setAppId(mGiftInfo.getAppId());
                localGift.setVersionCode(mGiftInfo.getVersionCode());
                localGift.setVersionName(mGiftInfo.getVersionName());
                localGift.setId(mGiftInfo.getId());
                localGift.setUrl(mGiftInfo.getUrl());
                localGift.setOwkUrl(mGiftInfo.getOwkUrl());
                localGift.setApkMd5(mGiftInfo.getApkMd5());
                localGift.setApkSizeStr(mGiftInfo.getApkSizeStr());
                localGift.initAppInfoStatus(mActivity);
                GiftCache cache = GiftCache.getInstance(mActivity);
                if (cache.saveGift(localGift)) {
                }
            }
            // The event is logged even when the checks fail and nothing is saved.
            logOnClick(R.string.tag_gift_detail, R.string.label_gift_detail_save_gift, null);
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean setApp(String appName, int appId) {
        try {
            if (mApp == null) {
                mApp = new DetailItem_App();
            }
            mApp.setAppName(appName);
            mApp.setAppId(appId);
            // Without setChanged, the following notifyObservers would not reach any observer.
            setChanged();
            notifyObservers(mApp);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public void setEssayInfo(String json) {
        try {
            // The JSON is parsed by ApiUrls.fromJson, and the essay title becomes the share
            // summary on the host essay fragment. Input that fails to parse, or a host that is not
            // an essay fragment, leaves the share info unchanged.
            JSEssayInfoParameter parameter = ApiUrls.fromJson(json, JSEssayInfoParameter.class);
            if (parameter != null && mHostFragment instanceof EssayDetailFragment) {
                String essayTitle = parameter.getEssayTitle();
                String appName = parameter.getAppName();
                String appIcon = parameter.getAppIconUrl();
                String shareImage = parameter.getImgUrl();

                EssayDetailFragment fragment = (EssayDetailFragment) mHostFragment;

                fragment.setShareInfo(essayTitle, appName, appIcon, shareImage);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Native-side setter. A null gift is ignored, so this method never clears mGiftInfo or sends a
     * notification for null.
     */
    public void setGiftInfo(ListItem_Gift giftInfo) {
        if (giftInfo != null) {
            mGiftInfo = giftInfo;
            setChanged();
            notifyObservers(mGiftInfo);
        }
    }

    @JavascriptInterface
    public boolean setGiftInfo(String name, String bundleName, int packageId,
                               String icon, String hash, String switchInfo,
                               String gto, int packageCode, String introduction,
                               String apkSize, boolean isNewHash, String logMsg) {
        try {
            // Page-side setter. It creates a ListItem_Gift_LocalGift when no gift is stored and
            // otherwise overwrites the existing gift in place. Arguments fill fields by position,
            // not by name: bundleName sets the app name, hash the owk URL, switchInfo the APK MD5,
            // gto the version name, introduction the package name, isNewHash the download flag and
            // logMsg the download label.
            if (mGiftInfo == null) {
                mGiftInfo = new ListItem_Gift_LocalGift();
            }
            mGiftInfo.setName(name);
            mGiftInfo.setAppName(bundleName);
            mGiftInfo.setAppId(packageId);
            mGiftInfo.setAppIcon(icon);
            mGiftInfo.setOwkUrl(hash);
            mGiftInfo.setApkMd5(switchInfo);
            mGiftInfo.setVersionName(gto);
            mGiftInfo.setVersionCode(packageCode);
            mGiftInfo.setPackageName(introduction);
            mGiftInfo.setApkSizeStr(apkSize);
            mGiftInfo.setDownload(isNewHash);
            mGiftInfo.setDownloadLabel(logMsg);
            mGiftInfo.initAppInfoStatus(mActivity);

            // Observers receive the same updated gift object after every successful call.
            setChanged();
            notifyObservers(mGiftInfo);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Deprecated
    @JavascriptInterface
    public boolean setSessionJSON(int packageId, String appJson) {
        return false;
    }

    @Deprecated
    @JavascriptInterface
    public boolean setSubTitle(String title) {
        // Forwards to setTitle and returns its result.
        return setTitle(title);
    }

    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public boolean setTitle(String title) {
        try {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mActivity instanceof BaseActivity) {
                    }
                }
            });
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @JavascriptInterface
    public boolean share(String title, String content, String url, String imgTitle, String imgUrl) {
        try {
            // The bitmap is loaded from imgUrl on the calling bridge thread before the dialog
            // opens, and both the URL and the bitmap go to the share dialog. A null host fragment
            // or any other failure returns false.
            Bitmap bitmap = BitmapUtils.loadBitmap(imgUrl);
            ShareHelper.getInstance(mActivity).showShareDialog(mHostFragment.getFragmentManager(),
                                                               title, content, url, imgUrl,
                                                               bitmap);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    @Deprecated
    @JavascriptInterface
    public boolean shareText(String title, String content) {
        return false;
    }

    @JavascriptInterface
    public void showToast(String msg, long time) {
        try {
            // Any failure while showing the toast is swallowed, so the page receives no error.
            ToastUtils.show(msg);
        } catch (Exception e) {
        }
    }

}
