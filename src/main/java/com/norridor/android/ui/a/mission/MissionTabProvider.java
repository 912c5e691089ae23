/*
 * Chooses the fragment for the mission tab. It returns a login screen when no one is logged in,
 * otherwise MissionFragment once the user has passed the rookie stage, and NewHandMissionFragment
 * before that. After login, onLoginDone swaps in a freshly chosen fragment with init false.
 */
package com.norridor.android.ui.a.mission;

import android.support.v4.app.Fragment;

import com.norridor.android.account.UserSession;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.ui.a.callback.ResultCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;

public class MissionTabProvider implements LoginFragment.OnLoginDoneListener {

	public Fragment createFragment(boolean init) {

		boolean isLoggedIn = UserSession.getInstance().isLoggedIn();
		UserInfoData userInfo = UserSession.getInstance().getUserInfo();

		// Missing user info counts as not passed, so the rookie page is chosen.
		boolean passRookie = userInfo != null && userInfo.getHasPassRookie() != 0;

		// Built before the login check, even when the login fragment is returned instead.
		Fragment fragment = passRookie ? MissionFragment.newInstance(init) : NewHandMissionFragment.create();

		// 用户未登录
		return !isLoggedIn ? LoginFragment.newInstance(new ResultCallback() {
			// Ignores its result and always switches the main activity to tab 1.
			@Override
			public void onResult(boolean result) {
				MainActivity.getInstance().switchTab(1);
			}
		}, this) : fragment;
	}

	@Override
	public void onLoginDone() {
		MainActivity.getInstance().replaceFragment(getDefaultFragment());
	}

	public Fragment getDefaultFragment() {
		return createFragment(false);
	}
}
