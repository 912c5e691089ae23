// Stand-in for the Scrollable library (ru.noties.scrollable): told each time a ScrollableLayout's
// scroll position changes.
package ru.noties.scrollable;

public interface OnScrollChangedListener {

    void onScrollChanged(int y, int oldY, int maxY);
}
