/*
 * Full-screen pager over a list of image URLs, opened by an Intent to FullScreenActivity that
 * names this class and carries its arguments. onCreate copies the list and start index and builds
 * a StringStatePagerAdapter of child fragments; onViewCreated attaches it to the ViewPager, wires
 * the rotate and save buttons and shows the page counter; onActivityCreated jumps to the start
 * index. onPageSelected keeps position in step with the pager, so both buttons act on the page
 * being shown. A tap on an image is passed on through notifyListener of the base CallbackFragment.
 */
package com.norridor.android.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.pager.StringStatePagerAdapter;
import com.norridor.android.ui.activity.FullScreenActivity;
import com.norridor.android.ui.fragment.ItemFragment;
import com.norridor.android.ui.base.CallbackFragment;
import com.norridor.android.ui.a.callback.ActionCallback;

import java.util.ArrayList;
import java.util.List;

public class BrowserImageFragment extends CallbackFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener, ItemFragment.OnImageClickListener {

    /**
     * Copy of the URL list from the arguments, cleared in onDestroy; null when no list was passed.
     */
    protected List<String> imageList;

    /**
     * Index of the page shown; starts at the "sessionId" argument and follows onPageSelected.
     */
    protected int position;

    protected StringStatePagerAdapter pagerAdapter;

    protected ViewPager viewPager;

    private TextView pageCountView;

    /**
     * 获取跳转到BrowserImageFragment的Intent
     *
     * @param context          Major context
     * @param imageList        图片url列表
     * @param currentPageIndex 跳转所在页
     * @return Intent
     */
    public static Intent newIntent(Context context, ArrayList<String> imageList, int currentPageIndex) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        Bundle bundle = new Bundle();
        // The Bundle carries "list" for the URLs and "sessionId" for the starting page; onCreate
        // reads the same keys.
        bundle.putSerializable("list", imageList);
        bundle.putInt("sessionId", currentPageIndex);
        intent.putExtra("fragmentName", BrowserImageFragment.class.getCanonicalName());
        intent.putExtra("fragmentBundle", bundle);
        return intent;
    }

    @Override
    public void onImageClick(int position) {
        // A tap on any page notifies the listener of the base class; the page index is not passed
        // on.
        notifyListener();
    }

    /**
     * 点击监控
     *
     * @param view 被点击的View
     * @return True if handled
     */
    @Override
    protected boolean handleClick(final View view) {
        boolean isHandled = true;
        switch (view.getId()) {
            case R.id.tv_browser_save:
                // Guards against an index past the adapter's count; save calls onCancel on the
                // current page's fragment when it implements ActionCallback, and the event is
                // reported either way.
                if (position < pagerAdapter.getCount()) {
                    Fragment fragment = pagerAdapter.getFragment(position);
                    if (fragment instanceof ActionCallback) {
                        ((ActionCallback) fragment).onCancel();
                    }
                }
                reportPageEvent(R.string.label_browser_image_list_save);
                break;

            case R.id.tv_browser_rotate:
                // Rotate follows the same guard but calls onConfirm on the current page's
                // fragment.
                if (position < pagerAdapter.getCount()) {
                    Fragment fragment = pagerAdapter.getFragment(position);
                    if (fragment instanceof ActionCallback) {
                        ((ActionCallback) fragment).onConfirm();
                    }
                }
                reportPageEvent(R.string.label_browser_image_list_rotate);
                break;
            default:
                // Other ids go to the base class, whose answer becomes the return value.
                isHandled = super.handleClick(view);
                break;
        }

        return isHandled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_browser_image_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Jumps only to an index inside the list: with 3 images, index 2 shows the last page,
        // while index 3 leaves the pager on its first page.
        if (imageList.size() > 0 && position < imageList.size()) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<String> list = bundle.getStringArrayList("list");
            // A copy, so clearing it in onDestroy leaves the list in the arguments Bundle
            // untouched.
            imageList = list != null ? new ArrayList<String>(list) : null;
            position = bundle.getInt("sessionId");
        }

        // Built in onCreate so the adapter exists before onViewCreated attaches it; its pages are
        // child fragments of this one.
        pagerAdapter = StringStatePagerAdapter.newInstance(getChildFragmentManager(), imageList, R.layout.fragment_image_full);
        pagerAdapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser_image, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageList != null) {
            imageList.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            // Drops the adapter and listener from the old pager so it no longer calls into this
            // fragment; onViewCreated attaches them again to a new view.
            viewPager.setAdapter(null);
            viewPager.setOnPageChangeListener(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //预览图不需要响应滑动事件
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //预览图不需要响应滑动事件
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // The counter is 1-based: page index 2 of 5 images formats the pattern with 3 and 5.
        pageCountView.setText(getFormattedString(R.string.menu_text, position + 1, imageList.size()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.vp_browser_image);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        pageCountView = (TextView) view.findViewById(R.id.tv_pagepercount);
        View button = view.findViewById(R.id.tv_browser_rotate);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.tv_browser_save);
        button.setOnClickListener(this);
        // Set at once for the starting index, before any page is selected.
        pageCountView.setText(getFormattedString(R.string.menu_text, position + 1, imageList.size()));
    }
}
