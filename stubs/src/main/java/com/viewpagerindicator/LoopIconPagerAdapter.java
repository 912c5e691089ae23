// Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator, the app's copy): an
// IconPagerAdapter whose pager repeats its items over many pages; getRealCount is the number of
// distinct items, and so of marks.
package com.viewpagerindicator;

public interface LoopIconPagerAdapter extends IconPagerAdapter {

    int getRealCount();
}
