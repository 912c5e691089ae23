/*
 * Covers the gift hall found under discover. A search there filters games by keyword and leads to
 * a game's gifts and then to a gift's page. A gift page claims a key through its JavaScript
 * bridge, and the key later shows once in my gifts, where it can be copied. Each test launches its
 * own activity against a fresh API server, and no session is saved, so teardown only stops the
 * server. tapRow and shown read the current fragments through AppRun, and the tests re-find
 * fragments after every step because the back stack changes.
 */
package com.norridor.android.ui.dialog;

import static com.norridor.android.AppRun.findAdded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.GiftDetailFragment;
import com.norridor.android.ui.fragment2.GiftListFragment;
import com.norridor.android.ui.fragment2.GiftSearchFragment;
import com.norridor.android.ui.fragment2.LocalGiftListFragment;
import com.norridor.android.ui.messageboard.GiftCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ApiServer;

/** Browsing the gift hall, claiming a gift in its page, and using the claimed key. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(Fragment fragment, String text) {
        // Each row is built anew from the adapter, so rows not on screen are found too; the first
        // row whose text matches is clicked, and no match fails the test.
        ListView listView = (ListView) fragment.getView().findViewById(R.id.norridor_adapterView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (AppRun.texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    private static String shown(Fragment fragment) {
        // A missing fragment yields an empty string, so a contains check inside waitUntil stays
        // false until the fragment is added.
        return fragment == null ? "" : AppRun.texts(fragment.getView());
    }

    @Test
    public void theHallsSearchLeadsToAGamesGiftsAndOpensOne() throws Exception {
        final MainActivity activity = AppRun.launch().get();
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_discover_giftcenter) != null);
        activity.findViewById(R.id.layout_discover_giftcenter).performClick();
        AppRun.waitUntil(() -> shown(AppRun.find(activity.getSupportFragmentManager(), GiftListFragment.class))
                .contains("星币x500，加速卡x3"));
        // Loaded from the test's gift-search.json resource as UTF-8, this answer replaces the
        // server's reply for every later gift-list request, including the keyword search and the
        // game's gift list.
        server.put("/olg/nativeGiftList/", new String(Files.readAllBytes(Paths.get(
                GiftJobTest.class.getResource("gift-search.json").toURI())), "UTF-8"));

        // an empty keyword is refused before anything is sent
        View search = AppRun.find(activity.getSupportFragmentManager(), GiftListFragment.class).getView()
                .findViewById(R.id.searchlayout_gift);
        // Counting the requests before the tap proves the empty search sends nothing at all, not
        // just no gift-list request.
        int sent = server.requests().size();
        search.findViewById(R.id.norridor_tv_search_action).performClick();
        assertEquals(activity.getString(R.string.toast_empty_content), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests().size());

        ((EditText) search.findViewById(R.id.norridor_edt_search)).setText("星海");
        search.findViewById(R.id.norridor_tv_search_action).performClick();
        AppRun.waitUntil(() -> shown(AppRun.find(activity.getSupportFragmentManager(), GiftListFragment.class))
                .contains("月卡x1"));
        assertEquals("星海", server.last("/olg/nativeGiftList/").params.get("q"));

        // the found game comes first; its gifts open in the gift search
        tapRow(AppRun.find(activity.getSupportFragmentManager(), GiftListFragment.class), "星海幻想");
        AppRun.waitUntil(() -> shown(AppRun.find(activity.getSupportFragmentManager(), GiftSearchFragment.class))
                .contains("月卡x1"));
        // The game's gift list is asked for by app id 102 alone, with no keyword left over from
        // the search.
        assertEquals("102", server.last("/olg/nativeGiftList/").params.get("appId"));
        assertEquals(null, server.last("/olg/nativeGiftList/").params.get("q"));

        tapRow(AppRun.find(activity.getSupportFragmentManager(), GiftSearchFragment.class), "月卡x1");
        AppRun.waitUntil(() -> AppRun.find(activity.getSupportFragmentManager(), GiftDetailFragment.class) != null);
        // The detail fragment gets the gift's page address as its url argument.
        assertEquals("http://m.giftsite.example/m/giftDetail/?id=304", AppRun.find(activity.getSupportFragmentManager(),
                GiftDetailFragment.class).getArguments().getString("url"));
    }

    @Test
    public void giftHallListsTheServersGiftsAndAClaimedKeyShowsInMyGifts() {
        final MainActivity activity = AppRun.launch().get();
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_discover_giftcenter) != null);
        activity.findViewById(R.id.layout_discover_giftcenter).performClick();
        AppRun.waitUntil(() -> findAdded(activity, GiftListFragment.class) != null
                && AppRun.texts(findAdded(activity, GiftListFragment.class).getView()).contains("星币x500，加速卡x3"));
        assertNotNull(server.last("/olg/nativeGiftList/"));
        // The gift list has to be fetched with POST.
        assertEquals("POST", server.last("/olg/nativeGiftList/").method);

        // open a gift of the list (the header's games come first)
        tapRow(findAdded(activity, GiftListFragment.class), "星币x500，加速卡x3");
        AppRun.waitUntil(() -> findAdded(activity, GiftDetailFragment.class) != null
                && findAdded(activity, GiftDetailFragment.class).getView() != null);

        // the page claims the gift through the JS interface
        GiftDetailFragment detail = findAdded(activity, GiftDetailFragment.class);
        android.webkit.WebView webView = findWebView(detail.getView());
        NorridorJavaScriptInterface js = (NorridorJavaScriptInterface) Shadows.shadowOf(webView)
                .getJavascriptInterface("norridor");
        // An empty key is saved first; the check below still expects the real key to be shown
        // exactly once.
        js.saveGiftKey("", 0);
        js.saveGiftKey("KEY-2026-ABC", 0);

        // Going back closes the gift page and returns to the gift center.
        activity.onBackPressed();
        AppRun.waitUntil(() -> findAdded(activity, GiftDetailFragment.class) == null);
        final GiftCenterFragment center = findAdded(activity, GiftCenterFragment.class);
        // my gifts reload when their tab is shown again
        ((android.support.v4.view.ViewPager) center.getView().findViewById(R.id.vp_gift)).setCurrentItem(1);
        AppRun.waitUntil(() -> findAdded(activity, LocalGiftListFragment.class).getView() != null
                && AppRun.texts(findAdded(activity, LocalGiftListFragment.class).getView()).contains("KEY-2026-ABC"));
        String shown = AppRun.texts(findAdded(activity, LocalGiftListFragment.class).getView());
        // Equal first and last positions mean the key appears exactly once in my gifts.
        assertEquals(shown.indexOf("KEY-2026-ABC"), shown.lastIndexOf("KEY-2026-ABC"));

        // the game is not installed: the key is copied and its download offered
        final LocalGiftListFragment mine = findAdded(activity, LocalGiftListFragment.class);
        // My gifts uses the platform's list id, not the app's own adapter-view id.
        ListView gifts = (ListView) mine.getView().findViewById(android.R.id.list);
        gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.tv_localgift_copy).performClick();
        // The download offer opens as a fragment tagged downloadF in the same fragment manager as
        // my gifts.
        AppRun.waitUntil(() -> mine.getFragmentManager().findFragmentByTag("downloadF") != null);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("KEY-2026-ABC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Depth-first search that returns the first WebView in tree order, the view itself if it is
     * one, or null when none is found.
     */
    static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView w = findWebView(group.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
