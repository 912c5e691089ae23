/*
 * Shows the account's bean balance, with buttons for recharge, earning guides, help and a detail
 * page. The fragment registers as an account listener in onCreate and removes itself in onDestroy.
 * onResume asks UserSession to refresh user info, and the resulting onUserInfoChanged redraws the
 * balance from the cached AccountInfo. The recharge button is disabled when a recharge starts and
 * enabled again on the next onResume. A clickable span in the help hint switches the main tab.
 */
package com.norridor.android.ui.account.bean;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.browser.BrowserCommonFragment;
import com.norridor.android.ui.a.mission.MissionTabProvider;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;

/**
 * 豆模块
 */
public class BeanIndexFragment extends TrackedFragment
        implements
        UserSession.AccountListener {

    /**
     * Filled by refreshBalance from AccountInfo; null until onViewCreated runs.
     */
    private TextView beansCountView;         // 账号豆余额
    /**
     * Disabled after a recharge starts and re-enabled in onResume.
     */
    private TextView rechargeButton;         // 充值按钮

    /**
     * 创建新的BeanIndexFragment
     */
    public static BeanIndexFragment newInstance() {
        return new BeanIndexFragment();
    }

    /**
     * 刷新页面显示
     */
    private void refreshBalance() {
        // 填充显示豆余额
        final AccountInfo user = UserSession.getInstance().getAccountInfo();
        // With no cached account, the previous text stays.
        if (user != null) {
            int beans = user.getBeanCount();
            if (beansCountView != null) {
                beansCountView.setText(String.valueOf(beans));
            }
        }
    }

    /**
     * 创建可点击的问题提示
     */
    private SpannableString buildQuestionHint() {
        final String tip = getStringSafe(R.string.common_question_hint);
        final SpannableString hint = new SpannableString(tip);
        // The span covers the two characters starting at the first occurrence of that word in the
        // hint string.
        final int start = tip.indexOf("游戏");

        hint.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // Tapping the span switches the main screen to tab 0, the same target as the
                // question-hint case in handleClick.
                switchMainTab(0);
            }
        }, start, start + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return hint;
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        // The toolbar button opens BeanDetailFragment through the layout_menu_button case in
        // handleClick.
        toolbar.inflateMenu(R.menu.menu_button);
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_item_button);
        final View view = MenuItemCompat.getActionView(item);
        view.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_menu_text)).setText(R.string.menu_detail);
    }

    @Override
    public void onUserInfoChanged(UserInfoData userInfo) {
        // 刷新页面
        refreshBalance();
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handle = true;
        switch (v.getId()) {
            case R.id.tv_fragment_ouwanbean_index_recharge:            // 充值
                // A user who is not logged in is sent to the main fragment instead of starting a
                // recharge.
                if (!UserSession.getInstance().isLoggedIn()) {
                    MainActivity.showMainFragment(getActivity());
                } else {
                    // After the recharge starts, the button stays disabled until onResume, which
                    // blocks repeated starts while the user is away from this page.
                    UserSession.getInstance().startRecharge(getActivity());
                    // 禁用点击
                    rechargeButton.setEnabled(false);
                    // 输出统计
                    showMessageWithCode("04050202", R.string.label_jallarel_bean_recharge);
                }
                break;
            case R.id.tv_fragment_ouwanbean_index_makemoney:           // 赚豆攻略
                // Opens the default fragment of the mission tab provider.
                addFragment(new MissionTabProvider().getDefaultFragment());
                // 输出统计
                showMessageWithCode("04050203", R.string.label_jallarel_bean_free_beans);
                break;
            case R.id.tv_fragment_ouwanbean_index_question_hint:
                switchMainTab(0);
                break;
            case R.id.iv_framgent_ouwanbean_index_question_icon:
                // Opens a browser fragment with the introduction title and a fixed help page
                // address.
                addFragment(BrowserCommonFragment.newInstance(
                        getStringSafe(R.string.tag_ouwanbean_introduction),
                        "http://pay.example/page/beans.html?clientType=1"));
                // 输出帮助统计
                showMessageWithCode("04050204", R.string.label_jallarel_bean_question);
                break;
            // Opens the detail page, whose own toolbar button may lead on to the gift page.
            case R.id.layout_menu_button:
                // 跳转明细页面
                addFragment(BeanDetailFragment.newInstance());
                // 输出统计
                showMessageWithCode("04050201", R.string.label_jallarel_bean_detail);
                break;
            default:
                handle = super.handleClick(v);
        }
        return handle;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_jallarel_bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with the removal in onDestroy, so the listener is dropped
        // when the fragment goes away.
        super.onCreate(savedInstanceState);
        // 设置监听器
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ouwanbean_index, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消监听器
        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public void onResume() {
        // Each return to the page refreshes user info, and that callback updates the balance.
        super.onResume();
        // 获取用户信息
        UserSession.getInstance().refreshUserInfo(getActivity());
        // 充值按钮启用
        rechargeButton.setEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.jallarel_bean);
        beansCountView = (TextView) view.findViewById(R.id.tv_fragment_ouwanbean_index_balance);
        // These fields must be assigned before refreshBalance below and the later onResume use
        // them.
        rechargeButton = (TextView) view.findViewById(R.id.tv_fragment_ouwanbean_index_recharge);
        rechargeButton.setOnClickListener(this);
        view.findViewById(R.id.tv_fragment_ouwanbean_index_makemoney).setOnClickListener(this);
        view.findViewById(R.id.iv_framgent_ouwanbean_index_question_icon).setOnClickListener(this);
        final TextView questionView = (TextView) view.findViewById(R.id.tv_fragment_ouwanbean_index_question_hint);
        questionView.setText(buildQuestionHint());
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        questionView.setMovementMethod(LinkMovementMethod.getInstance());
        // 刷新页面方法
        refreshBalance();
        // 添加ActionBar菜单项
        setHasOptionsMenu(true);
        setTitle(R.string.jallarel_bean);
    }
}
