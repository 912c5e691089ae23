// Stand-in for the swipe.back.lib pull helper (no public library): the builder that attaches a
// SwipeBackHelper to a screen, handing each setting on to the pull-to-refresh stand-in's builder.
package swipe.back.lib.core.impl.attach;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import swipe.back.lib.core.api.check.SwipeBackChecker;
import swipe.back.lib.core.api.listener.SwipeBackListener;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class SwipeBackAttacher {

    private final ActionBarPullToRefresh.SetupWizard wizard;

    private SwipeBackAttacher(Activity activity) {
        wizard = ActionBarPullToRefresh.from(activity);
    }

    public static SwipeBackAttacher with(Activity activity) {
        return new SwipeBackAttacher(activity);
    }

    public SwipeBackAttacher container(ViewGroup container) {
        wizard.insertLayoutInto(container);
        return this;
    }

    public SwipeBackAttacher scrollViews(View... views) {
        wizard.theseChildrenArePullable(views);
        return this;
    }

    public SwipeBackAttacher listener(final SwipeBackListener listener) {
        wizard.listener(new OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                listener.onReloadClicked(view);
            }
        });
        return this;
    }

    public SwipeBackAttacher config(Options options) {
        wizard.options(options);
        return this;
    }

    public SwipeBackAttacher checker(Class<?> viewClass, final SwipeBackChecker checker) {
        wizard.useViewDelegate(viewClass, new ViewDelegate() {
            @Override
            public boolean isReadyForPull(View view, float x, float y) {
                return checker.canSwipeBack(view, x, y);
            }
        });
        return this;
    }

    public void attach(SwipeBackHelper helper) {
        wizard.setup(helper);
    }
}
