// Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator.IconPageIndicator, the app's
// copy): a row of marks, one per page of the pager's IconPagerAdapter (one per distinct item of a
// LoopIconPagerAdapter), with the current page's mark selected. Page changes are handed on to the
// listener given to setOnPageChangeListener.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * A pager without an adapter just gets no marks here, whereas the real indicator throws
     * IllegalStateException for it.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With no pager set, this throws NullPointerException here, whereas the real indicator throws
     * IllegalStateException.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        select(item);
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (!(adapter instanceof IconPagerAdapter)) {
            return;
        }
        IconPagerAdapter icons = (IconPagerAdapter) adapter;
        int count = icons instanceof LoopIconPagerAdapter
                ? ((LoopIconPagerAdapter) icons).getRealCount() : icons.getCount();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView mark = new ImageView(getContext());
            mark.setImageResource(icons.getIconResId(i));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(mark, params);
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int item) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == item % count);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
