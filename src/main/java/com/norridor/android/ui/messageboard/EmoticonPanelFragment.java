/*
 * Emoticon panel with three tab pages: two EmoticonGridFragment pages, created with the arguments
 * 1 and 0, and one EmoticonFragment. The owner sets an EmoticonPanelListener, and addFragments
 * hands that same listener to all three pages when they are built.
 */
package com.norridor.android.ui.messageboard;

import android.support.v4.app.Fragment;

import com.norridor.android.R;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.ui.base.PairedTabFragment;
import com.norridor.android.ui.fragment2.EmoticonFragment;
import com.norridor.android.ui.fragment2.EmoticonGridFragment;

import java.util.List;

/**
 * 表情面板
 */
public class EmoticonPanelFragment extends PairedTabFragment {
    /**
     * Handed to every tab in addFragments and read only there, so it must be set before the
     * tabs are created.
     */
    private EmoticonPanelListener panelListener;

    /**
     * One callback type shared by all three tab pages.
     */
    public interface EmoticonPanelListener {
        void onEmoticonSelected(Emoticon selectedEmoticon);
    }

    public void setEmoticonPanelListener(EmoticonPanelListener h) {
        this.panelListener = h;
    }

    @Override
    protected void addFragments(List<Fragment> fragments) {
        // The order of the add calls below sets the tab order: the grid made with 1, then the grid
        // made with 0, then the EmoticonFragment page.
        EmoticonGridFragment f_emo = EmoticonGridFragment.newInstance(1);
        EmoticonGridFragment f_p = EmoticonGridFragment.newInstance(0);
        EmoticonFragment f_s = EmoticonFragment.newInstance();
        // The listener is copied into each page at this point, so a listener set after the pages
        // exist does not reach them.
        f_emo.setSelectionListener(panelListener);
        f_s.setEmoticonListener(panelListener);
        f_p.setSelectionListener(panelListener);
        fragments.add(f_emo);
        fragments.add(f_p);
        fragments.add(f_s);
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_emotion);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wrapper_fragment_emoticon;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vp_emoticon;
    }

}
