/*
 * Full-screen pager over a list of image URLs, opened by an Intent to FullScreenActivity that
 * names this class and carries its arguments. onCreate copies the list and start index and builds
 * a StringStatePagerAdapter of child fragments; onViewCreated attaches it to the ViewPager and
 * shows the page counter; onActivityCreated jumps to the start index. onPageSelected keeps
 * position in step with the pager, so the rotate button acts on the page being shown. Taps on
 * images and page scrolling are ignored.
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
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.a.callback.ActionCallback;

import java.util.ArrayList;
import java.util.List;

public class BrowserGalleryPreviewFragment extends TrackedFragment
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

    private int maxSize;

    /**
     * 获取跳转到BrowserGalleryPreviewFragment的Intent
     *
     * @param context              Major context
     * @param imageList            图片url列表
     * @param currentPageIndex     当前页Index
     * @param maxSizeCanBeSelected 最大数量
     * @return Intent
     */
    public static Intent newIntent(Context context, ArrayList<String> imageList,
                                   int currentPageIndex, int maxSizeCanBeSelected) {
        // The Bundle carries "list" for the URLs, "sessionId" for the starting page and "maxSize";
        // onCreate reads the same keys, and the fragment is named by its canonical class name.
        Intent intent = new Intent(context, FullScreenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", imageList);
        bundle.putInt("sessionId", currentPageIndex);
        bundle.putInt("maxSize", maxSizeCanBeSelected);
        intent.putExtra("fragmentName", BrowserGalleryPreviewFragment.class.getCanonicalName());
        intent.putExtra("fragmentBundle", bundle);
        return intent;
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
            case R.id.tv_browser_rotate:
                // Guards against an index past the adapter's count; only a page fragment that
                // implements ActionCallback is asked to act, through onConfirm. The event is
                // reported even when no fragment acted.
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
            maxSize = bundle.getInt("maxSize");
        }

        // Built in onCreate so the adapter exists before onViewCreated attaches it; its pages are
        // child fragments of this one.
        pagerAdapter = StringStatePagerAdapter.newInstance(getChildFragmentManager(), imageList,
                R.layout.fragment_image_full);
        pagerAdapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser_gallery_preview, null);
    }

    @Override
    public void onImageClick(int position) {
        //预览图不需要响应点击事件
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
        // The counter is 1-based: page index 0 of 4 images formats the pattern with 1 and 4.
        pageCountView.setText(getFormattedString(R.string.menu_text, position + 1, imageList.size()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.vp_browser_image);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        pageCountView = (TextView) view.findViewById(R.id.tv_pagepercount);
        // Set at once for the starting index, before any page is selected.
        pageCountView.setText(getFormattedString(R.string.menu_text, position + 1, imageList.size()));
        View button = view.findViewById(R.id.tv_browser_rotate);
        button.setOnClickListener(this);
    }
}
