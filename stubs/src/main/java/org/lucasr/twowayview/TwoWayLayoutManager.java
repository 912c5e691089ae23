// Stand-in for TwoWayView (org.lucasr.twowayview.TwoWayLayoutManager): only its Orientation, which
// the TwoWayView stand-in takes.
package org.lucasr.twowayview;

public final class TwoWayLayoutManager {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    private TwoWayLayoutManager() {
    }
}
