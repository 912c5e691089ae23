/*
 * Checks the avatar, avatar-frame and cover pickers on the profile editor. setUp opens the editor
 * from the Me tab's edit button and keeps it in the about field for every test. The open helper
 * taps a row and waits until the picker's list holds exactly the expected item rows and has laid
 * them out. Only then can getChildAt return real cells. Each test then taps a cell and checks the
 * URL or id sent in the modify request, or that nothing was sent.
 */
package com.norridor.android.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment2.AvatarFrameFragment;
import com.norridor.android.ui.fragment2.CoverPreviewFragment;
import com.norridor.android.ui.fragment2.IconPreviewFragment;
import com.norridor.android.ui.info.modify.AboutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileImagesTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AboutFragment about;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        controller = AppRun.launch();
        activity = controller.get();
        UserSession.getInstance().saveSession(activity, 5001, "s-1");
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_info_motify) != null && activity.findViewById(R.id.tv_info_motify).isShown()
                && AppRun.texts(activity.getWindow().getDecorView()).contains("林小雨"));
        activity.findViewById(R.id.tv_info_motify).performClick();
        AppRun.waitUntil(() -> find(AboutFragment.class) != null);
        about = find(AboutFragment.class);
        AppRun.waitUntil(() -> AppRun.texts(about.getView()).contains("林小雨"));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private <T extends Fragment> T find(Class<T> type) {
        // Only top-level fragments with a view count, so null means the picker has closed.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Opens the editor behind the given row of the profile screen and waits for its list to show rows. */
    private <T extends Fragment> AbsListView open(int rowId, final Class<T> type, final int rows) {
        about.getView().findViewById(rowId).performClick();
        // Polling on laidOut as well as on the fragment keeps getChildAt from running before the
        // rows exist; before layout the child count is zero.
        AppRun.waitUntil(() -> find(type) != null && laidOut((AbsListView) find(type).getView().findViewById(R.id.norridor_adapterView), rows));
        return (AbsListView) find(type).getView().findViewById(R.id.norridor_adapterView);
    }

    /** True once the list holds exactly the given item rows and has laid them out. */
    private static boolean laidOut(AbsListView list, int rows) {
        // For a ListView, getCount includes header and footer views, so they are subtracted to get
        // item rows. For example, with 1 header, no footer and a count of 2, that gives 1 row. A
        // GridView has neither, so both terms are 0.
        int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // Footers are left out of the child minimum because they may lie off screen; only the
        // headers and the item rows must be laid out.
        return list.getCount() - extra == rows && !list.isLayoutRequested() && list.getChildCount() >= headers + rows;
    }

    @Test
    public void aPickedAvatarIsSent() {
        AbsListView list = open(R.id.modify_user_icon, IconPreviewFragment.class, 1);
        // With one item row holding three cells, all three must be visible.
        assertEquals(0, countInvisibleCells(list));
        // The first item row sits right after the headers, and tapping its second cell should send
        // that cell's avatar URL.
        list.getChildAt(((ListView) list).getHeaderViewsCount()).findViewById(R.id.secondLayout).performClick();
        AppRun.waitUntil(() -> find(IconPreviewFragment.class) == null);
        assertEquals("http://127.0.0.1/img/avatar2.png", server.last("/user/nativeModifyUserInfo/").params.get("customUserImg"));
        assertEquals(activity.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts how many of the three cells in the first item row after the headers are not shown;
     * the list is cast to ListView, so this only works on list pickers.
     */
    private static int countInvisibleCells(AbsListView list) {
        int hidden = 0;
        for (int id : new int[]{R.id.firstLayout, R.id.secondLayout, R.id.thirdLayout}) {
            hidden += list.getChildAt(((ListView) list).getHeaderViewsCount()).findViewById(id).isShown() ? 0 : 1;
        }
        return hidden;
    }

    @Test
    public void aLockedFrameIsIgnoredAndAnAllowedOneIsSent() {
        // The third cell shows a frame that unlocks at level 5. Tapping it must record no request,
        // while the second cell sends frame id 2 and closes the picker.
        AbsListView grid = open(R.id.modify_avatar_frame_ll, AvatarFrameFragment.class, 3);
        String shown = AppRun.texts(grid);
        assertTrue(shown.contains("星光") && shown.contains("等级5解锁"));
        // Snapshot of all recorded requests; an unchanged total after the locked tap shows nothing
        // was sent.
        int sent = server.requests().size();
        grid.getChildAt(2).performClick();
        AppRun.waitUntil(() -> true);
        assertEquals(sent, server.requests().size());
        grid.getChildAt(1).performClick();
        AppRun.waitUntil(() -> find(AvatarFrameFragment.class) == null);
        assertEquals("2", server.last("/user/nativeModifyUserInfo/").params.get("imgBoxId"));
    }

    @Test
    public void aPickedCoverIsSentAndAFailureIsShown() {
        AbsListView list = open(R.id.modify_user_picture, CoverPreviewFragment.class, 2);
        server.put("/user/nativeModifyUserInfo/", "{\"c\":5,\"msg\":\"\",\"d\":null}");
        // Headers plus one is the second item row, whose cover URL is sent; the reply with code 5
        // must produce the failure toast carrying that code.
        list.getChildAt(((ListView) list).getHeaderViewsCount() + 1).performClick();
        AppRun.waitUntil(() -> server.last("/user/nativeModifyUserInfo/") != null
                && activity.getString(R.string.modify_failed, 5).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("http://127.0.0.1/img/cover2.png", server.last("/user/nativeModifyUserInfo/").params.get("customCoverImg"));
    }
}
