/*
 * Runs sign-in. On create it sets up the Tencent and Weibo clients and shows a login-choice
 * fragment in the loginFragment container. Choosing account login or registration removes that
 * fragment and builds a two-page pager, with account login at index 0 and register at index 1.
 * Third-party sign-in results reach the SDK listeners through onActivityResult. LoginTask and
 * registration report back through the listener callbacks, where success shows a toast and
 * finishes. Back moves from page 1 to page 0, then back to the choice fragment, and only then
 * leaves.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.account.AccountStore;
import com.norridor.android.adapter.pager.FragmentListPagerAdapter;
import com.norridor.android.fragment.AccountLoginFragment;
import com.norridor.android.fragment.LoginChoiceFragment;
import com.norridor.android.fragment.LoginChoiceListener;
import com.norridor.android.fragment.RegisterFragment;
import com.norridor.android.model.User;
import com.norridor.android.task.LoginTask;
import com.norridor.android.task.listener.LoginListener;
import com.norridor.android.task.listener.RegisterListener;
import com.norridor.android.util.UserPreferences;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements LoginListener, RegisterListener,
		LoginChoiceListener {
	private Tencent tencentAuth;
	private IUiListener tencentListener = new j(this);
	private Weibo weiboClient;
	private SsoHandler ssoHandler;
	private WeiboAuthListener weiboListener = new k(this);
	private Fragment loginFragment;
	/**
	 * True while the choice fragment is on screen; onBackPressed reads it to decide between
	 * re-showing the choice screen and leaving.
	 */
	private boolean loginShown;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;

	/**
	 * 向后台发起登录请求
	 */
	private void requestLogin(int type, String token, String nickname,
			int unionId) {
		// A task starts only for type 1, 2 or 3 and when net.b.a.c.a.e.a returns false for both
		// token and nickname; otherwise nothing runs and no callback fires.
		if ((type == 1 || type == 2 || type == 3)
				&& !net.b.a.c.a.e.a(token) && !net.b.a.c.a.e.a(nickname))
			new LoginTask(this, type, token, nickname, unionId,
					this).execute();
	}

	/**
	 * 通过客户端记录登录信息
	 */
	private void recordLogin(int type, String token, String nickname,
			String iconUrl) {
		// Any exception from saving is swallowed, so the caller never learns whether the save
		// worked.
		try {
			AccountStore.getInstance(this).saveLogin(type, token,
					nickname, iconUrl);
		} catch (Exception e) {
		}
	}

	/**
	 * 启动登录页面
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK allows a start from a non-activity context; REORDER_TO_FRONT brings an existing
		// instance forward instead of adding a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("KEY_STYLE", 1);
		context.startActivity(intent);

	}

	/**
	 * Builds a new adapter on every call, so each move away from the choice screen replaces the
	 * pages; the list order fixes selectPage indices 0 and 1.
	 */
	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.norridor_login_viewpager);
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(AccountLoginFragment.newInstance());
		list.add(RegisterFragment.newInstance());
		pagerAdapter = FragmentListPagerAdapter.newInstance(getSupportFragmentManager(), list);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setVisibility(View.VISIBLE);
	}

	private void showLoginFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.loginFragment, loginFragment).commit();
		// viewPager stays null until initPager has run, as on the first show from onCreate.
		if (viewPager != null)
			viewPager.setVisibility(View.GONE);
		loginShown = true;
	}

	/**
	 * 移除登录方式界面，显示第一页
	 */
	@Override
	public void showAccountLogin() {
		// The removal commit is asynchronous, but the pager is built and page 0 (account login)
		// selected right after it.
		getSupportFragmentManager().beginTransaction().remove(loginFragment)
				.commit();
		loginShown = false;
		initPager();
		selectPage(0);
	}

	/**
	 * 选中下标页
	 */
	public void selectPage(int index) {
		try {
			// An index at or past getCount() is ignored; with the two pages from initPager only 0
			// and 1 move the pager.
			if (viewPager != null && viewPager.getAdapter() != null
					&& index < viewPager.getAdapter().getCount()) {
				viewPager.setCurrentItem(index, true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 登录失败回调
	 */
	@Override
	public void onLoginFailed(int code, String msg) {
		// The text comes from net.quavavel.android.d.c.a for the code, and msg is not used; the
		// toast appears only when net.b.a.c.a.e.a returns false for that text.
		String txt = net.quavavel.android.d.c.a(code);
		if (!net.b.a.c.a.e.a(txt))
			showToast(txt);
	}

	/**
	 * 登录成功回调
	 * 
	 * @param user
	 */
	@Override
	public void onLoginSuccess(User user) {
		try {
			Toast.makeText(this, getString(R.string.success_login),
					Toast.LENGTH_LONG).show();
			// Account data is stored only for a positive user id, and the activity finishes either
			// way, even if saving throws.
			if (user.getUserId() > 0) {
				UserPreferences.saveUserId(this, user.getUserId());
				AppInstance.getInstance().setUserId(user.getUserId());
				AccountStore.getInstance(this).saveAccount(user.getAccount());
			}
		} catch (Exception e) {
		}
		finish();
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 */
	public void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void loginWithWeibo() {
		try {
			// SSO is tried first; if creating or authorizing throws anything, including an Error,
			// the client's own authorize flow takes over with the same listener.
			ssoHandler = new SsoHandler(this, weiboClient);
			ssoHandler.authorize(weiboListener);
		} catch (Throwable e) {
			weiboClient.authorize(this, weiboListener);
		}
	}

	/**
	 * 注册失败回调
	 */
	@Override
	public void onRegisterFailed(int code, String msg) {
		String txt = net.quavavel.android.d.c.a(code);
		if (!net.b.a.c.a.e.a(txt))
			showToast(txt);
	}

	/**
	 * 注册成功回调
	 * 
	 * @param user
	 */
	@Override
	public void onRegisterSuccess(User user) {
		Toast.makeText(this, getString(R.string.success_register),
				Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void loginWithTencent() {
		try {
			if (tencentListener != null)
				tencentAuth.login(this, "get_user_info,get_simple_userinfo,add_share,add_pic_t,add_idol", tencentListener);
		} catch (Exception e) {
		}

	}

	/**
	 * 移除登录方式界面，显示第二页
	 */
	@Override
	public void showRegister() {
		getSupportFragmentManager().beginTransaction().remove(loginFragment)
				.commit();
		loginShown = false;
		initPager();
		selectPage(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both SDK handlers so that the one that started the flow can
		// complete it; ssoHandler is set only once loginWithWeibo has run.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (tencentAuth != null)
			tencentAuth.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		try {
			// From page 1 one press returns to page 0. For example, on the register page back
			// shows account login.
			if (viewPager != null && viewPager.getCurrentItem() != 0) {
				selectPage(0);
				return;
			}
			// From page 0 the choice fragment is shown again; back leaves the activity only when
			// that fragment is already visible.
			if (!loginShown) {
				showLoginFragment();
				return;
			}
		} catch (Throwable e) {
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_login);
		// 初始化腾讯登录
		tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		// 初始化微博登录
		weiboClient = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html");
		// This single fragment is reused by every later show and remove transaction.
		loginFragment = LoginChoiceFragment.newInstance(this);
		showLoginFragment();
	}
}
