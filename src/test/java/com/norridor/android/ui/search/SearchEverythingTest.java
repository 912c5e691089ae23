/*
 * Covers the search page opened from the fake search bar: a mixed result of apps, gifts and essays
 * with a "more" link to the app list, the keyword history and its clear-all, and the empty result.
 * On an empty result, a logged-out user is sent to login and a logged-in one gets a prefilled
 * feedback form. top picks the visible fragment nearest the end of the manager's list. search
 * types the keyword and taps the action without waiting, and result waits until the search page's
 * content container holds the result fragment.
 */
package com.norridor.android.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.history.CacheHistory;
import com.norridor.android.ui.fragment.FeedbackFragment;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment.SearchHistoryFragment;
import com.norridor.android.ui.fragment2.AppSearchFragment;
import com.norridor.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchEverythingTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = AppRun.launch().get();
    }

    @After
    public void tearDown() {
        // the session is held in static fields, which outlive a test
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private String screen() {
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    /**
     * The wait is until the topmost visible fragment is a SearchIndexCallback; it is then used as
     * a fragment for its view and child manager.
     */
    private SearchIndexCallback openSearch() {
        activity.findViewById(R.id.layout_bar_search_fake).performClick();
        AppRun.waitUntil(() -> top() instanceof SearchIndexCallback);
        return (SearchIndexCallback) top();
    }

    /**
     * top scans from the end of the list, so the most recently added visible fragment wins. It
     * returns null when none is visible.
     */
    private Fragment top() {
        java.util.List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) != null && list.get(i).isVisible()) {
                return list.get(i);
            }
        }
        return null;
    }

    private void search(SearchIndexCallback page, String keyword) {
        View root = page.getView();
        ((EditText) root.findViewById(R.id.norridor_edt_search)).setText(keyword);
        root.findViewById(R.id.norridor_tv_search_action).performClick();
    }

    /**
     * The fully qualified fragment2.SearchFragment is named to tell it apart from the
     * SearchFragment in this test's own package. It is the fragment the search page puts into
     * layout_wrapper_content.
     */
    private Fragment result(SearchIndexCallback page) {
        AppRun.waitUntil(() -> page.getChildFragmentManager().findFragmentById(R.id.layout_wrapper_content)
                instanceof com.norridor.android.ui.fragment2.SearchFragment);
        return page.getChildFragmentManager().findFragmentById(R.id.layout_wrapper_content);
    }

    @Test
    public void aSearchShowsAppsGiftsAndEssaysAndMoreAppsOpenTheirList() {
        SearchIndexCallback page = openSearch();
        search(page, "王者");
        Fragment result = result(page);

        AppRun.waitUntil(() -> AppRun.texts(result.getView()).contains("新手开荒攻略"));
        String shown = AppRun.texts(result.getView());
        // The assertion message is the whole on-screen text, so a failure shows what was rendered.
        assertTrue(shown, shown.contains("星海幻想") && shown.contains("有效期至2024-06-30"));
        assertEquals("王者", server.last("/api/nativeQuery/").params.get("q"));

        ((ListView) result.getView().findViewById(R.id.norridor_adapterView)).getChildAt(0)
                .findViewById(R.id.layout_search_section_more).performClick();
        AppRun.waitUntil(() -> server.last("/api/nativeList/") != null);
        assertEquals("王者", server.last("/api/nativeList/").params.get("q"));
        AppRun.waitUntil(() -> top() instanceof AppSearchFragment);
    }

    @Test
    public void theHistoryKeepsEachKeywordUntilItIsCleared() {
        SearchIndexCallback page = openSearch();
        search(page, "星海");
        result(page);
        // Going back from the results puts SearchHistoryFragment into the same container, and it
        // shows the keyword just searched.
        page.getView().findViewById(R.id.iv_bar_back).performClick();
        AppRun.waitUntil(() -> page.getChildFragmentManager().findFragmentById(R.id.layout_wrapper_content)
                instanceof SearchHistoryFragment);
        Fragment history = page.getChildFragmentManager().findFragmentById(R.id.layout_wrapper_content);
        AppRun.waitUntil(() -> AppRun.texts(history.getView()).contains("星海"));

        history.getView().findViewById(R.id.layout_search_clear_all).performClick();
        AppRun.waitUntil(() -> !AppRun.texts(history.getView()).contains("星海"));
        // Clear-all empties both the shown list and the history CacheHistory stores.
        assertTrue(CacheHistory.getInstance(activity).getHistory().isEmpty());
    }

    @Test
    public void anEmptyResultLetsALoggedInUserRequestTheGameAndSendsLoggedOutUsersToLogin() {
        // The stubbed empty list is what brings up the empty-result view.
        server.put("/api/nativeQuery/", "{\"c\":0,\"msg\":\"\",\"d\":{\"list\":[]}}");
        SearchIndexCallback page = openSearch();
        search(page, "无名游戏");
        Fragment result = result(page);
        View empty = result.getView().findViewById(R.id.tv_search_empty);
        // Visibility is checked on the empty text's parent, since that is the view that gets
        // shown.
        AppRun.waitUntil(() -> ((View) empty.getParent()).getVisibility() == View.VISIBLE);

        empty.performClick();
        // With no session, tapping the empty text opens LoginFragment; going back pops it again.
        AppRun.waitUntil(() -> top() instanceof LoginFragment);
        activity.onBackPressed();
        AppRun.waitUntil(() -> !(top() instanceof LoginFragment));

        // Saving session 5001 makes the same tap open FeedbackFragment with the searched name
        // already in the feedback text.
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        empty.performClick();
        AppRun.waitUntil(() -> top() instanceof FeedbackFragment);
        View feedback = top().getView();
        assertTrue(((EditText) feedback.findViewById(R.id.edt_feedback)).getText().toString().contains("无名游戏"));
        activity.findViewById(R.id.layout_menu_button).performClick();
        // With the contact field empty, the menu button sends nothing.
        assertNull(server.last("/client/nativeFeedback/"));
        ((EditText) feedback.findViewById(R.id.edt_feedback_contact)).setText("qq 10001");
        activity.findViewById(R.id.layout_menu_button).performClick();
        AppRun.waitUntil(() -> server.last("/client/nativeFeedback/") != null);
        assertEquals("qq 10001", server.last("/client/nativeFeedback/").params.get("contact"));
        // The userId sent with the feedback is the one from the saved session.
        assertEquals("5001", server.last("/client/nativeFeedback/").params.get("userId"));
    }
}
