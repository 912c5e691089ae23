/*
 * Shows the signed-in user's account screen and sends each row tap to a follow-up screen.
 * onViewCreated looks up the views and makes this fragment their click listener, then
 * refreshUserInfo fills them from the session's AccountInfo and UserInfoData. The fragment also
 * listens to UserSession from onCreate to onDestroy, so account changes made elsewhere re-run
 * refreshUserInfo; when no view exists yet, the pendingRefresh flag defers that work to onStart.
 * handleClick picks the target screen from the current account state, such as bind versus rebind
 * for the mobile number, and reports each tap through showMessageWithCode or reportPageEvent.
 */
package com.norridor.android.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.entity.data.UserInfoData;
import com.norridor.android.entity.primitive.ListItem_Follow_Community;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.account.bean.BeanIndexFragment;
import com.norridor.android.ui.info.modify.AboutFragment;
import com.norridor.android.ui.info.modify.ResetPasswordLoginFragment;
import com.norridor.android.ui.rebindmobile.BindMobileGetCodeFragment;
import com.norridor.android.ui.rebindmobile.RebindOldMobileFragment;
import com.norridor.android.ui.setpassword.pay.ResetPayPasswordFragment;
import com.norridor.android.ui.setpassword.pay.SetPasswordPayMobileFragment;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.messageboard.CouponFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;
import com.norridor.android.util.StringMasker;

import java.util.ArrayList;
import java.util.List;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.jallarel.quavavel.android.config.ServerUrls;
import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.params.QuavavelParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 账号信息界面
 */
public class AccountCenterFragment extends TrackedFragment implements UserSession.AccountListener {

    /**
     * Filled in onCreate from the "list" argument that newInstance stores; it stays null when the
     * fragment is created without arguments.
     */
    private ArrayList<ListItem_Follow_Community> followList;

    private TextView bindMobileRightText, nickText, usernameText, payPasswordText, bindMobileLeftText,
            balanceText, couponText;

    private ImageView portraitView, bindMobileRecommendIcon, infoFrameView;

    private View bindNorridorLayout, resetPwdLoginLayout;

    /**
     * Set when refreshUserInfo is asked to run but cannot touch views yet; onStart checks it and
     * retries.
     */
    private boolean pendingRefresh = false;

    /**
     * The list goes into the arguments Bundle under "list", so it survives fragment re-creation
     * and is read back in onCreate.
     */
    public static AccountCenterFragment newInstance(ArrayList<ListItem_Follow_Community> followList) {
        AccountCenterFragment f = new AccountCenterFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", followList);
        f.setArguments(args);
        return f;
    }

    /**
     * Any error thrown by the session logout is swallowed, so the logout click always goes on to
     * switch tab and return to the main screen.
     */
    private void logout() {
        try {
            UserSession.getInstance().logout(getActivity());
        } catch (Throwable e) {
        }
    }

    /**
     * Returns early until onViewCreated has assigned all three views, so a call made before the
     * layout exists does nothing.
     */
    private void updateNorridorBinding(int source, boolean norridorBinded, String norridorUsername) {
        if (bindNorridorLayout == null || resetPwdLoginLayout == null || usernameText == null)
            return;

        // The bind-norridor entry replaces the reset-login-password entry only when the source is 1
        // and no norridor account is bound. Any other source shows the norridor username.
        if (isNorridorBound(source) && !norridorBinded) {
            bindNorridorLayout.setVisibility(View.VISIBLE);
            resetPwdLoginLayout.setVisibility(View.GONE);
            usernameText.setText(getStringSafe(R.string.please_bindoplay));
            usernameText.setTextColor(getColorValue(R.color.common_grey_light));
        } else {
            bindNorridorLayout.setVisibility(View.GONE);
            resetPwdLoginLayout.setVisibility(View.VISIBLE);
            usernameText.setText(getFormattedString(R.string.oplayaccount, norridorUsername));
            usernameText.setTextColor(getColorValue(R.color.common_blue_light));
        }
    }

    /**
     * A pay password that already exists gets the reset label and a missing one gets the set
     * label, matching the branch handleClick takes for the same row.
     */
    private void updatePayPasswordLabel(boolean paypdBinded) {
        if (payPasswordText != null) {
            if (paypdBinded) {
                payPasswordText.setText(R.string.reset_password_pay);
            } else {
                payPasswordText.setText(R.string.set_password_pay);
            }
        }
    }

    private boolean isNorridorBound(int source) {
        return source == 1;
    }

    /**
     * Sets the flag first. If the fragment is not attached or has no view yet, onStart sees
     * pendingRefresh and repeats the call; otherwise the flag is cleared and views are filled now.
     */
    private void refreshUserInfo() {
        pendingRefresh = true;
        if (!isAdded() || getView() == null)
            return;

        pendingRefresh = false;
        UserSession userSession = UserSession.getInstance();
        AccountInfo node = userSession.getAccountInfo();
        // With no AccountInfo the account views keep their current contents, but the coupon count
        // below is still updated from the separate UserInfoData.
        if (node != null) {
            updateMobileBinding(node.getMobile());

            // The account type comes from the session rather than from AccountInfo, and together
            // with norridorBinded it decides which of the two login rows is visible.
            int source = (userSession.getAccountType());
            boolean norridorBinded = node.isNorridorBound();
            String norridorUsername = node.getUsername();
            boolean paypdBinded = node.isPayPasswordSet();

            updateNorridorBinding(source, norridorBinded, norridorUsername);
            updatePayPasswordLabel(paypdBinded);
            nickText.setText(node.getNick());
            // Glide.with(this) ties the load to this fragment's lifecycle, and
            // DiskCacheStrategy.SOURCE keeps the downloaded original on disk for later refreshes.
            Glide.with(this).load(node.getAvatarUrl()).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(portraitView);
            node.getLevel();
            node.getExperience();
            String infoFrame = node.getAvatarFrameUrl();
            // A null or empty frame URL skips the load, leaving infoFrameView with whatever it
            // showed before.
            if (!TextUtils.isEmpty(infoFrame)) {
                Glide.with(this).load(infoFrame).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(infoFrameView);
            }

            balanceText.setText(String.valueOf(node.getBalance()));
        }
        UserInfoData userInfoData = UserSession.getInstance().getUserInfo();
        if (userInfoData != null) {
            couponText.setText(String.valueOf(userInfoData.getAvailableCouponCount()));
        }
    }

    /**
     * A null or empty number shows the bind prompt and the recommend badge. A bound number shows
     * the StringMasker form on the right and hides the badge. The right-hand text is written only
     * in the bound branch.
     */
    private void updateMobileBinding(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            bindMobileLeftText.setText(R.string.modify_mobile);
            bindMobileLeftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_accountcenter_bindphone,
                    0, 0, 0);
            bindMobileRecommendIcon.setVisibility(View.VISIBLE);
        } else {
            bindMobileLeftText.setText(R.string.modify_mobile_binded);
            bindMobileLeftText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_accountcenter_phone_binded, 0, 0, 0);
            bindMobileRightText.setText(StringMasker.maskString(mobile));
            bindMobileRecommendIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the pay-password row is opened without a bound mobile. The positive button opens
     * the mobile-binding screen and the negative handler does nothing. The dialog is attached to
     * the child fragment manager under the tag "select".
     */
    private void showBindMobileDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                getStringSafe(R.string.dialog_confirm_title),
                getStringSafe(R.string.bind_mobile_first),
                getStringSafe(R.string.dialog_confirm_cancel),
                getStringSafe(R.string.bind_directly));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onPositiveClick() {
                showFragment(BindMobileGetCodeFragment.newInstance());
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show(getChildFragmentManager(), "select");
    }

    /**
     * UserSession calls this on the listener added in onCreate. The payload is ignored:
     * refreshUserInfo re-reads everything from the session and may defer to onStart.
     */
    @Override
    public void onUserInfoChanged(UserInfoData userInfo) {
        refreshUserInfo();
    }

    @Override
    protected boolean handleClick(View view) {
        // Cases that return true consume the click. The balance, coupon and order-history cases
        // break instead, so after opening their screen the click is also handed to
        // super.handleClick.
        switch (view.getId()) {
            case R.id.layout_accountcenter_personinfo:
                showFragment(AboutFragment.newInstance());
                showMessageWithCode("040501", R.string.label_account_center_person_info);
                return true;

            case R.id.ll_accountcenter_balance:
                showFragment(BeanIndexFragment.newInstance());
                showMessageWithCode("040502", R.string.label_mine_has_login_ouwanbeans);
                break;

            case R.id.ll_accountcenter_coupon:
                showFragment(CouponFragment.newInstance());
                showMessageWithCode("040503", R.string.label_mine_has_login_coupon);
                break;

            case R.id.layout_accountcenter_order_history:
                showFragment(OrderHistoryFragment.newInstance());
                showMessageWithCode("040504", R.string.label_account_center_order_history);
                break;

            case R.id.layout_accountcenter_bindoplay:
                showFragment(BindNorridorAccountFragment.newInstance());
                reportPageEvent(R.string.label_account_center_bind_norridor);
                return true;

            case R.id.layout_accountcenter_bindmobile:
                // A missing AccountInfo opens nothing but still consumes the click. An empty
                // number leads to first-time binding and an existing one to the rebind screen, and
                // both report under the same code with different labels.
                AccountInfo node = UserSession.getInstance().getAccountInfo();
                if (node != null) {
                    if (TextUtils.isEmpty(node.getMobile())) {
                        showFragment(BindMobileGetCodeFragment.newInstance());
                        showMessageWithCode("040505", R.string.label_account_center_bind_mobile);
                    } else {
                        showFragment(RebindOldMobileFragment.newInstance());
                        showMessageWithCode("040505", R.string.label_account_center_rebind_mobile);
                    }
                }
                return true;

            case R.id.layout_accountcenter_resetpwd_login:
                showFragment(ResetPasswordLoginFragment.newInstance());
                showMessageWithCode("040506", R.string.label_account_center_reset_password_login);
                return true;

            case R.id.layout_accountcenter_resetpwd_pay:
                // node was declared in the bind-mobile case; Java switch scope lets this case
                // reuse the variable, but it must assign it afresh here. A mobile number is
                // required before any pay-password screen. With one, an existing pay password
                // leads to reset and a missing one to first-time setup; without one,
                // showBindMobileDialog asks the user to bind first.
                node = UserSession.getInstance().getAccountInfo();
                if (node != null) {
                    boolean paypdBinded = node.isPayPasswordSet();
                    boolean mobileBinded = !TextUtils.isEmpty(node.getMobile());
                    if (mobileBinded) {
                        if (paypdBinded) {
                            showFragment(ResetPayPasswordFragment.newInstance());
                            showMessageWithCode("040507"
                                    , R.string.label_account_center_reset_password_pay);
                        } else {
                            showFragment(SetPasswordPayMobileFragment.newInstance());
                            showMessageWithCode("040507"
                                    , R.string.label_account_center_set_password_pay);
                        }
                    } else {
                        // 未绑定手机
                        showBindMobileDialog();
                    }
                }
                return true;

            case R.id.layout_accountcenter_realname_register:
                try {
                    // The parameter list is built for the request URL, gets the from and dest
                    // entries appended, and is posted with the certification page. Any failure is
                    // only logged, and the tap is still reported below.
                    List<NameValuePair> params = QuavavelParams.buildParams(
                            getContext(), ServerUrls.getRequestUrl(getContext()));
                    params.add(new BasicNameValuePair("from", "app_client"));
                    params.add(new BasicNameValuePair("dest", "certification"));
                    QuavavelBrowser.postUrl(getContext(),
                            getStringSafe(R.string.text_realname_register_title),
                            ServerUrls.getCertificationUrl(getContext()), params, 5, null, null, 0);
                } catch (Throwable t) {
                    Logger.e(t);
                }
                showMessageWithCode("040508",
                        R.string.label_account_center_realname_register);
                return true;

            case R.id.tv_accountcenter_logout:
                // The session is ended first, then tab 2 is selected and returnToMain takes the
                // user back. The tap is reported last.
                logout();
                selectTab(2);
                MainActivity.returnToMain(getActivity());
                showMessageWithCode("040509", R.string.label_account_center_logout);
                return true;
        }
        return super.handleClick(view);
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_account_center);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate and the session listener is added after it.
        // Because the listener lives until onDestroy, callbacks can arrive while no view exists,
        // which is why refreshUserInfo checks for one.
        Bundle args = getArguments();
        if (args != null) {
            followList = args.getParcelableArrayList("list");
        }
        super.onCreate(savedInstanceState);
        UserSession.getInstance().addAccountListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_accountcenter, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener so UserSession stops calling refreshUserInfo on a destroyed
        // fragment.
        UserSession.getInstance().removeAccountListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays a refresh that was requested while the view was missing.
        if (pendingRefresh)
            refreshUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 用户信息
        nickText = (TextView) view.findViewById(R.id.tv_accountcenter_usernick);
        usernameText = (TextView) view.findViewById(R.id.tv_accountcenter_username);
        balanceText = (TextView) view.findViewById(R.id.tv_accountcenter_balance);
        couponText = (TextView) view.findViewById(R.id.tv_accountcenter_coupon);
        View balanceLayout = view.findViewById(R.id.ll_accountcenter_balance);
        // Every clickable row uses this fragment as its listener, and handleClick dispatches on
        // the view id.
        balanceLayout.setOnClickListener(this);
        View couponLayout = view.findViewById(R.id.ll_accountcenter_coupon);
        couponLayout.setOnClickListener(this);
        portraitView = (ImageView) view.findViewById(R.id.iv_accountcenter_portrait);

        // 修改个人资料
        View personInfoView = view.findViewById(R.id.layout_accountcenter_personinfo);
        personInfoView.setOnClickListener(this);

        //修改绑定手机
        bindNorridorLayout = view.findViewById(R.id.layout_accountcenter_bindoplay);
        bindNorridorLayout.setOnClickListener(this);
        view.findViewById(R.id.layout_accountcenter_bindmobile).setOnClickListener(this);
        view.findViewById(R.id.layout_accountcenter_realname_register).setOnClickListener(this);
        bindMobileRightText = (TextView) view.findViewById(R.id.tv_accountcenter_bindmobile_right);
        bindMobileLeftText = (TextView) view.findViewById(R.id.tv_accountcenter_bindmobile_left);

        // 重置密码 & 登录
        resetPwdLoginLayout = view.findViewById(R.id.layout_accountcenter_resetpwd_login);
        resetPwdLoginLayout.setOnClickListener(this);
        bindMobileRecommendIcon = (ImageView) view.findViewById(R.id.iv_accountcenter_bindmobile_recommed);

        //信息框
        infoFrameView = (ImageView) view.findViewById(R.id.iv_info_frame);

        // 退出登录
        View logoutView = view.findViewById(R.id.tv_accountcenter_logout);
        logoutView.setOnClickListener(this);

        view.findViewById(R.id.layout_accountcenter_resetpwd_pay).setOnClickListener(this);

        view.findViewById(R.id.layout_accountcenter_order_history).setOnClickListener(this);

        payPasswordText = (TextView) view.findViewById(R.id.tv_accountcenter_resetpwd_pay);

        setTitle(R.string.account_center);

        // Called last, after every view field is assigned, because refreshUserInfo writes to those
        // fields without null checks.
        refreshUserInfo();
    }
}
