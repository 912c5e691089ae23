// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh): the builder that puts
// a PullToRefreshLayout into a screen, with its pullable views, listener, options and delegates.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ActionBarPullToRefresh {

    /**
     * This stub ignores the activity, whereas the library's wizard keeps it to set up the pull
     * header.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private ViewGroup container;
        private final List<View> pullableViews = new ArrayList<View>();
        private OnRefreshListener listener;
        private Options options;
        private final Map<Class<?>, ViewDelegate> delegates = new HashMap<Class<?>, ViewDelegate>();

        public SetupWizard insertLayoutInto(ViewGroup container) {
            this.container = container;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            for (View view : views) {
                if (view != null) {
                    pullableViews.add(view);
                }
            }
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            delegates.put(viewClass, delegate);
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(container, pullableViews, listener,
                    options != null ? options : new Options.Builder().build(), delegates);
        }
    }
}
