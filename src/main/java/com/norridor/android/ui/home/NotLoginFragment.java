/*
 * Shows the signed-out version of the profile page. It inflates a fixed layout and routes taps
 * from the view ids it wires. Most of those taps open the login screen; invite friends, settings
 * and customer service go to their own screens. handleClick always reports the click as handled.
 */
package com.norridor.android.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.fragment.InviteFriendsFragment;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment.SettingsFragment;
import com.norridor.android.ui.base.ReselectListener;
import com.norridor.android.ui.base.TrackedFragment;

import java.util.List;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.jallarel.quavavel.android.config.ServerUrls;
import net.jallarel.quavavel.android.params.QuavavelParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页—个人中心页面(未登入)
 */
public class NotLoginFragment extends TrackedFragment implements ReselectListener {
	private ScrollView loginScrollView;
    private ImageView headerIconView;
    private TextView loginButton;
    private View loginPersonalMsgLayout;
    private View loginMyCommentLayout;

	public static NotLoginFragment newInstance() {
		return new NotLoginFragment();
	}

	/**
	 * The default label shares the login branch with the header, personal-message and comment ids,
	 * so any id without its own case lands there, including the account-center row. Returning true
	 * keeps every click from reaching the base class.
	 */
	@Override
	protected boolean handleClick(View v) {
		switch (v.getId()) {
        case R.id.iv_header_icon:
        case R.id.tv_header_loginbtn:
        case R.id.layout_me_personalmsg:
        case R.id.layout_info_mycommment:
        default:
			showFragment(LoginFragment.newInstance());
			showMessageWithCode("04000001", R.string.label_mine_not_login_login);
			break;
        case R.id.layout_info_mygame:
            showFragment(LoginFragment.newInstance());
            showMessageWithCode("04000001", R.string.label_mine_not_login_login);
            break;
        case R.id.layout_me_message_board:
            showFragment(LoginFragment.newInstance());
            showMessageWithCode("04000001", R.string.label_mine_not_login_login);
            break;
		case R.id.layout_me_share:
			showFragment(InviteFriendsFragment.newInstance());
			showMessageWithCode("0409", R.string.label_mine_not_login_invite_friends);
			break;
        // Customer service checks the session. A logged-in session posts to the report URL in
        // QuavavelBrowser with a "dest" pair added; otherwise a toast is shown, then the login
        // screen opens.
        case R.id.layout_me_customservice:
            if(UserSession.getInstance().isLoggedIn()) {
                String reportUrl = ServerUrls.getReportUrl(getActivity());
                List<NameValuePair> params = QuavavelParams.buildParams(getActivity(),
                        ServerUrls.getAdListUrl(getActivity()));
                String title = getActivity().getString(R.string.label_account_center_custom_service);
                params.add(new BasicNameValuePair("dest", "kfhelp"));
                QuavavelBrowser.postUrl(getActivity(), title, reportUrl, params, 5, null, null, 0);
                showMessageWithCode("0410", R.string.label_account_center_custom_service);
            } else {
                showToast(getString(R.string.please_login_first));
                showFragment(LoginFragment.newInstance());
            }
            break;
		case R.id.layout_me_setting:
			showFragment(SettingsFragment.newInstance());
			showMessageWithCode("0411", R.string.label_mine_not_login_settings);
			break;
		}
		return true;
	}

	@Override
	protected String getPageName() {
		return getString(R.string.tag_home_mine_not_login);
	}

	@Override
	public void onReselected() {
		if (loginScrollView != null) {
			loginScrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * A null root means the inflated layout is not given layout params from any parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me_login, null);
	}

	/**
	 * The account-center row is given a listener but has no case of its own, so its taps take the
	 * default login branch.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loginScrollView = (ScrollView) view.findViewById(R.id.sv_me_login);
        headerIconView = (ImageView) view.findViewById(R.id.iv_header_icon);
        loginButton = (TextView) view.findViewById(R.id.tv_header_loginbtn);
        loginPersonalMsgLayout = view.findViewById(R.id.layout_me_personalmsg);
        loginMyCommentLayout = view.findViewById(R.id.layout_info_mycommment);
        headerIconView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPersonalMsgLayout.setOnClickListener(this);
        loginMyCommentLayout.setOnClickListener(this);
        view.findViewById(R.id.layout_me_accountcenter).setOnClickListener(this);
        view.findViewById(R.id.layout_me_customservice).setOnClickListener(this);
		view.findViewById(R.id.layout_me_share).setOnClickListener(this); //邀请好友
		view.findViewById(R.id.layout_me_setting).setOnClickListener(this);//设置
		view.findViewById(R.id.layout_info_mygame).setOnClickListener(this);//我关注的游戏
		view.findViewById(R.id.layout_me_message_board).setOnClickListener(this);//消息盒子
	}
}
