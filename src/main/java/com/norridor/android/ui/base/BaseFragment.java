/*
 * Base fragment that binds to its host activity and offers guarded helpers for resources,
 * navigation, the toolbar and toasts. onAttach captures the host as a FragmentCallback and/or a
 * MainActivity and caches its Resources. The navigation helpers (addFragment, showFragment,
 * removeFragment, selectTab, navigateBack) forward to that callback, and do nothing or return
 * false when the host does not implement it. onViewCreated looks up the toolbar, routes its back
 * button through onClick to handleClick, and then calls onToolbarReady; setTitle relies on that
 * lookup. Every lifecycle override calls super first and, when traceLifecycle is set, logs the
 * fragment unless it is an ItemFragment.
 */
package com.norridor.android.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.FragmentCallback;
import com.norridor.android.report.Logger;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.ItemFragment;
import com.norridor.android.util.ToastUtils;

/**
 * fragment基类
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared by all instances; when true, each lifecycle override logs this fragment through
     * Logger, except for ItemFragment instances.
     */
    protected static boolean traceLifecycle = false;

    /**
     * Set in onAttach only when the host is a MainActivity, otherwise null; BaseFragment.onDetach
     * leaves it alone, and TrackedFragment.onDetach clears it.
     */
    protected MainActivity mainActivity;
    /**
     * Taken from getContext() in onAttach; the safe resource getters check it together with
     * isAdded().
     */
    protected Resources resources;
    /**
     * The host activity when it implements FragmentCallback; cleared in onDetach, so the
     * navigation helpers do nothing after detach.
     */
    protected FragmentCallback callback;
    /**
     * Found by R.id.toolbar in onViewCreated; stays null when the layout has none, in which case
     * setTitle does nothing.
     */
    protected Toolbar toolbar;

    /**
     * 计算文字长度 中文为两个字符
     *
     * @param string text
     * @return int
     */
    protected static int getTextWidth(String string) {
        // Weighted length: each character in U+4E00–U+9FA5 counts 2 and anything else counts 1, so
        // "ab中" gives 1 + 1 + 2 = 4. Empty input gives 0; null input throws NullPointerException
        // at string.length().
        int length = 0;
        for (int i = 0; i < string.length(); i++) {
            String word = string.substring(i, i + 1);
            if (word.matches("[\u4E00-\u9FA5]")) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    protected void showFormattedToast(int textId, Object... args) {
        // Formats the string resource with args through the activity; does nothing while detached.
        if (getActivity() != null) {
            showToast(getActivity().getString(textId, args));
        }
    }

    public void addFragment(Fragment fragment) {
        if (callback != null) {
            callback.addFragment(fragment);
        }
    }

    /**
     * 添加回退栈监听器
     *
     * @param listener 回退栈监听器
     */
    public void addBackStackListener(android.support.v4.app.FragmentManager.OnBackStackChangedListener listener) {
        // The listener is registered with the host's support FragmentManager rather than this
        // fragment, and nothing here removes it; the call is skipped when the host is not a
        // MainActivity.
        if (mainActivity != null) {
            mainActivity.getSupportFragmentManager().addOnBackStackChangedListener(listener);
        }
    }

    /**
     * Hook called from onViewCreated only when a toolbar was found, after its back button has been
     * wired.
     */
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
    }

    /**
     * Returns true when the click was handled; this base version handles only the toolbar back
     * button. Subclasses override it and fall back to super, as LoadableFragment does for its
     * reload and settings buttons.
     */
    protected boolean handleClick(View view) {
        boolean result = true;
        switch (view.getId()) {
            case R.id.iv_bar_back:
                navigateBack();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    protected void showToast(String message) {
        ToastUtils.show(message);
    }

    /**
     * 取得格式化字符串
     *
     * @param id      资源id
     * @param objects 用于替换占位符的参数
     * @return String
     * @throws android.content.res.Resources.NotFoundException
     */
    public String getFormattedString(@StringRes int id, Object... objects) throws Resources.NotFoundException {
        // Uses Fragment.getString, then formats with the configuration's locale, so numbers follow
        // the device setting. Returns null when detached, when resources is not yet set, or on any
        // exception, such as a mismatch between the format and the arguments.
        try {
            if (isAdded() && resources != null) {
                String format = getString(id);
                return String.format(resources.getConfiguration().locale, format, objects);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 显示指定fragment
     *
     * @param target Fragment
     */
    public void showFragment(Fragment target) {
        if (callback != null) {
            callback.showFragment(target);
        }
    }

    public void removeFragment(Fragment target) {
        if (callback != null) {
            callback.removeFragment(target);
        }
    }

    public void handleBackVisibility(boolean isVisible) {
        // Only a false value acts, popping the back stack through navigateBack; true is ignored.
        if (!isVisible) {
            navigateBack();
        }
    }

    protected void setTitle(int stringId) {
        // No effect before onViewCreated or when the layout has no toolbar; the view with id
        // tv_bar_title must be a TextView.
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.tv_bar_title)).setText(stringId);
        }
    }

    public void selectTab(int index) {
        if (callback != null) {
            callback.selectTab(index);
        }
    }

    protected void switchMainTab(int index) {
        // Goes straight to MainActivity.switchTab, unlike selectTab, which goes through the
        // FragmentCallback.
        if (mainActivity != null) {
            mainActivity.switchTab(index);
        }
    }

    /**
     * 设置窗口的软键盘模式（WindowManager.LayoutParams.SOFT_INPUT_*）
     */
    protected void setSoftInputMode(int mode) {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(mode);
        }
    }

    /**
     * 取得颜色值
     *
     * @param id 资源id
     * @return 颜色值
     */
    public int getColorValue(@ColorRes int id) {
        try {
            // Returns 0 when detached or when the lookup fails; 0 is also the int of fully
            // transparent black, so callers cannot tell a missing color from that one.
            if (isAdded() && resources != null) {
                return resources.getColor(id);
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    protected void setTitle(String text) {
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.tv_bar_title)).setText(text);
        }
    }

    /**
     * 取得指定文字字符串
     *
     * @param id 资源id
     * @return 资源字符串
     */
    public String getStringSafe(@StringRes int id) {
        try {
            // Same guard as the other getters: null when detached, when resources is unset, or
            // when the lookup throws, for instance Resources.NotFoundException.
            if (isAdded() && resources != null) {
                return resources.getString(id);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 取得指定文字字符串数组
     *
     * @param id int
     * @return String[]
     */
    public String[] getStringArraySafe(@ArrayRes int id) {
        try {
            // Null under the same conditions as getStringSafe, so callers must check before
            // iterating.
            if (isAdded() && resources != null) {
                return resources.getStringArray(id);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public Drawable getDrawableSafe(@DrawableRes int id) {
        try {
            if (isAdded() && resources != null) {
                // Null when detached or missing; ListDataFragment passes this result straight to
                // setIndeterminateDrawable.
                return resources.getDrawable(id);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public ColorStateList getColorStateListSafe(@ColorRes int id) {
        try {
            if (isAdded() && resources != null) {
                return resources.getColorStateList(id);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    protected void openSettings() {
        getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    public float getDimensionSafe(@DimenRes int id) {
        try {
            if (isAdded() && resources != null) {
                // Returns 0f when unavailable, which cannot be told apart from a real zero
                // dimension.
                return resources.getDimension(id);
            }
        } catch (Exception e) {
            return 0f;
        }
        return 0f;
    }

    public boolean navigateBack() {
        // False both when no FragmentCallback is attached and when popBackStack reports nothing to
        // pop.
        return callback != null && callback.popBackStack();
    }

    public int getBackStackCount() {
        // 0 when the host is not a MainActivity.
        return mainActivity != null ? mainActivity.getSupportFragmentManager().getBackStackEntryCount() : 0;
    }

    public int getDimensionOffsetSafe(@DimenRes int id) {
        try {
            if (isAdded() && resources != null) {
                // Dimension converted to whole pixels as an offset; 0 when unavailable.
                return resources.getDimensionPixelOffset(id);
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }

        // The two checks are independent: a host may be both, one or neither, and each field is
        // set only for a matching type.
        if (activity instanceof FragmentCallback) {
            this.callback = (FragmentCallback) activity;
        }

        if (activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        }

        // Cached for the safe getters; getContext() here is the host that was just attached.
        this.resources = getContext().getResources();
    }

    @Override
    public final void onClick(View view) {
        try {
            handleClick(view);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
        // The base Fragment.onCreateView returns null; LoadableFragment overrides this to inflate
        // its layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
        // Only callback is cleared here; mainActivity and resources keep their references.
        this.callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }

        // Runs for every subclass layout; layouts without R.id.toolbar leave toolbar null and skip
        // the rest.
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            View backView = toolbar.findViewById(R.id.iv_bar_back);
            if (backView != null) {
                // Back clicks reach onClick, then handleClick, which calls navigateBack.
                backView.setOnClickListener(this);
            }
            onToolbarReady(toolbar);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (traceLifecycle && !(this instanceof ItemFragment)) {
            Logger.log(this);
        }
    }

}
