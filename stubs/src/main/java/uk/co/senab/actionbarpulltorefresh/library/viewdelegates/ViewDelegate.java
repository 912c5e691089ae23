// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh): decides whether a
// pullable view of a given class is at its top, so that a downward drag starts a pull. x and y are
// the touch position inside the view.
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {

    boolean isReadyForPull(View view, float x, float y);
}
