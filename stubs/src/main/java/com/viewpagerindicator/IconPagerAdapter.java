// Stand-in for Android-ViewPagerIndicator (com.viewpagerindicator, the app's copy): a pager
// adapter that gives the IconPageIndicator one mark (an icon resource) per page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
