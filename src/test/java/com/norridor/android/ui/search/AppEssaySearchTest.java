/*
 * Follows one search path that starts from an app's detail page. The user picks a suggested
 * keyword in SearchFragment, which lists that app's essays. The user then changes the sort order
 * from a popup, which reloads the list, and finally taps an essay, which opens its detail. find
 * searches nested child fragment managers because the essay list sits inside
 * AppEssaySearchFragment. Private fields are read by reflection to tell when the keywords have
 * loaded and to reach the popup's list.
 */
package com.norridor.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.fragment2.EssaySearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppEssaySearchTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = AppRun.launch().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * This is a depth-first search over the fragments and their children that returns the first
     * visible fragment of the type. Null entries are skipped. The getHost check skips fragments
     * that are not attached, since their child manager can't be queried.
     */
    private Fragment find(Class<?> type, List<Fragment> fragments) {
        if (fragments == null) {
            return null;
        }
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
            Fragment inner = f == null || f.getHost() == null ? null : find(type, f.getChildFragmentManager().getFragments());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private Fragment waitFor(Class<?> type) {
        // find runs again after the wait because the condition does not hand back the fragment it
        // found.
        AppRun.waitUntil(() -> find(type, activity.getSupportFragmentManager().getFragments()) != null);
        return find(type, activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void aSuggestedKeywordFindsTheAppsEssaysAndTheSortOrderReloadsThem() {
        AppDetailFragment detail = AppDetailFragment.newInstance(101, "王者征途");
        activity.addFragment(detail);
        // the suggested keywords have come
        AppRun.waitUntil(() -> org.robolectric.util.ReflectionHelpers.getField(detail, "keywords") != null);
        activity.findViewById(R.id.layout_menu_search_button).performClick();
        SearchFragment search = (SearchFragment) waitFor(SearchFragment.class);
        RecyclerView keywords = (RecyclerView) search.getView().findViewById(R.id.rv_esssay_keyword);
        // The stub gives three suggestions, and the first one is the keyword 新手 checked below.
        AppRun.waitUntil(() -> keywords.getChildCount() == 3);
        keywords.getChildAt(0).performClick();

        EssaySearchFragment list = (EssaySearchFragment) waitFor(EssaySearchFragment.class);
        AppRun.waitUntil(() -> AppRun.texts(list.getView()).contains("星海幻想舰队搭配"));
        assertTrue(AppRun.texts(list.getView()).contains("今天抽到了传说武将"));
        assertEquals("新手", server.last("/api/nativeQueryEssayList/").params.get("q"));
        // appId 101 is the one passed to AppDetailFragment.newInstance, so the query is limited to
        // that app.
        assertEquals("101", server.last("/api/nativeQueryEssayList/").params.get("appId"));

        Fragment outer = waitFor(com.norridor.android.ui.fragment2.AppEssaySearchFragment.class);
        outer.getView().findViewById(R.id.tv_gametab).performClick();
        // the sort-order popup that the tap showed
        ListView orders = org.robolectric.util.ReflectionHelpers.getField(outer, "popupList");
        // The popup's ListView is read from the private popupList field. The row for position 2 is
        // built through the adapter and clicked directly; that row should set order_by to hot.
        orders.getAdapter().getView(2, null, orders).performClick();
        AppRun.waitUntil(() -> "hot".equals(server.last("/api/nativeQueryEssayList/").params.get("order_by")));
        // Changing the order reloads with the same keyword.
        assertEquals("新手", server.last("/api/nativeQueryEssayList/").params.get("q"));

        ListView essays = (ListView) list.getView().findViewById(R.id.norridor_adapterView);
        AppRun.waitUntil(() -> essays.getChildCount() > 0);
        View row = essays.getChildAt(0);
        // The row is tapped with a synthetic DOWN then UP at (5,5), 50 ms apart, so the ListView's
        // own touch handling turns it into an item click.
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        AppRun.waitUntil(() -> find(EssayDetailFragment.class, activity.getSupportFragmentManager().getFragments()) != null);
    }
}
