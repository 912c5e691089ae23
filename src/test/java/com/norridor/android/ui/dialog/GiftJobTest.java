package com.norridor.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.GiftDetailFragment;
import com.norridor.android.ui.fragment2.GiftListFragment;
import com.norridor.android.ui.fragment2.LocalGiftListFragment;
import com.norridor.android.ui.messageboard.GiftCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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

    /** The first fragment of the class anywhere in the activity's fragment tree, or null. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = find(f.getChildFragmentManager(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void giftHallListsTheServersGiftsAndAClaimedKeyShowsInMyGifts() {
        final MainActivity activity = AppRun.launch().get();
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_discover_giftcenter) != null);
        activity.findViewById(R.id.layout_discover_giftcenter).performClick();
        AppRun.waitUntil(() -> find(activity, GiftListFragment.class) != null
                && AppRun.texts(find(activity, GiftListFragment.class).getView()).contains("星币x500，加速卡x3"));
        assertNotNull(server.last("/olg/nativeGiftList/"));
        assertEquals("POST", server.last("/olg/nativeGiftList/").method);

        // open a gift of the list (the header's games come first)
        GiftListFragment list = find(activity, GiftListFragment.class);
        final ListView listView = (ListView) list.getView().findViewById(R.id.norridor_adapterView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            android.view.View row = listView.getAdapter().getView(i, null, listView);
            if (AppRun.texts(row).contains("星币x500，加速卡x3")) {
                row.performClick();
                break;
            }
        }
        AppRun.waitUntil(() -> find(activity, GiftDetailFragment.class) != null
                && find(activity, GiftDetailFragment.class).getView() != null);

        // the page claims the gift through the JS interface
        GiftDetailFragment detail = find(activity, GiftDetailFragment.class);
        android.webkit.WebView webView = findWebView(detail.getView());
        NorridorJavaScriptInterface js = (NorridorJavaScriptInterface) Shadows.shadowOf(webView)
                .getJavascriptInterface("norridor");
        js.saveGiftKey("", 0);
        js.saveGiftKey("KEY-2026-ABC", 0);

        activity.onBackPressed();
        AppRun.waitUntil(() -> find(activity, GiftDetailFragment.class) == null);
        final GiftCenterFragment center = find(activity, GiftCenterFragment.class);
        ((android.support.v4.view.ViewPager) center.getView().findViewById(R.id.vp_gift)).setCurrentItem(1);
        // pulled down, my gifts reload
        find(activity, LocalGiftListFragment.class).onRefreshStarted(null);
        AppRun.waitUntil(() -> find(activity, LocalGiftListFragment.class).getView() != null
                && AppRun.texts(find(activity, LocalGiftListFragment.class).getView()).contains("KEY-2026-ABC"));
        String shown = AppRun.texts(find(activity, LocalGiftListFragment.class).getView());
        assertEquals(shown.indexOf("KEY-2026-ABC"), shown.lastIndexOf("KEY-2026-ABC"));

        // the game is not installed: the key is copied and its download offered
        final LocalGiftListFragment mine = find(activity, LocalGiftListFragment.class);
        ListView gifts = (ListView) mine.getView().findViewById(android.R.id.list);
        gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.tv_localgift_copy).performClick();
        AppRun.waitUntil(() -> mine.getFragmentManager().findFragmentByTag("downloadF") != null);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("KEY-2026-ABC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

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
