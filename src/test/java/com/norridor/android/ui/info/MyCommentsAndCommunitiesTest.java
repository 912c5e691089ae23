/*
 * Tests the logged-in user's own screens under the Info tab. setUp saves a session for user 5001,
 * clicks the third tab and waits for InfoFragment. The tests then list the user's comments, change
 * the remark on a followed community and change the remark on a followed user. Both remark dialogs
 * reject a 21-character entry with a toast and no request, then accept a short one, which is sent
 * and shown.
 */
package com.norridor.android.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment2.IndexCommunityFragment;
import com.norridor.android.ui.fragment2.MyCommentFragment;
import com.norridor.android.ui.fragment2.UserListFragment;
import com.norridor.android.ui.home.InfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyCommentsAndCommunitiesTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        controller = AppRun.launch();
        activity = controller.get();
        // The session is saved before the tab is opened, so the Info screen and its requests see
        // user 5001.
        UserSession.getInstance().saveSession(activity, 5001, "s-1");
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        AppRun.waitUntil(() -> find(InfoFragment.class) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private <T extends Fragment> T find(Class<T> type) {
        return AppRun.find(activity.getSupportFragmentManager(), type);
    }

    @Test
    public void myCommentsAreListed() {
        // The my-comments entry opens MyCommentFragment, whose request carries the session's user
        // id.
        find(InfoFragment.class).getView().findViewById(R.id.layout_info_mycommment).performClick();
        AppRun.waitUntil(() -> find(MyCommentFragment.class) != null
                && AppRun.texts(find(MyCommentFragment.class).getView()).contains("辅助选哪个好？"));
        assertTrue(AppRun.texts(find(MyCommentFragment.class).getView()).contains("太有用了，谢谢！"));
        assertEquals("5001", server.last("/essay/nativeCommentByUserId/").params.get("userId"));
    }

    @Test
    public void aFollowedCommunityGetsANewRemark() {
        find(InfoFragment.class).getView().findViewById(R.id.layout_info_mygame).performClick();
        // Waits for a laid-out row that has the remark control, because rowOf only finds such
        // rows.
        AppRun.waitUntil(() -> find(IndexCommunityFragment.class) != null
                && rowOf(find(IndexCommunityFragment.class).getView(), "星海幻想") != null);
        // The community's current remark, from the server's default data, is shown before editing.
        assertTrue(AppRun.texts(find(IndexCommunityFragment.class).getView()).contains("北京一区"));

        rowOf(find(IndexCommunityFragment.class).getView(), "星海幻想").findViewById(R.id.tv_remark_motify).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("motify_remark") != null);
        // The dialog fragment's content view holds both the input and the positive button.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("motify_remark")).getView();
        EditText input = (EditText) dialog.findViewById(R.id.edt_community_remark);
        // Twenty-one characters (twice 一 to 十 plus 一) are rejected with the wrong-length toast.
        input.setText("一二三四五六七八九十一二三四五六七八九十一");
        dialog.findViewById(R.id.tv_dialog_content_action_positive).performClick();
        assertEquals(activity.getString(R.string.modify_remark_wrong_length), ShadowToast.getTextOfLatestToast());
        // No remark request may be sent for a rejected entry.
        assertEquals(null, server.last("/user/nativeModifyUserAppSvrRole/"));

        input.setText("华东二区");
        dialog.findViewById(R.id.tv_dialog_content_action_positive).performClick();
        // The row is found again by the new remark, which proves the list shows it.
        AppRun.waitUntil(() -> rowOf(find(IndexCommunityFragment.class).getView(), "华东二区") != null);
        ApiServer.Recorded sent = server.last("/user/nativeModifyUserAppSvrRole/");
        // The request names the community's app id and carries the remark as svrrole.
        assertEquals("102", sent.params.get("appId"));
        assertEquals("华东二区", sent.params.get("svrrole"));
        assertEquals(activity.getString(R.string.modify_remark_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFollowedUserGetsARemarkThatTheFollowingListShows() {
        // The following count opens UserListFragment.
        find(InfoFragment.class).getView().findViewById(R.id.tv_info_following_sum).performClick();
        AppRun.waitUntil(() -> find(UserListFragment.class) != null && AppRun.texts(find(UserListFragment.class).getView()).contains("阿杰"));
        ListView list = (ListView) find(UserListFragment.class).getView().findViewById(R.id.norridor_adapterView);
        // Row 0 is built fresh by the adapter; its own remark control opens the dialog. The dialog
        // uses the same "motify_remark" tag, but its input is edt_remark.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_motify_remark).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("motify_remark") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("motify_remark")).getView();
        EditText input = (EditText) dialog.findViewById(R.id.edt_remark);
        input.setText("一二三四五六七八九十一二三四五六七八九十一");
        dialog.findViewById(R.id.tv_dialog_content_action_positive).performClick();
        assertEquals(activity.getString(R.string.modify_remark_wrong_length), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.last("/user/nativeModifyFollowUserRemark/"));

        input.setText("老同学");
        dialog.findViewById(R.id.tv_dialog_content_action_positive).performClick();
        // The row shows the new remark followed by the user's nickname in parentheses.
        AppRun.waitUntil(() -> AppRun.texts(list).contains("老同学 (陈默)"));
        ApiServer.Recorded sent = server.last("/user/nativeModifyFollowUserRemark/");
        // The followed user's id goes as targetUserId, the remark again as svrrole, and type is 1.
        assertEquals("5002", sent.params.get("targetUserId"));
        assertEquals("老同学", sent.params.get("svrrole"));
        assertEquals("1", sent.params.get("type"));
        assertEquals(activity.getString(R.string.modify_remark_success), ShadowToast.getTextOfLatestToast());
    }

    /** The list row showing the given text, if one is laid out. */
    private static View rowOf(View root, String text) {
        if (root instanceof android.widget.AdapterView) {
            ViewGroup list = (ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRun.texts(list.getChildAt(i)).contains(text) && list.getChildAt(i).findViewById(R.id.tv_remark_motify) != null) {
                    return list.getChildAt(i);
                }
            }
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
