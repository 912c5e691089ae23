// Stand-in for the Scrollable library (ru.noties.scrollable): tells a ScrollableLayout whether its
// inner content can still scroll in a direction (negative: up, positive: down, as in
// View.canScrollVertically).
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {

    boolean canScrollVertically(int direction);
}
