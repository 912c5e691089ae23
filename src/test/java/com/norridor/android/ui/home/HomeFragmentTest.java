/*
 * Robolectric tests that drive the home screen of MainActivity against a local ApiServer. Each
 * test launches the activity, waits until the expected text shows in the decor view, then taps
 * labels, clicks views or scrolls the list. It then checks which fragment is current and which
 * parameters the last request to an API path carried. setUp starts a server before each test and
 * tearDown stops it, so no test sees requests or responses put by another. Tests that need
 * particular data build a JSON body from the templates below and put it for the index path before
 * launching.
 */
package com.norridor.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.ItemFragment;
import com.norridor.android.ui.fragment2.AppListFragment;
import com.norridor.android.ui.fragment2.CommunityListFragment;
import com.norridor.android.ui.fragment2.HotListFragment;
import com.norridor.android.ui.fragment2.SubjectDetailFragment;
import com.norridor.android.ui.fragment2.Taps;
import com.norridor.android.util.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Template for one app entry: the id fills appId, the packageName suffix and the apk file
     * name, and the name fills the name and nothing else.
     */
    private static final String APP = "{\"appId\":%d,\"name\":\"%s\",\"packageName\":\"p.a%d\",\"versionCode\":1,"
            + "\"owk\":\"http://127.0.0.1/apk/%d.apk\",\"download\":true,\"buttonLabel\":\"下载\"}";
    /**
     * One labelled group: its id, its name and a comma-joined list of app entries pasted in as raw
     * JSON.
     */
    private static final String LABEL = "{\"id\":%d,\"name\":\"%s\",\"list\":[%s]}";
    /**
     * Wraps a comma-joined list of labels in an envelope with c 0 and an empty header.
     */
    private static final String INDEX = "{\"c\":0,\"msg\":\"\",\"d\":{\"header\":{},\"list\":[%s]}}";
    private static final String COMMUNITY = "{\"appId\":%d,\"name\":\"%s\",\"grade\":1}";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The id is passed three times because the template has three %d slots; app(5, "x") gives
     * appId 5, packageName p.a5 and an apk path ending in /apk/5.apk.
     */
    static String app(int id, String name) {
        return String.format(APP, id, name, id, id);
    }

    @Test
    public void homeShowsItsListsAndALabelOpensItsAppList() {
        final MainActivity activity = AppRun.launch().get();
        final View decor = activity.getWindow().getDecorView();
        // Loading is asynchronous, so the test waits for one label's text before asserting that a
        // game from the same response is also on screen.
        AppRun.waitUntil(() -> AppRun.texts(decor).contains("新游速递"));
        assertTrue(AppRun.texts(decor).contains("星海幻想"));

        Taps.tap(decor, "新游速递");
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof AppListFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("三国战纪"));
        // The id the app list asks for must match the id of the tapped label in the index data the
        // server returned.
        assertEquals("2", server.last("/api/nativeLabelDetail/").params.get("id"));

        activity.onBackPressed();
        // Waiting for the back press to take the app list off screen ensures that the banner page
        // searched for next belongs to the home screen.
        AppRun.waitUntil(() -> !(activity.getCurrentFragment() instanceof AppListFragment));
        bannerPage(activity.getSupportFragmentManager(), 1).getView().findViewById(R.id.image).performClick();
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof SubjectDetailFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("这个夏天，和朋友一起玩这些游戏。"));
        assertEquals("201", server.last("/subject/nativeSubjectDetail/").params.get("subjectId"));
    }

    /** The banner page showing the item at this index. */
    private static Fragment bannerPage(FragmentManager manager, int index) {
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            if (f instanceof ItemFragment && f.getView() != null && f.getArguments().getInt("position") == index) {
                return f;
            }
            Fragment inner = f == null || f.getHost() == null ? null : bannerPage(f.getChildFragmentManager(), index);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void fourFollowedCommunitiesAndFourHotGamesShowTheirMoreLinks() {
        StringBuilder follows = new StringBuilder();
        StringBuilder hot = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // The comma goes in before every entry but the first, so i = 1 adds only the entry and
            // i = 2 adds ",entry", keeping the JSON array valid.
            follows.append(i > 1 ? "," : "").append(String.format(COMMUNITY, 300 + i, "社区" + i));
            hot.append(i > 1 ? "," : "").append(app(400 + i, "热游" + i));
        }
        // Five followed communities and five hot games sit in the header, and the body list holds
        // one label with no apps, so only the header sections have content.
        server.put("/api/nativeIndex/v2/", "{\"c\":0,\"msg\":\"\",\"d\":{\"header\":{\"follow_communitys\":[" + follows
                + "],\"olgRecommendList\":[" + hot + "]},\"list\":[{\"id\":9,\"name\":\"空标签\",\"list\":[]}]}}");
        final MainActivity activity = AppRun.launch().get();
        final View decor = activity.getWindow().getDecorView();
        AppRun.waitUntil(() -> AppRun.texts(decor).contains("社区4"));
        String shown = AppRun.texts(decor);
        assertTrue(shown.contains("热游4"));
        assertTrue("at most four followed communities", !shown.contains("社区5"));

        // Both header sections use the same id for their "more" link, so each lookup first narrows
        // to its section's layout.
        View followMore = decor.findViewById(R.id.layout_header_home_follow_community).findViewById(R.id.layout_home_tag_all);
        followMore.performClick();
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof CommunityListFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("星海幻想"));
        // logged out, the list still asks for its page
        assertEquals("1", server.last("/user/nativeFollowCommunityList/").params.get("p"));

        activity.onBackPressed();
        AppRun.waitUntil(() -> !(activity.getCurrentFragment() instanceof CommunityListFragment));
        decor.findViewById(R.id.layout_header_home_top_new).findViewById(R.id.layout_home_tag_all).performClick();
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof HotListFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("王者征途"));
        // Only the presence of the page parameter is checked here, not its value.
        assertTrue(server.last("/olg/nativeOLGIndex/").params.containsKey("p"));
    }

    @Test
    public void afterARefreshToAFullPageTheBottomAsksForTheNextPageSigned() {
        // The first page holds a single label, which the test treats as short enough to end
        // paging.
        server.put("/api/nativeIndex/v2/", String.format(INDEX, String.format(LABEL, 12, "短页标签", app(612, "短页游戏"))));
        final MainActivity activity = AppRun.launch().get();
        final View decor = activity.getWindow().getDecorView();
        AppRun.waitUntil(() -> AppRun.texts(decor).contains("短页标签"));
        HomeFragment home = AppRun.find(activity.getSupportFragmentManager(), HomeFragment.class);
        ListView list = (ListView) home.getView().findViewById(R.id.norridor_adapterView);

        // A short page ends paging; a pull to refresh brings a full page.
        StringBuilder labels = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            labels.append(i > 1 ? "," : "").append(String.format(LABEL, i, "标签" + i, app(600 + i, "游戏" + i)));
        }
        server.put("/api/nativeIndex/v2/", String.format(INDEX, labels));
        // Calls the refresh callback directly in place of a pull gesture.
        home.onRefreshStarted(list);
        AppRun.waitUntil(() -> AppRun.texts(decor).contains("标签10"));
        assertEquals("1", server.last("/api/nativeIndex/v2/").params.get("p"));

        // The second-page body must be in place before the scroll, because the load that the
        // scroll triggers reads whatever body is put at that moment.
        server.put("/api/nativeIndex/v2/", String.format(INDEX, String.format(LABEL, 11, "第二页标签", app(611, "第二页游戏"))));
        // Selecting the last row and then flinging moves the list to its bottom, which is where
        // the next page is requested.
        list.setSelection(list.getCount() - 1);
        list.fling(20000);
        AppRun.waitUntil(() -> AppRun.texts(decor).contains("第二页标签"));
        // The trailing newline keeps this from matching "标签10", so it proves the first label of
        // the refreshed page is still shown beside the appended second page.
        assertTrue(AppRun.texts(decor).contains("标签1\n"));
        // Copied so that removing the key changes only the local map.
        Map<String, String> sent = new HashMap<>(server.last("/api/nativeIndex/v2/").params);
        assertEquals("2", sent.get("p"));
        // The signature sent as key must equal one computed over every other parameter sent, page
        // 2 included.
        String key = sent.remove("key");
        assertEquals(RequestSigner.computeSign(sent), key);
    }
}
