// Stand-in for the Scrollable library (ru.noties.scrollable, the app's copy adds this listener):
// told when a drag of a ScrollableLayout ends, with where the layout came to rest.
package ru.noties.scrollable;

public interface OnStateChangeListener {

    void onStateChanged(int scrollY, int maxScrollY);
}
