/*
 * Keeps one app-wide login coordinator that saves login details, restores an earlier login and
 * reacts to the login service's result. restoreLogin reads the saved type and then either replays
 * a stored token through startLogin or restores a user session, an app record or a saved token.
 * Each path registers this object as the login callback before asking AccountSyncHelper to log in.
 * onLoginResult passes a successful AccountInfo to syncSession, which saves the session on a pool
 * thread and writes the OPENID and SID cookies.
 */
package com.norridor.android.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.cache.CacheDatabase;
import com.norridor.android.util.CrashReporter;
import com.norridor.android.util.MessageCache;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import net.jallarel.quavavel.android.api.GameUserInfo;
import net.jallarel.quavavel.android.callback.LoginCallback;
import net.jallarel.quavavel.android.config.ServerUrls;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.jallarel.quavavel.android.model.AppRecord;
import net.jallarel.quavavel.android.manager.AccountManager2;
import net.jallarel.quavavel.android.manager.QuavavelAuth;
import net.jallarel.quavavel.android.manager.TokenStore;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.manager.AccountSyncHelper;
import net.youmi.android.libs.common.util.ThreadPool;
import net.youmi.android.libs.common.util.StringUtils;

public class LoginManager implements LoginCallback {
	
	private static LoginManager instance = null;
	/**
	 * Key under which a type-1 login's JSON token is kept in CacheDatabase; saveLogin writes it
	 * and restoreQqLogin reads it.
	 */
	private final String prefKey = "typeQQ";
	private Tencent tencentAuth;
	private String token;
	private int expire;
	private String openId;
    private int loginType;
    /**
     * Set by applyAuthInfo just before a record login and cleared by the next failed result or
     * successful sync. It is volatile because syncSession reads and writes it on a pool thread.
     */
    private volatile boolean recordLogin;
	
	private Context context;

	private LoginManager(Context context){
		this.context = context.getApplicationContext();
		String tc1 = new String(context.getString(R.string.key_tecent_key));
		byte[] b1_temp = tc1.getBytes();
		// The key resource holds Base64 text, and the decoded bytes are passed as a String to
		// Tencent.createInstance.
		byte[] b1 = Base64.decode(b1_temp, Base64.DEFAULT);
		tencentAuth = Tencent.createInstance(new String(b1), context.getApplicationContext());
		// 新浪 key 只做解码，结果未使用
		String wc1 = new String(context.getString(R.string.key_sina_key));
		byte[] wb1_temp = wc1.getBytes();
		byte[] wb1 = Base64.decode(wb1_temp, Base64.DEFAULT);
	}
	
	/**
	 * Lazily creates the single instance under the class lock. Only the first caller's context is
	 * used; later arguments are ignored.
	 */
	public synchronized static LoginManager getInstance(Context context){
		if(instance == null){
			instance = new LoginManager(context);
		}
		return instance;
	}
	
	public void clearListener(){
		QuavavelAuth.setLoginCallback((LoginCallback)null);
	}
	
	public void saveLoginType(int type){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// restoreLogin reads "lltk" back and treats 1 and 0 as restorable; any other value,
		// including the -1 default, restores nothing.
		editor.putInt("lltk", type).commit();
	}
	
	public void saveLogin(int ltp , String openId , String token , String expire){
		try {
			// 校验 expire 是否为数字，不是则抛异常跳过保存
			int inta=Integer.valueOf(expire);
			saveLoginType(ltp);
			Map<String, Object> pam = new HashMap<String, Object>();
			pam.put("openid", openId);
			pam.put("token", token);
			pam.put("expire", expire);
			pam.put("type", ltp);
			// Only type 1 is kept in CacheDatabase, as LoginToken JSON with openid, token, expire
			// and type keys; other types save just the type.
			if(ltp== 1) CacheDatabase.getInstance(context).put(prefKey, new LoginToken(pam).toString());
		} catch (Exception e) {}
	}

    @Override
    public void onLoginResult(int code, String message, AccountInfo accountInfo) {
        // Code 0 is success. Any other code drops a pending record-login flag, so the next success
        // applies the app record again.
        if(code==0){
            syncSession(accountInfo);
        } else {
            recordLogin = false;
        }
    }

    /**
     * 同步登录信息，并写入 Cookie。
     */
    public void syncSession(final AccountInfo accountInfo){
        try {
            // Saving the account and the steps after it run on a pool thread, so the cookies below
            // may be written before saveAccount finishes.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserSession.getInstance().saveAccount(context, accountInfo);
                        // These steps run only for a positive uid. An exception anywhere in the
                        // task is swallowed and skips the remaining steps.
                        if (accountInfo.getUid() > 0) {
                            // The record login's own result is not applied again: that would log in without end.
                            if (!recordLogin) {
                                applyAuthInfo(accountInfo.getAppRecord());
                            } else {
                                recordLogin = false;
                            }
                            int type = UserSession.getInstance().getAccountType();
                            String uid = UserSession.getInstance().getAccountId();
                            CrashReporter.setUser(context, type, uid);
                            MessageCache.getInstance(context).refresh();
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            // createInstance must come before CookieSyncManager.getInstance, which otherwise
            // throws; sync then flushes both cookies for the base URL.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().setCookie(ServerUrls.getBaseUrl(context), String.format("OPENID=%s", accountInfo.getGameUserInfo().getOpenId()));
            CookieManager.getInstance().setCookie(ServerUrls.getBaseUrl(context), String.format("SID=%s", accountInfo.getSessionId()));
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {}
    }
	
	/**
	 * 更新授权信息
	 */
	public void applyAuthInfo(AppRecord info) {
		if (info != null) {
			recordLogin = true;
			QuavavelAuth.setLoginCallback(this);
			AccountSyncHelper.getInstance(context).loginWithRecord(info.getDescription(),
					info.getVersionCode(), info.getLabel());
		}
	}
	private void startLogin(int loginType , String openId , String sessionId , int expireDate , String result){
		// A login starts only for types 1 and 3 with a non-empty open id and session id; otherwise
		// no field is stored and no callback is set.
		if((loginType!= 1&&loginType!=3) ||
		   StringUtils.isEmpty(openId) ||
		   StringUtils.isEmpty(sessionId)){
			return;
		}
		expire = expireDate;
		this.openId = openId;
        this.loginType = loginType;
		this.token = sessionId;
		QuavavelAuth.setLoginCallback(this);
		AccountSyncHelper.getInstance(context).loginWithOpenId(loginType,openId,sessionId,expireDate,result);
	}

	public void restoreLogin(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int type = preferences.getInt("lltk", -1);
		switch (type) {
		case 1:
			restoreQqLogin();
			break;
		case 0:
			restoreUserLogin();
		default:
			break;
		}
	}
	
	private void restoreQqLogin(){
		try {
			String loginTokenString = CacheDatabase.getInstance(context).query(prefKey);//客户器token信息
			if(!TextUtils.isEmpty(loginTokenString)){//当前用户qq登录
				LoginToken loginToken = new LoginToken(loginTokenString);
				final String openId = loginToken.getOpenId();
				final String token = loginToken.getToken();
				final String tokeExpire = loginToken.getExpire();
				// The stored expire must parse as an int; if it does not, the exception is caught
				// and no login starts.
				final int expire = Integer.valueOf(tokeExpire); 
				
				tencentAuth.setAccessToken(token, tokeExpire);
				tencentAuth.setOpenId(openId);
				
				startLogin(1, openId, token, expire, loginTokenString);
			}
		} catch (Throwable e) {}
	}
	
	private void restoreUserLogin(){
		try {
			// An already logged-in session is rebuilt into an AccountInfo from UserSession's
			// static fields, with timestamp 0 and auto-login off, and passed straight to
			// syncSession.
			if(UserSession.isLoggedIn()){//us 已登录
				GameUserInfo info=new GameUserInfo();
				info.setOpenId(String.valueOf(UserSession.userId));
				info.setTimestamp_s(0);
				AccountInfo accountInfo=new AccountInfo("x");
				accountInfo.setGameUserInfo(info);
				accountInfo.setUid(UserSession.userId);
				accountInfo.setSessionId(UserSession.sessionId);
				accountInfo.setLoginTime(System.currentTimeMillis());
				accountInfo.setAutoLogin(false);
				getInstance(context).syncSession(accountInfo);
			}else{//自动登录
				AccountInfo accountInfo=DeviceInfoHelper.getInstance(context).getSavedAccount();
				// An app record for this package takes priority over the saved account: when one
				// is found, the method logs in with the record and returns, skipping the token
				// path.
				AppRecord appRecord=AccountManager2.getInstance(context).findRecord(context.getPackageName(),1);
				if(appRecord!=null){
					QuavavelAuth.setLoginCallback(this);
					AccountSyncHelper.getInstance(context).loginWithRecord(appRecord.getDescription(), appRecord.getVersionCode(), appRecord.getLabel());
					return ;
				}
				if(accountInfo!=null) {
					String uid=accountInfo.getAccountName();
					String token=TokenStore.getInstance(context).getToken(uid);
					// A token login needs both the saved account name and its stored token to be
					// non-empty.
					if(!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(token)){
						QuavavelAuth.setLoginCallback(this);
						AccountSyncHelper.getInstance(context).loginWithToken(uid,token,true);
					}
				}
			}
		}catch (Exception ex){

		}
	}
}
