/*
 * Covers another user's zone and its message board. Zones are opened from the following list or by
 * adding the post fragment for viewer 5001 and owner 5002. Follow toggling is checked for both a
 * success and a refused unfollow, and posting checks the empty-message refusal and the sent
 * content. Replies come in through the board page's script hook and carry the reply id, the nick
 * prefix and photos picked through the album dialog. A reply before following is refused. Each
 * test waits on fragments, toasts or recorded requests, then checks the parameters the server
 * recorded.
 */
package com.norridor.android.ui.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.PhotoFolderInfo;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.MessageBoardDetailFragment;
import com.norridor.android.ui.fragment.MessagePostFragment;
import com.norridor.android.ui.fragment.UserZoneFragment;
import com.norridor.android.ui.fragment2.HisEssayListFragment;
import com.norridor.android.ui.fragment2.PhotoPickerFragment;
import com.norridor.android.ui.fragment2.UserListFragment;
import com.norridor.android.ui.home.InfoFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserZoneTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        controller = AppRun.launch();
        activity = controller.get();
        UserSession.getInstance().saveSession(activity, 5001, "s-1");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    /** The showing fragment of the type, searched through the child fragments too. */
    private <T extends Fragment> T find(Class<T> type) {
        return AppRun.find(activity.getSupportFragmentManager(), type);
    }

    @Test
    public void aFollowedUsersZoneIsOpenedFromTheListAndTheFollowIsToggled() {
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        AppRun.waitUntil(() -> find(InfoFragment.class) != null);
        find(InfoFragment.class).getView().findViewById(R.id.tv_info_following_sum).performClick();
        AppRun.waitUntil(() -> find(UserListFragment.class) != null && AppRun.texts(find(UserListFragment.class).getView()).contains("阿杰"));
        assertTrue(AppRun.texts(find(UserListFragment.class).getView()).contains("陈默"));
        // The following list sends the saved session.
        assertEquals("s-1", server.last("/user/nativeFollowingList/").params.get("sessionId"));

        ListView list = findList(find(UserListFragment.class).getView());
        // The first adapter row is built fresh and clicked, opening user 5002's zone.
        list.getAdapter().getView(0, null, list).performClick();
        AppRun.waitUntil(() -> find(UserZoneFragment.class) != null && AppRun.texts(find(UserZoneFragment.class).getView()).contains("攻略写手，欢迎交流"));
        // Only the value is checked, since the request is expected to carry 5002 under some
        // parameter.
        assertTrue(server.last("/user/nativeUserZone/").params.containsValue("5002"));

        View follow = find(UserZoneFragment.class).getView().findViewById(R.id.tv_info_follow);
        follow.performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.follow_user_success_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.last("/user/nativeFollowUser/").params.containsValue("5002"));

        // a message on the zone's board: an empty one is refused
        View post = find(com.norridor.android.ui.fragment.MessagePostFragment.class).getView();
        post.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.toast_empty_content), ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) post.findViewById(R.id.edt_message_content)).setText("你好，陈默");
        // After text is entered the same tap sends it, and the message goes to the zone owner
        // 5002.
        post.findViewById(R.id.btnSend).performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你好，陈默", server.last("/essay/nativeAddMessageBoardMessage/").params.get("content"));
        assertEquals("5002", server.last("/essay/nativeAddMessageBoardMessage/").params.get("ownerUserId"));

        // A reply with code 1 refuses the unfollow. The wait ends only once the follow view is
        // enabled again, so the retry tap below can register.
        server.put("/user/nativeUnFollowUser/", "{\"c\":1,\"msg\":\"稍后再试\",\"d\":null}");
        follow.performClick();
        AppRun.waitUntil(() -> server.last("/user/nativeUnFollowUser/") != null && follow.isEnabled());
        server.put("/user/nativeUnFollowUser/", "{\"c\":0,\"msg\":\"\",\"d\":null}");
        follow.performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.unfollow_user_success_tips).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theZonesEssayCountOpensTheUsersEssays() {
        // Adding the post fragment with viewer 5001 and owner 5002 brings up 5002's zone without
        // going through the lists.
        activity.addFragment(com.norridor.android.ui.fragment.MessagePostFragment.newInstance(5001, 5002, "s-1"));
        AppRun.waitUntil(() -> find(UserZoneFragment.class) != null && AppRun.texts(find(UserZoneFragment.class).getView()).contains("攻略写手，欢迎交流"));
        find(UserZoneFragment.class).getView().findViewById(R.id.tv_info_essay_sum).performClick();
        AppRun.waitUntil(() -> find(HisEssayListFragment.class) != null && AppRun.texts(find(HisEssayListFragment.class).getView()).contains("三国战纪连招心得"));
        assertTrue(AppRun.texts(find(HisEssayListFragment.class).getView()).contains("新手开荒攻略"));
        ApiServer.Recorded sent = server.last("/essay/nativeEssayByHostId/");
        assertEquals("5002", sent.params.get("hostId"));
        // The essay list asks for page 1 first, with the zone owner as host and the saved session.
        assertEquals("1", sent.params.get("p"));
        assertEquals("s-1", sent.params.get("sessionId"));
    }

    @Test
    public void aReplyWithPicturesOnTheZonesBoardCarriesTheReplyIdAndIsRefusedBeforeTheFollow() throws Exception {
        activity.addFragment(MessagePostFragment.newInstance(5001, 5002, "s-1"));
        AppRun.waitUntil(() -> find(UserZoneFragment.class) != null && AppRun.texts(find(UserZoneFragment.class).getView()).contains("攻略写手，欢迎交流"));
        MessagePostFragment post = find(MessagePostFragment.class);
        EditText box = (EditText) post.getView().findViewById(R.id.edt_message_content);
        WebView board = (WebView) find(MessageBoardFragment.class).getView().findViewById(R.id.wv_browser);
        // Before following, a reply from the page is refused with a toast and the box stays empty.
        replyFromPage(board, "陈默", 8001);
        AppRun.waitUntil(() -> "请先关注该用户再进行留言！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", box.getText().toString());

        find(UserZoneFragment.class).getView().findViewById(R.id.tv_info_follow).performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.follow_user_success_tips).equals(ShadowToast.getTextOfLatestToast()));
        replyFromPage(board, "陈默", 8001);
        // the box gets the nick and the keyboard comes up for the reply
        AppRun.waitUntil(() -> "陈默: ".equals(box.getText().toString()) && keyboardShown());
        // Appended after the nick prefix, so the sent content is the prefix followed by this text.
        box.append("谢谢分享");
        pickPhotos(post, R.id.iv_message_camera, 2);
        TextView count = (TextView) post.getView().findViewById(R.id.tv_photos_count);
        AppRun.waitUntil(() -> count.getVisibility() == View.VISIBLE && "2".equals(count.getText().toString()));

        post.getView().findViewById(R.id.btnSend).performClick();
        // The photo count hiding after the send is the signal that the picked pictures were
        // cleared.
        AppRun.waitUntil(() -> server.last("/essay/nativeAddMessageBoardMessage/") != null && count.getVisibility() != View.VISIBLE);
        Map<String, String> sent = server.last("/essay/nativeAddMessageBoardMessage/").params;
        assertEquals("8001", sent.get("replyId"));
        assertEquals("陈默: 谢谢分享", sent.get("content"));
        assertEquals("5002", sent.get("ownerUserId"));
        // The image parameter is a JSON array holding one entry for each picked photo.
        assertEquals(2, new JSONArray(sent.get("image")).length());
        assertEquals("", box.getText().toString());
    }

    @Test
    public void aReplyInAMessagesDetailCarriesTheReplyIdAndClearsTheBoxAndPictures() throws Exception {
        activity.addFragment(MessagePostFragment.newInstance(5001, 5002, "s-1"));
        AppRun.waitUntil(() -> find(MessageBoardFragment.class) != null);
        WebView board = (WebView) find(MessageBoardFragment.class).getView().findViewById(R.id.wv_browser);
        // the board page's link to one message's replies
        shadowOf(board).getWebViewClient().shouldOverrideUrlLoading(board, "http://m.gamesite.example/essay/message_board_comment_detail/?msgId=8001");
        AppRun.waitUntil(() -> find(MessageBoardDetailFragment.class) != null);
        MessageBoardDetailFragment detail = find(MessageBoardDetailFragment.class);
        EditText box = (EditText) detail.getView().findViewById(R.id.edt_detail_message_board_content);
        replyFromPage((WebView) detail.getView().findViewById(R.id.wv_browser), "阿杰", 8002);
        AppRun.waitUntil(() -> "阿杰: ".equals(box.getText().toString()) && keyboardShown());
        box.append("同意");
        pickPhotos(detail, R.id.iv_detail_message_board_camera, 2);
        TextView count = (TextView) detail.getView().findViewById(R.id.tv_photos_count);
        AppRun.waitUntil(() -> count.getVisibility() == View.VISIBLE && "2".equals(count.getText().toString()));

        detail.getView().findViewById(R.id.btnSend).performClick();
        AppRun.waitUntil(() -> server.last("/essay/nativeAddMessageBoardMessage/") != null && count.getVisibility() != View.VISIBLE);
        Map<String, String> sent = server.last("/essay/nativeAddMessageBoardMessage/").params;
        assertEquals("8002", sent.get("replyId"));
        assertEquals("阿杰: 同意", sent.get("content"));
        assertEquals(2, new JSONArray(sent.get("image")).length());
        assertEquals("", box.getText().toString());
    }

    private boolean keyboardShown() {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    /** The page's script calls the app's reply hook, from the web view's bridge thread as a page does. */
    private static void replyFromPage(WebView web, String nick, int id) throws Exception {
        // The hook object is fetched by the name it was registered under and its method is called
        // by reflection. setAccessible allows the call even if the hook's class is not public.
        Object hook = shadowOf(web).getJavascriptInterface("norridor");
        Method addComment = hook.getClass().getMethod("addComment", String.class, int.class);
        addComment.setAccessible(true);
        // The call runs on a separate thread and join waits for it to return, so the app's
        // handling of an off-main-thread call is exercised before the test continues.
        Thread bridge = new Thread(() -> {
            try {
                addComment.invoke(hook, nick, id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        bridge.join();
    }

    /** Picks that many small real images through the page's camera button, the source dialog and the album. */
    private void pickPhotos(Fragment page, int cameraButton, int count) throws Exception {
        // Writes count 20 by 10 JPEG files to the cache directory and hands them to the image
        // picker in one folder. The picker shows them as if a scan of the album had found them, so
        // the grid has exactly count photos.
        ArrayList<PhotoInfo> album = new ArrayList<PhotoInfo>();
        for (int i = 0; i < count; i++) {
            File file = new File(activity.getCacheDir(), "photo" + i + ".jpg");
            ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", file);
            PhotoInfo photo = new PhotoInfo();
            photo.setOriginalFilePath(file.getPath());
            album.add(photo);
        }
        ArrayList<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
        folders.add(new PhotoFolderInfo("Camera", album));
        // what a scan of the device's album found
        ImagePicker.getInstance().onFoldersLoaded(folders);

        page.getView().findViewById(cameraButton).performClick();
        // The source dialog is added to the page's child manager under "select", and its view must
        // exist before its list can be read.
        AppRun.waitUntil(() -> page.getChildFragmentManager().findFragmentByTag("select") != null
                && page.getChildFragmentManager().findFragmentByTag("select").getView() != null);
        RecyclerView sources = (RecyclerView) page.getChildFragmentManager().findFragmentByTag("select").getView().findViewById(R.id.rv_dialog_list);
        AppRun.waitUntil(() -> sources.getChildCount() == 2);
        // Of the two source rows, the second opens the album picker.
        sources.getChildAt(1).performClick();
        AppRun.waitUntil(() -> find(PhotoPickerFragment.class) != null);
        View picker = find(PhotoPickerFragment.class).getView();
        GridView grid = (GridView) picker.findViewById(R.id.gv_gallery_photos);
        AppRun.waitUntil(() -> grid.getAdapter().getCount() == count);
        for (int i = 0; i < count; i++) {
            // Each cell is built fresh through the adapter and its photo frame tapped to select
            // it.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.fl_grid_photo).performClick();
        }
        // The menu text confirms the selection; the picker closing means the photos were handed
        // back to the page.
        picker.findViewById(R.id.tv_menu_text).performClick();
        AppRun.waitUntil(() -> find(PhotoPickerFragment.class) == null);
    }

    /**
     * Depth-first search returning the first ListView in child order, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
