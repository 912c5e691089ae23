package com.norridor.android.ui.account;

import static com.norridor.android.ui.account.AccountCenterJobTest.assertContains;
import static com.norridor.android.ui.account.AccountCenterJobTest.find;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.account.bean.BeanDetailListFragment;
import com.norridor.android.ui.account.bean.BeanIndexFragment;
import com.norridor.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private static String shown(Fragment fragment) {
        return fragment == null || fragment.getView() == null ? "" : AppRun.texts(fragment.getView());
    }

    /** The menu button in the toolbar that the fragment's page shows. */
    private static void clickMenu(Fragment fragment) {
        View menu = shownMenu(fragment.getView().getRootView());
        while (!menu.hasOnClickListeners()) {
            menu = (View) menu.getParent();
        }
        menu.performClick();
    }

    /** The last shown menu text in the tree: the top page's. */
    private static View shownMenu(View view) {
        View found = view.getId() == R.id.tv_menu_text && view.isShown() ? view : null;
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
        AppRun.waitUntil(() -> shown(find(activity, BeanIndexFragment.class)).contains("260"));

        clickMenu(find(activity, BeanIndexFragment.class));
        AppRun.waitUntil(() -> shown(find(activity, BeanDetailListFragment.class)).contains("兑换礼包"));
        assertContains(shown(find(activity, BeanDetailListFragment.class)), "每日签到");
        assertEquals("1001", server.last("/user/nativeAccountRecord/").params.get("userId"));
    }
}
