/*
 * Shows the user's coupons in three tabs: all, used and expired. loadCoupons sends the session's
 * user id and session id to the coupon list endpoint, with this fragment as the listener.
 * onSuccess then creates or refreshes one CouponListFragment per tab, sets the tab titles with
 * counts and tells the pager to redraw. onError and bad responses go to showError, which inflates
 * an error page with reload and settings buttons the first time it is needed. A successful
 * exchange in the toolbar dialog reloads the list, so the counts follow the new coupon.
 */
package com.norridor.android.ui.messageboard;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.CouponLists;
import com.norridor.android.entity.data.DataCouponList;
import com.norridor.android.entity.data.ListItemCoupon;
import com.norridor.android.entity.json.CouponExchangeJson;
import com.norridor.android.entity.json.JsonCouponList;
import com.norridor.android.request.BaseApiRequest;
import com.norridor.android.request.callback.ResponseListener;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.base.IndicatorTabFragment;
import com.norridor.android.ui.browser.BrowserCommonFragment;
import com.norridor.android.ui.dialog.CouponExchangeDialog;
import com.norridor.android.ui.fragment2.CouponListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coupon list with three tabs (all, used, expired) filled from one request. The tab pages are
 * built when the response arrives, not in addFragments.
 */
public class CouponFragment extends IndicatorTabFragment implements
        ResponseListener<JsonCouponList> {

    /**
     * These three page fragments are created on the first successful response and kept afterwards.
     * Later loads hand them new lists through updateCoupons instead of building new pages.
     */
    private CouponListFragment allCouponAdapter;
    private CouponListFragment usedCouponAdapter;
    private CouponListFragment expiredCouponAdapter;

    /**
     * emptyView is shown while a request is in flight, and both callbacks hide it again. errorView
     * stays null until showError first inflates errorViewStub.
     */
    private View emptyView;
    private ViewStub errorViewStub;
    private View errorView;

    private CheckedTextView allTab;
    private CheckedTextView usedTab;
    private CheckedTextView expiredTab;

    /**
     * Rule page URL taken from the last successful response. It stays null until the first
     * onSuccess, so the use-rules link only has a URL after a load has worked.
     */
    private String ruleUrl;

    public static CouponFragment newInstance() {
        CouponFragment f = new CouponFragment();
        return f;
    }

    /**
     * Reads both values from the UserSession singleton on every call, so a reload after the login
     * state changes sends the current session.
     */
    private Map<String, String> buildCouponParams() {
        Map<String, String> params = new HashMap<>();
        int userId = UserSession.getInstance().getUserId();
        String sessionId = UserSession.getInstance().getSessionId();
        params.put("userId", String.valueOf(userId));
        params.put("sessionId", sessionId);
        return params;
    }

    /**
     * Each call sends a new request. The same fragment gets the callback for every request, and
     * nothing here cancels an older one.
     */
    private void loadCoupons() {
        new BaseApiRequest<>(getClass().getSimpleName(),
                getActivity(), JsonCouponList.class,
                "https://api.service.example/coupon/nativeCouponList/", buildCouponParams(),
                this).execute();

        // The null checks let this run before the views exist. Hiding errorView makes a reload
        // from the error page clear that page while the new request runs.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getIndicatorId() {
        return R.id.pi_coupon;
    }

    /**
     * The stub is inflated only once. Later calls just show the existing view again, so the reload
     * and settings listeners are attached a single time, and their clicks reach handleClick
     * through this fragment.
     */
    public void showError(int errorCode, String errorMsg) {
        if (errorViewStub != null && errorView == null) {
            errorView = errorViewStub.inflate();
            View errorSettings = errorView.findViewById(R.id.norridor_toSetting);
            View errorReload = errorView.findViewById(R.id.norridor_reload);
            errorReload.setOnClickListener(this);
            errorSettings.setOnClickListener(this);
        }
        errorView.setVisibility(View.VISIBLE);
        showToast(ErrorMessages.errorMessage(errorCode, errorMsg));
    }

    @Override
    protected void addFragments(List<Fragment> fragments) {

    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        // The toolbar action view opens the exchange dialog. Each click builds a new dialog with
        // its own listener.
        toolbar.inflateMenu(R.menu.menu_button);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_item_button);
        View v = MenuItemCompat.getActionView(item);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponExchangeDialog d = CouponExchangeDialog.newInstance();
                d.setListener(new CouponExchangeDialog.CouponExchangeListener() {
                    @Override
                    public void onValidationError(String exchangeCode) {
                        // On a validation failure the toast shows exchangeCode itself, not a fixed
                        // message.
                        Toast.makeText(getActivity(), exchangeCode, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onRequestError(String exchangeCode, int error, String errorMsg) {
                        // Uses the server message when there is one. Otherwise the numeric code is
                        // appended, e.g. error 500 with no message gives the fail text followed by
                        // ", code = 500".
                        if (errorMsg != null) {
                            Toast.makeText(getActivity(), getString(R.string.exchange_coupon_fail) + errorMsg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.exchange_coupon_fail) + ", code = " + error, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(String exchangeCode, CouponExchangeJson exchangeData) {
                        // Reloads so the new coupon shows up in the lists and in the tab counts.
                        loadCoupons();
                        Toast.makeText(getActivity(), getString(R.string.exchange_coupon_success), Toast.LENGTH_LONG).show();
                    }
                });
                d.show(getFragmentManager(), "coupon_exchange");
            }
        });

        TextView tvMenuText = (TextView) v.findViewById(R.id.tv_menu_text);
        tvMenuText.setText(R.string.coupon_exchange);

    }

    @Override
    protected boolean handleClick(View v) {
        boolean isHandled = true;
        switch (v.getId()) {
            // tv_use_rules gets its listener in onViewCreated. norridor_reload and
            // norridor_toSetting get theirs when showError inflates the error page. Any other id
            // goes to the base class.
            case R.id.tv_use_rules:
                showFragment(BrowserCommonFragment.newInstance(getString(R.string.use_rule), ruleUrl));
                break;
            case R.id.norridor_reload:
                loadCoupons();
                break;
            case R.id.norridor_toSetting:
                openSettings();
                break;
            default:
                isHandled = super.handleClick(v);
                break;
        }
        return isHandled;
    }

    @Override
    public void onError(String id, int errorCode, String errorMsg) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        showError(errorCode, errorMsg);
    }

    @Override
    public void onSuccess(String id, JsonCouponList data) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // When the fragment is no longer visible, a valid response is also treated as a content
        // error, and the tabs are left unchanged.
        if (data == null || !isVisible()) {
            showError(-1, "content error");
            return;
        }

        DataCouponList couponList = data.getData();
        if (couponList == null) {
            showError(-1, "content error");
            return;
        }
        CouponLists couponLists = couponList.getCouponLists();
        ArrayList<ListItemCoupon> allCoupons = couponLists.getCouponListAll();
        ArrayList<ListItemCoupon> usedCoupons = couponLists.getCouponListUsed();
        ArrayList<ListItemCoupon> expiredCoupons = couponLists.getCouponListExpired();

        // The page list is rebuilt in the same order each time (all, used, expired) so the pages
        // line up with allTab, usedTab and expiredTab.
        fragments.clear();
        if (allCouponAdapter == null) {
            allCouponAdapter = CouponListFragment.newInstance(allCoupons);
        } else {
            allCouponAdapter.updateCoupons(allCoupons);
        }
        fragments.add(allCouponAdapter);

        if (usedCouponAdapter == null) {
            usedCouponAdapter = CouponListFragment.newInstance(usedCoupons);
        } else {
            usedCouponAdapter.updateCoupons(usedCoupons);
        }
        fragments.add(usedCouponAdapter);

        if (expiredCouponAdapter == null) {
            expiredCouponAdapter = CouponListFragment.newInstance(expiredCoupons);
        } else {
            expiredCouponAdapter.updateCoupons(expiredCoupons);
        }
        fragments.add(expiredCouponAdapter);

        // A null list counts as 0. For example, if usedCoupons is null and expiredCoupons holds 3
        // items, the tabs get 0 and 3 formatted into their strings.
        allTab.setText(getFormattedString(R.string.coupon_tab_1, allCoupons == null ? 0 : allCoupons.size()));
        usedTab.setText(getFormattedString(R.string.coupon_tab_2, usedCoupons == null ? 0 : usedCoupons.size()));
        expiredTab.setText(getFormattedString(R.string.coupon_tab_3, expiredCoupons == null ? 0 : expiredCoupons.size()));

        // Runs after the page list is rebuilt so the adapter picks up the pages just added.
        pagerAdapter.notifyDataSetChanged();
        ruleUrl = couponList.getRuleUrl();
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_coupon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wrapper_coupon;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vp_coupon;
    }

    /**
     * Opens the system settings screen; it is reached from the error page's settings button.
     */
    @Override
    protected void openSettings() {
        getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views have to be looked up before loadCoupons runs, because both loadCoupons and
        // onSuccess touch emptyView and the tab views. The stub's layout is set here, before any
        // inflate.
        emptyView = view.findViewById(R.id.norridor_emptyView);
        errorViewStub = (ViewStub) view.findViewById(R.id.vs_error_view);
        errorViewStub.setLayoutResource(R.layout.norridor_err_404);
        allTab = (CheckedTextView) view.findViewById(R.id.tv_navigation_tab_1);
        usedTab = (CheckedTextView) view.findViewById(R.id.tv_navigation_tab_2);
        expiredTab = (CheckedTextView) view.findViewById(R.id.tv_navigation_tab_3);
        ((TextView) view.findViewById(R.id.tv_use_rules)).setOnClickListener(this);
        setTitle(R.string.text_coupon);
        // The first load starts once the view exists. Later loads come from the reload button and
        // from a successful exchange.
        loadCoupons();
    }
}
