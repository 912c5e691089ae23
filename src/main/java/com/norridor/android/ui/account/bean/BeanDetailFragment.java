/*
 * Shows a header that names the current record type and, below it, a child list fragment for that
 * type. Tapping the header opens a full-screen popup that lists the other types. Type names come
 * from a string array loaded in onCreate, and onViewCreated selects index 0, so typeNames must be
 * set before any view work. Choosing a popup entry maps its name back to an index, swaps the child
 * fragment through selectType and dismisses the popup, whose dismissal callback turns the header
 * arrow back down. A gift button appears in the toolbar only for accounts whose gift flag is
 * non-zero.
 */
package com.norridor.android.ui.account.bean;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.adapter.PopupTextAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.fragment2.GiftBeansFragment;
import com.norridor.android.account.AccountInfo;
import com.norridor.android.account.UserSession;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 豆明细主页面
 */
public class BeanDetailFragment extends TrackedFragment
        implements
        PopupWindow.OnDismissListener,
        ItemClickListener<String> {

    private TextView headerView;                         // 标题
    /**
     * Loaded once in onCreate; positions in this array are the type indexes passed to
     * BeanDetailListFragment and used by every lookup here.
     */
    private String[] typeNames;                          // 类型名称
    private PopupWindow popupWindow;                     // 弹出窗口
    /**
     * Names of every type except the selected one; selectType refills this list in place, and
     * showPopup hands it to the popup adapter.
     */
    private List<String> popupItems;                     // 弹窗Item
    /**
     * Child list currently placed in the container; it is looked up by the type name, which serves
     * as its fragment tag.
     */
    private Fragment childFragment;

    /**
     * 创建新的 BeanDetailFragment
     */
    public static BeanDetailFragment newInstance() {
        return new BeanDetailFragment();
    }

    /**
     * 选择类型
     *
     * @param index 数据类型索引
     */
    private void selectType(int index) {
        // An out-of-range index is ignored, so the header, the popup items and the child list all
        // stay unchanged.
        if (index >= 0 && index < typeNames.length) {
            updatePopupItems(index);
            // 显示标题
            final String title = typeNames[index];
            if (headerView != null) {
                headerView.setText(title);
            }
            // 输出统计
            reportTypeStat(title);
            // 更新底部列表
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // If a fragment is found under the same tag, it is reused, so a type's list is not
            // built again on each selection.
            childFragment = fm.findFragmentByTag(title);
            if (childFragment == null) {
                childFragment = BeanDetailListFragment.newInstance(index);
            }
            transaction.replace(R.id.layout_beandetail_container, childFragment, title);
            // Each selection adds an entry to the child back stack, so a back press returns to the
            // list of the previously shown type.
            transaction.addToBackStack(null);
            // 提交处理
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 更新弹窗中可选的类型（不含当前选中项）
     */
    private void updatePopupItems(int curIndex) {
        // Created lazily on the first selection; later calls clear and refill the same list
        // object.
        if (popupItems == null) {
            popupItems = new LinkedList<String>();
        }
        popupItems.clear();
        // Only the current index is skipped: with three types and curIndex 1, the list becomes
        // entries 0 and 2.
        for (int i = 0; i < typeNames.length; i++) {
            if (i != curIndex) {
                popupItems.add(typeNames[i]);
            }
        }
    }

    /**
     * 类型索引查找
     *
     * @param typeName 类型名称
     * @return 返回类型名称对应的索引，找不到时返回0
     */
    private int indexOfType(String typeName) {
        // Linear search by exact string equality; a null or unknown name falls through to 0, which
        // selects the first type.
        if (typeName != null) {
            for (int i = 0; i < typeNames.length; i++) {
                if (typeNames[i].equals(typeName)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 显示Popup
     */
    private void showPopup() {
        // Expects popupItems to be filled already; the selectType(0) call in onViewCreated does
        // that before the header can be tapped.
        final Activity activity = getActivity();
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_jallarel_bean_detail_popup, null);
        // 新建popupWindow
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 填充数据
        final ListView popupList = (ListView) view.findViewById(R.id.lv_jallarel_bean_detail_popup);
        // The adapter reports taps back to this fragment through onItemClick2.
        popupList.setAdapter(new PopupTextAdapter(getActivity(), popupItems, this));
        // 绑定事件
        view.findViewById(R.id.v_ouwanbean_detail_blank).setOnClickListener(this);
        // The transparent background, together with outside-touchable and focusable, lets a touch
        // outside the popup or the back key dismiss it. The blank area inside the full-screen
        // layout is also wired to dismissPopup through handleClick.
        final Drawable bg = getDrawableSafe(R.color.transparent);
        popupWindow.setBackgroundDrawable(bg);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Anchored below the header; the arrow then points up until onDismiss turns it back down.
        popupWindow.showAsDropDown(headerView);
        // 添加回调
        popupWindow.setOnDismissListener(this);
        // 更改箭头
        headerView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getDrawableSafe(R.drawable.ic_arrow_up_dark), null);
    }

    /**
     * 关闭Popup
     */
    private void dismissPopup() {
        // Can be called when no popup was ever shown.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 输出当前数据类型统计情况
     *
     * @param type 选中的数据类型
     */
    private void reportTypeStat(String type) {
        // 输出当前类别统计
        EventTracker.onEvent((Context) getActivity(), getPageName(), type, (Map) null);
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        // 只有账号标记非零时才显示赠送按钮
        final AccountInfo accountInfo = UserSession.getInstance().getAccountInfo();
        // With no account info, or with a zero gift flag, the toolbar gets no extra button.
        if (accountInfo == null || accountInfo.getGiftFlag() == 0) {
            return;
        }

        toolbar.inflateMenu(R.menu.menu_button);
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_item_button);
        // The action view carries the click, which handleClick routes under layout_menu_button to
        // open the gift page.
        final View view = MenuItemCompat.getActionView(item);
        view.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_menu_text)).setText(R.string.gift_beans);
    }

    @Override
    public void onItemClick2(String item, View view, int position) {
        // 选择新项
        final int type = indexOfType(item);
        // Selection runs before dismissal, so by the time the popup closes its list has already
        // been refilled for the new type.
        selectType(type);
        // 收起Popup
        dismissPopup();
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handle = true;
        // The header, the blank popup area and the toolbar button all use this fragment as their
        // click listener; any other id goes to the base class.
        switch (v.getId()) {
            case R.id.layout_beandetail_header:
                showPopup();
                break;
            case R.id.v_ouwanbean_detail_blank:
                dismissPopup();
                break;
            case R.id.layout_menu_button:
                addFragment(GiftBeansFragment.newInstance());
                reportPageEvent(R.string.label_jallarel_bean_detail_gift_bean);
                break;
            default:
                handle = super.handleClick(v);
                break;
        }
        return handle;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_jallarel_bean_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // typeNames must be loaded here because onViewCreated immediately calls selectType, which
        // reads it.
        super.onCreate(savedInstanceState);
        // 取出数据类型列表
        typeNames = getStringArraySafe(R.array.jallarel_bean_detail_types);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ouwanbean_detail, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the popup if it is still showing when the fragment is destroyed.
        dismissPopup();
    }

    @Override
    public void onDismiss() {
        // Called whenever the popup closes, whether by an item choice, a blank-area tap or an
        // outside touch.
        headerView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getDrawableSafe(R.drawable.ic_arrow_down_dark), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = (TextView) view.findViewById(R.id.tv_ouwanbean_detail_header);
        // The default selection that follows fills the header, popupItems and the child list
        // before the user can open the popup.
        view.findViewById(R.id.layout_beandetail_header).setOnClickListener(this);
        // 默认选中
        selectType(0);
        setTitle(R.string.ouwanbean_detail);
    }
}
