/*
 * Hosts an essay search for one app inside a scrollable layout with a header above it. onCreate
 * reads the app detail, keyword and label id from the arguments. When an app is present, it builds
 * an EssaySearchFragment child and a sort-order adapter. onViewCreated puts the child into the
 * container. The child reports back through onCountChanged, which stores the title, fills and
 * shows the result line, and recomputes the scroll range from that line's measured height. The
 * header's sort-order popup passes a newly chosen ordering to the child through setOrderBy, and
 * onResult asks the child to reload.
 */
package com.norridor.android.ui.fragment2;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.adapter.SortOrderAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.EssayCountListener;
import com.norridor.android.entity.data.AppDetailData;
import com.norridor.android.entity.deserializer.primitive.DetailItem_App;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.a.callback.ResultCallback;

import net.melvono.common.util.ViewUtils;
import net.youmi.android.libs.common.debug.ErrorLogger;

import ru.noties.scrollable.ScrollableLayout;

public class AppEssaySearchFragment extends TrackedFragment implements EssayCountListener, ResultCallback,
        ru.noties.scrollable.OnScrollChangedListener, ru.noties.scrollable.OnStateChangeListener {

    // 应用信息
    private DetailItem_App app;
    /**
     * Kept so onResult can check that the detail still carries an app before refreshing.
     */
    private AppDetailData appDetail;

    /**
     * Stays null when the arguments held no app; selectGameTab checks for this.
     */
    private SortOrderAdapter gameTabAdapter;
    /**
     * Only label id 0 makes the fragment fill in the result line; any other id leaves it hidden.
     */
    private int labelId = 0;
    private String keyword;
    /**
     * Last title reported by the child, so onStart can rebuild the result text later.
     */
    private String appTitle;

    // headerview
    private View headerView;
    private TextView gameTabText, searchResultText;
    private PopupWindow gameTabPopup;
    private View popupView;
    private ListView popupList;

    // 容器
    private ScrollableLayout scrollLayout;
    private FrameLayout container;
    /**
     * Child search fragment, created in onCreate only when an app is present.
     */
    private EssaySearchFragment searchTask;

    /**
     * The three keys written here are the ones onCreate reads back.
     */
    public static AppEssaySearchFragment newInstance(AppDetailData data, String keyword, int labelId) {
        AppEssaySearchFragment f = new AppEssaySearchFragment();
        Bundle b = new Bundle();
        b.putSerializable("app", data);
        b.putString("keyword", keyword);
        b.putInt("labelId", labelId);
        f.setArguments(b);
        return f;
    }

    /**
     * Marks the entry at index as selected and shows its label through the order_by_game_tab
     * format string; does nothing when no adapter was built.
     */
    private void selectGameTab(int index) {
        if (gameTabAdapter != null) {
            gameTabAdapter.setSelectedIndex(index);
            String text = String.format(getStringSafe(R.string.order_by_game_tab), gameTabAdapter.getItem(index));
            this.gameTabText.setText(text);
        }
    }

    /**
     * Runs from onCreateView, after onCreate, so the list gets whatever adapter onCreate built.
     */
    private void initPopup(LayoutInflater inflater) {

        popupView = inflater.inflate(R.layout.menu_game_tab, null);
        popupList = (ListView) popupView.findViewById(R.id.lv_game_tab);
        popupList.setAdapter(gameTabAdapter);

        // The last argument makes the popup focusable when it is created.
        gameTabPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        gameTabPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        gameTabPopup.setTouchable(true);
        gameTabPopup.setFocusable(true);
        // A background drawable is set alongside outside-touchable so that a touch outside the
        // popup dismisses it.
        gameTabPopup.setBackgroundDrawable(new BitmapDrawable());
        gameTabPopup.setOutsideTouchable(true);
    }

    /**
     * Registered with the scroll layout in onViewCreated but does nothing.
     */
    @Override
    public void onScrollChanged(int lastScrollY, int scrollY, int maxScrollY) {
    }

    @Override
    public void onCountChanged(String searchTitle) {
        appTitle = searchTitle;
        if (labelId == 0) {
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(searchTitle)) {
                if (isAdded()) {
                    String resultText = this.getFormattedString(R.string.hint_search_app_essay_result,
                            keyword, searchTitle);
                    searchResultText.setText(Html.fromHtml(resultText));
                }
                ViewUtils.setVisibility(searchResultText, View.VISIBLE);
                updateScrollMax();
            }
        }
    }

    /**
     * Waits for the next global layout, because the header's measured heights are not final until
     * then. The listener removes itself after one pass, so each call sets the maximum scroll once,
     * to the height of the result line.
     */
    private void updateScrollMax() {
        final ViewTreeObserver observer = headerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollLayout.setMaxScrollY(searchResultText.getMeasuredHeight());
                headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected boolean handleClick(View v) {
        boolean handled = true;

        switch (v.getId()) {
            case R.id.tv_header_detail_app_btn:
                if (this.app != null) {

                    // Passes the child fragment manager so any dialog the app item opens is
                    // attached under this fragment; the click is then logged with the app's
                    // current status.
                    this.app.handleOnClick(getChildFragmentManager());

                    EventTracker.trackAppAction(getActivity(), getPageName(),
                            this.app.getAppStatus());
                }
                break;

            case R.id.tv_gametab:

                // The same button toggles the popup: it shows it when hidden and dismisses it when
                // showing.
                if (!gameTabPopup.isShowing()) {
                    // 显示折叠的popup
                    int margin = ((int) this.getDimensionSafe(R.dimen.spacing_block)) / 2;
                    // Measuring with two zero (unspecified) specs gives the list's natural width,
                    // which becomes the popup's width.
                    popupList.measure(0, 0);
                    gameTabPopup.setWidth(this.popupList.getMeasuredWidth());
                    // Right-aligns the popup under the button, inset by the margin. With text 300
                    // wide, popup 200 and margin 8, the x offset is 92, so the popup's right edge
                    // sits at 292.
                    gameTabPopup.showAsDropDown(gameTabText, gameTabText.getMeasuredWidth()
                            - gameTabPopup.getWidth() - margin, margin);
                } else {
                    gameTabPopup.dismiss();
                }
                break;

            default:
                handled = super.handleClick(v);
                break;
        }

        return handled;
    }

    /**
     * Registered with the scroll layout but takes no action.
     */
    @Override
    public void onStateChanged(int scrollY, int maxScrollY) {
    }

    /**
     * Replaces whatever sits in the search container and reuses this fragment's tag.
     * commitAllowingStateLoss lets the commit go through even after state is saved, at the cost of
     * that change not being restored.
     */
    private void showChildFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.layout_fragment_detail_app_cooperation_essay_search, fragment, getTag());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Forwards a reload to the child; does nothing when no child was built.
     */
    public void refreshSearch() {
        if (searchTask != null) {
            searchTask.reload();
        }
    }

    @Override
    public void onResult(boolean enabled) {
        // Refresh runs only on a successful result and when an app is present; any exception is
        // logged, not thrown.
        try {
            if (this.appDetail.getApp() != null && enabled) {
                refreshSearch();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_app_essay_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, or without an app in them, neither the child nor the adapter is
        // created.
        Bundle b = getArguments();
        if (b != null) {
            this.appDetail = (AppDetailData) b.getSerializable("app");
            if (appDetail != null) {
                this.app = appDetail.getApp();
            }
            this.keyword = b.getString("keyword");
            this.labelId = b.getInt("labelId");
            if (this.appDetail != null && this.app != null) {
                searchTask = EssaySearchFragment.newInstance(this.app, this.keyword, this.labelId);
                searchTask.setCountListener(this);

                gameTabAdapter = new SortOrderAdapter(this.getActivity(), new ItemClickListener<String>() {

                    @Override
                    public void onItemClick2(String item, View v, int position) {
                        // Picking the entry that is already selected is ignored, so the child is
                        // not re-sorted for nothing.
                        if (position != gameTabAdapter.getSelectedIndex()) {

                            // The child receives the raw item string as its order key, and the
                            // header shows the adapter's label for that position.
                            searchTask.setOrderBy(item);
                            String text = String.format(getStringSafe(R.string.order_by_game_tab),
                                    gameTabAdapter.getItem(position));
                            gameTabText.setText(text);
                            if (gameTabPopup.isShowing()) {
                                gameTabPopup.dismiss();
                            }
                            // The selection is updated last, after the popup closes, so the check
                            // above compares against the previous choice.
                            gameTabAdapter.setSelectedIndex(position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The popup is built before the layout, once per view creation.
        initPopup(inflater);
        View view = inflater.inflate(R.layout.fragment_detail_app_cooperation_essay_search, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Runs after onViewCreated, so searchResultText is already bound here.
        super.onStart();
        // Reapplies the result text from the stored title; visibility is left as onCountChanged
        // set it.
        if (labelId == 0) {
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(appTitle)) {
                String resultText = this.getFormattedString(R.string.hint_search_app_essay_result, keyword, appTitle);
                searchResultText.setText(Html.fromHtml(resultText));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollLayout = (ScrollableLayout) view.findViewById(R.id.sl_fragment_essay_search);
        container = (FrameLayout) view.findViewById(R.id.layout_fragment_detail_app_cooperation_essay_search);
        headerView = view.findViewById(R.id.sl_fragment_essay_search_header);

        scrollLayout.setOnStateChangeListener(this);
        // Passes null as the draggable view.
        scrollLayout.setDraggableView(null);
        scrollLayout.setOnScrollChangedListener(this);

        gameTabText = (TextView) view.findViewById(R.id.tv_gametab);
        gameTabText.setOnClickListener(this);

        searchResultText = (TextView) view.findViewById(R.id.tv_search_result);
        // Hidden until onCountChanged supplies a title.
        searchResultText.setVisibility(View.GONE);

        // Starts on the first sort entry.
        selectGameTab(0);
        // Sets the scroll range while the result line is still hidden; onCountChanged recomputes
        // it once the line is shown.
        updateScrollMax();

        // Places the child created in onCreate into the container found above.
        showChildFragment(searchTask);
    }
}
