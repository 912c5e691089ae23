/*
 * Connects a fragment to a DataLoader that fetches and parses server responses of type
 * ProtocolJson. The loader is created in onCreate with this fragment as both load callback and
 * parser, and started in onActivityCreated. It is asked to refreshIfNeeded on resume and when a
 * ViewPager makes the page visible. While loading with no data, the view from getEmptyView is
 * shown; on failure, showErrorView inflates an error layout from a ViewStub, whose reload and
 * settings buttons are handled in handleClick. Network results with error code 600 log the user
 * out and open LoginFragment.
 */
package com.norridor.android.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;

import net.melvono.common.loader.DataLoader;
import net.melvono.common.loader.ProtocolParser;
import net.melvono.common.data.ResponseData;
import net.melvono.common.util.ViewUtils;

/**
 * 有远程加载能力的fragment，继承{@link TrackedFragment}
 *
 */
public abstract class LoadableFragment<ProtocolJson extends ResponseData>
        extends TrackedFragment implements DataLoader.LoadCallback<ProtocolJson>, ProtocolParser<ProtocolJson> {

    /**
     * Created in onCreate and destroyed in onDestroy; most methods here use it without a null
     * check, so they expect onCreate to have run.
     */
    protected DataLoader<ProtocolJson> loader;

    /**
     * contentView holds the empty view from getEmptyView; errorView and its two buttons exist only
     * after showErrorView has inflated the stub.
     */
    protected View contentView, settingButton, reloadButton, errorView;

    protected abstract int getLayoutId();

    /**
     * The view shown while the first load runs with no data yet (kept as contentView).
     */
    public abstract View getEmptyView(LayoutInflater inflater, View root);

    /**
     * Called when the page is shown or hidden while its view exists: fromPager is true when a
     * ViewPager selected or left it (setUserVisibleHint), false for show/hide (onHiddenChanged).
     */
    protected void onVisibilityChanged(boolean visible, boolean fromPager) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getView() != null) {
            onVisibilityChanged(!hidden, false);
        }
    }

    @Override
    public void onLoadComplete(boolean fromCache, boolean refresh) {

    }

    @Override
    public void onLoadResult(boolean fromNetwork, boolean isSuccess, boolean isRefresh, int errorCode,
                  ProtocolJson object) {
        if (errorCode == 0) {
            // With error code 0, a successful refresh calls setNeedRefresh(true) on the loader;
            // other results leave that flag unchanged.
            if (isRefresh && isSuccess) {
                loader.setNeedRefresh(true);
            }
        }

        // 600：未登录，注销并跳转到登录页
        if (isAdded() && fromNetwork && errorCode == 600) {
            // Only network results received while attached reach this, so a cached response
            // carrying 600 does not log the user out.
            showToast(ErrorMessages.errorMessage(errorCode, null));
            UserSession.getInstance().logout(getActivity());
            MainActivity.startFragment(getActivity(), LoginFragment.class, null);
        }
    }

    protected void onLoadingStateChanged(boolean loading) {
    }

    @Override
    protected boolean handleClick(View view) {
        boolean result = true;
        try {
            // Clicks are matched by identity against the error layout's buttons. When the action
            // throws, or the view is neither button, the base handler gets the click.
            if (view.equals(reloadButton)) {
                loader.reload();
                return result;
            }
            if (view.equals(settingButton)) {
                openSettings();
                return result;
            }
        } catch (Exception ignore) {
        }
        result = super.handleClick(view);
        return result;
    }

    public ProtocolJson parseProtocol(String response, Class<ProtocolJson> cls) {
        return (ProtocolJson) ApiUrls.fromJson(response, cls);
    }

    @Override
    public void onLoadingChanged(boolean isLoading, boolean fromCache) {
        boolean hasData = hasData();
        // Example: with no data yet and a load running, the empty view is VISIBLE; once hasData()
        // is true, reloads keep the content and the empty view stays hidden. Every loading change
        // also hides the error view.
        ViewUtils.setVisibility(contentView, !hasData && isLoading ? View.VISIBLE : View.GONE);
        onLoadingStateChanged(!hasData && isLoading);
        if (errorView != null) {
            ViewUtils.setVisibility(errorView, View.GONE);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object parseJson(String json, Class cls) {
        // Entry point for the loader's ProtocolParser; it passes the raw class straight through to
        // parseProtocol.
        return parseProtocol(json, cls);
    }

    @Override
    public boolean hasData() {
        // Defaults to false, so subclasses that do not override it show the empty view on every
        // load.
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshIfNeeded is asked before start(), once the activity exists.
        loader.refreshIfNeeded();
        loader.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because onCreate follows onAttach; shouldCache() is read
        // once, when the loader is built.
        loader = new DataLoader<>(getActivity(), this, this, shouldCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; RefreshDataFragment and ScrollListFragment cast this root to
        // ViewGroup, so their layouts need a ViewGroup root.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that showErrorView inflates the stub again for the next view hierarchy.
        this.errorView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loader.refreshIfNeeded();
    }

    @Override
    public void showErrorView() {
        try {
            // The stub is inflated only on the first call for a view; later calls just make the
            // existing error view visible.
            if (getView() != null && errorView == null) {
                View errorContainer = getView().findViewById(R.id.norridor_error_viewstub);
                if (errorContainer != null) {
                    ViewStub errorStub = (ViewStub) errorContainer;
                    errorStub.setLayoutResource(getErrorLayoutId());
                    errorView = errorStub.inflate();
                    // The settings button is searched in the whole fragment view, and the reload
                    // button only inside the inflated error layout.
                    settingButton = getView().findViewById(R.id.norridor_toSetting);
                    reloadButton = errorView.findViewById(R.id.norridor_reload);
                    if (reloadButton != null) {
                        reloadButton.setOnClickListener(this);
                    }
                    if (settingButton != null) {
                        settingButton.setOnClickListener(this);
                    }
                    onErrorViewInflated();
                }
            }

            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }

            // Called with true after the error view is shown, the same value onLoadingChanged
            // passes while the empty view is up.
            onLoadingStateChanged(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflater argument is null; the getEmptyView implementations here only search the
        // root.
        contentView = getEmptyView(null, view);
    }

    public boolean shouldCache() {
        return true;
    }

    protected int getErrorLayoutId() {
        return R.layout.norridor_err_404;
    }

    protected void onErrorViewInflated() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreate, while loader is still null, hence the check.
        if (loader != null && isVisibleToUser) {
            loader.refreshIfNeeded();
        }
        if (getView() != null) {
            onVisibilityChanged(isVisibleToUser, true);
        }
    }
}
