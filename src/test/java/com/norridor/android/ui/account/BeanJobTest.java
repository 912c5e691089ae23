/*
 * Follows the bean pages from the account centre, reached through
 * AccountCenterJobTest.openAccountCenter. The index page shows the balance, and its toolbar menu
 * leads to the details list. When the profile's giftFlag is changed to 1, the details page gains a
 * second menu that opens gift beans with its own balance and game list. clickMenu pairs with
 * shownMenu: the menu text shown on the top page is found across the whole window, and the nearest
 * clickable view holding it is tapped.
 */
package com.norridor.android.ui.account;

import static com.norridor.android.ui.account.AccountCenterJobTest.assertContains;
import static com.norridor.android.AppRun.findAdded;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.account.bean.BeanDetailFragment;
import com.norridor.android.ui.account.bean.BeanDetailListFragment;
import com.norridor.android.ui.account.bean.BeanIndexFragment;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment2.GiftBeansFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ApiServer;

/** Beans: the balance and its details list. */
@RunWith(RobolectricTestRunner.class)
public class BeanJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /**
     * Returns an empty string while the fragment is missing or has no view, so the wait conditions
     * below can poll it safely.
     */
    private static String shown(Fragment fragment) {
        return fragment == null || fragment.getView() == null ? "" : AppRun.texts(fragment.getView());
    }

    /** The menu button in the toolbar that the fragment's page shows. */
    private static void clickMenu(Fragment fragment) {
        // The search starts from the root view, so the menu text found need not lie inside the
        // fragment's own view.
        View menu = shownMenu(fragment.getView().getRootView());
        // The text view itself may lack the listener, so this climbs to the first ancestor that
        // has one.
        while (!menu.hasOnClickListeners()) {
            menu = (View) menu.getParent();
        }
        menu.performClick();
    }

    /** The last shown menu text in the tree: the top page's. */
    private static View shownMenu(View view) {
        // A view counts only if it is the menu text and isShown, meaning it and all its ancestors
        // are visible; menus of pages hidden beneath are skipped.
        View found = view.getId() == R.id.tv_menu_text && view.isShown() ? view : null;
        // Children are searched depth first in order, and each later match overwrites an earlier
        // one, so the last shown menu text in the tree wins; null comes back when none is shown.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = shownMenu(((ViewGroup) view).getChildAt(i));
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    @Test
    public void beanBalanceLeadsToItsDetails() {
        final MainActivity activity = AccountCenterJobTest.openAccountCenter();
        activity.findViewById(R.id.ll_accountcenter_balance).performClick();
        // 260 is the balance in the stubbed account data; its appearing shows the index page has
        // loaded.
        AppRun.waitUntil(() -> shown(findAdded(activity, BeanIndexFragment.class)).contains("260"));

        // The index page's menu leads to the bean details.
        clickMenu(findAdded(activity, BeanIndexFragment.class));
        AppRun.waitUntil(() -> shown(findAdded(activity, BeanDetailListFragment.class)).contains("兑换礼包"));
        assertContains(shown(findAdded(activity, BeanDetailListFragment.class)), "每日签到");
        // The details request carries the session's user id 1001.
        assertEquals("1001", server.last("/user/nativeAccountRecord/").params.get("userId"));
        // an account without the gift flag gets no gift-beans button
        assertEquals(0, ((Toolbar) findAdded(activity, BeanDetailFragment.class).getView().findViewById(R.id.toolbar))
                .getMenu().size());
    }

    @Test
    public void theGiftFlagOpensGiftBeansWithTheGiftBalanceAndItsGames() throws Exception {
        // The stubbed profile is read from disk and its giftFlag switched from 0 to 1 before
        // launch, so the profile fetched at login already carries the flag.
        String info = new String(Files.readAllBytes(Paths.get("stubs/server-data/user/nativeMyInfo.json")), "UTF-8");
        server.put("/user/nativeMyInfo/", info.replace("\"giftFlag\":0", "\"giftFlag\":1"));
        final MainActivity activity = AccountCenterJobTest.openAccountCenter();
        activity.findViewById(R.id.ll_accountcenter_balance).performClick();
        AppRun.waitUntil(() -> shown(findAdded(activity, BeanIndexFragment.class)).contains("260"));
        clickMenu(findAdded(activity, BeanIndexFragment.class));
        AppRun.waitUntil(() -> shown(findAdded(activity, BeanDetailFragment.class)).contains("兑换礼包"));

        // With the flag set, the details page shows a menu of its own, and that menu opens gift
        // beans.
        clickMenu(findAdded(activity, BeanDetailFragment.class));
        AppRun.waitUntil(() -> shown(findAdded(activity, GiftBeansFragment.class)).contains("星海幻想"));
        assertContains(shown(findAdded(activity, GiftBeansFragment.class)), "王者征途");
        // The gift balance field shows 30, separate from the main balance of 260.
        assertEquals("30", ((TextView) findAdded(activity, GiftBeansFragment.class).getView()
                .findViewById(R.id.tv_fragment_giftbean_balance)).getText().toString());
        // The account request carries the saved session id s1001.
        assertEquals("s1001", server.last("/user/nativeUserAccount/").params.get("sessionId"));
    }
}
