/*
 * Drives an essay's detail page end to end under Robolectric against a local API server started
 * fresh for each test, and checks the requests that server records. Each test launches the main
 * activity, may store a logged-in session, opens essay 9001 through openEssay, taps the page's
 * real views and waits on AppRun.waitUntil for the asynchronous results. The tests cover four
 * things: the like check and like, a comment carrying a mention, an emoticon and a camera image,
 * the login redirect when logged out, and sharing the essay's summary and link. Teardown logs out
 * and stops the server, so no session or port carries over to the next test.
 */
package com.norridor.android.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment2.FollowUserListFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EssayDetailTest {

    /**
     * Records every request the app makes; last(path) gives the newest request to that path, or
     * null if none was made.
     */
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

    /**
     * Adds essay 9001 with its page address and waits until the fragment is visible, so its views
     * exist before any tap.
     */
    private EssayDetailFragment openEssay() {
        EssayDetailFragment essay = EssayDetailFragment.newInstance(9001, "http://m.portal.example/m/essayDetail/?id=9001", null);
        activity.addFragment(essay);
        AppRun.waitUntil(() -> essay.isVisible());
        return essay;
    }

    @Test
    public void aCommentCarriesItsMentionEmoticonAndImageAnEmptyOneIsRefusedAndALikeIsSent() throws Exception {
        // Logs in as user 5001 with session id s5001; the like and comment calls below need a
        // session, and the third test shows what happens without one.
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        EssayDetailFragment essay = openEssay();
        // Opening the page alone sends the like check, carrying the essay id.
        AppRun.waitUntil(() -> server.last("/essay/nativeCheckLike/") != null);
        assertEquals("9001", server.last("/essay/nativeCheckLike/").params.get("essayId"));

        View page = essay.getView();
        // Send is tapped with an empty input, and the assertion below shows it posts no comment.
        page.findViewById(R.id.btnSend).performClick();
        // With nothing typed, this same button sends a like, type 0, for the logged-in user.
        page.findViewById(R.id.iv_essay_detail_emoticon).performClick();
        AppRun.waitUntil(() -> server.last("/essay/nativeAddLike/") != null);
        assertNull(server.last("/essay/nativeAddComment/"));
        assertEquals("0", server.last("/essay/nativeAddLike/").params.get("type"));
        assertEquals("5001", server.last("/essay/nativeAddLike/").params.get("userId"));

        EditText input = (EditText) page.findViewById(R.id.edt_detail_essay_content);
        input.setText("说得好 ");
        // The cursor goes to the end so the mention is inserted after the typed text, which the
        // startsWith check below relies on.
        input.setSelection(input.length());
        page.findViewById(R.id.iv_detail_essay_cessay_at).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof FollowUserListFragment);
        ListView users = (ListView) AppRun.top(activity).getView().findViewById(R.id.norridor_adapterView);
        AppRun.waitUntil(() -> AppRun.texts(users).contains("阿杰"));
        // A fresh row is built from the adapter and clicked, which reaches the row's click
        // handling without scrolling; row 1 is the followed user whose id the server gives as
        // 5003.
        users.getAdapter().getView(1, null, users).performClick();
        // Picking a user closes the follow list and returns to the essay.
        AppRun.waitUntil(() -> AppRun.top(activity) == essay);

        page.findViewById(R.id.iv_essay_detail_emoticon).performClick();
        // the keyboard that the tap asked for comes up (the layout reports it), a second tap swaps it for the emoticons
        essay.onKeyboardHeightChanged(600);
        page.findViewById(R.id.iv_essay_detail_emoticon).performClick();
        AppRun.waitUntil(() -> page.findViewById(R.id.gv_essay_detail_emoticon) != null);
        android.widget.GridView emoticons = (android.widget.GridView) page.findViewById(R.id.gv_essay_detail_emoticon);
        // At least two emoticons are needed because item 1 is the one picked, and its phrase is
        // kept to check the end of the content.
        AppRun.waitUntil(() -> emoticons.getAdapter() != null && emoticons.getAdapter().getCount() > 1);
        String phrase = ((com.norridor.android.entity.Emoticon) emoticons.getAdapter().getItem(1)).getPhrase();
        emoticons.performItemClick(null, 1, 1);

        // an image from the camera: the test writes a small JPEG where the capture was asked to go, and answers
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera button opens a source chooser, added as a child fragment tagged select.
        page.findViewById(R.id.iv_detail_essay_camera).performClick();
        AppRun.waitUntil(() -> essay.getChildFragmentManager().findFragmentByTag("select") != null
                && essay.getChildFragmentManager().findFragmentByTag("select").getView() != null);
        RecyclerView sources = (RecyclerView) essay.getChildFragmentManager().findFragmentByTag("select").getView().findViewById(R.id.rv_dialog_list);
        // The chooser has two sources; child 0 starts a capture for a result, child 1 is the album
        // used in the post tests.
        AppRun.waitUntil(() -> sources.getChildCount() == 2);
        sources.getChildAt(0).performClick();
        // Robolectric records the capture intent instead of starting a camera, so its output Uri
        // can be read back.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // RESULT_OK comes with null data, so the image has to be read from the output path written
        // above.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        TextView photoCount = (TextView) page.findViewById(R.id.tv_photos_count);
        AppRun.waitUntil(() -> "1".equals(photoCount.getText().toString()));

        page.findViewById(R.id.btnSend).performClick();
        AppRun.waitUntil(() -> server.last("/essay/nativeAddComment/") != null);
        Map<String, String> sent = server.last("/essay/nativeAddComment/").params;
        // The content is the assertion message so a failure shows it; it must keep the order of
        // input: the typed text, then the mention, then the emoticon phrase.
        assertTrue(sent.get("content"), sent.get("content").startsWith("说得好") && sent.get("content").contains("阿杰") && sent.get("content").endsWith(phrase));
        assertEquals("9001", sent.get("essayId"));
        assertEquals("[5003]", sent.get("atFollowing"));
        JSONArray images = new JSONArray(sent.get("image"));
        assertEquals(1, images.length());
        // The MIME decoder skips line breaks that the encoder may put into long Base64 text.
        byte[] jpeg = Base64.getMimeDecoder().decode(images.getString(0));
        // The first two bytes 0xff 0xd8 are the JPEG start-of-image marker, which shows a real
        // JPEG was sent.
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    @Test
    public void aLoggedOutLikeLeadsToLogin() {
        // With no session stored, the like button must lead to login and send nothing.
        EssayDetailFragment essay = openEssay();
        essay.getView().findViewById(R.id.iv_essay_detail_emoticon).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof LoginFragment);
        assertNull(server.last("/essay/nativeAddLike/"));
    }

    @Test
    public void sharingTheEssayToWeChatSendsItsSummaryAndLink() {
        EssayDetailFragment essay = openEssay();
        android.webkit.WebView web = (android.webkit.WebView) essay.getView().findViewById(R.id.wv_browser);
        // the page reports its essay the way its script does
        com.norridor.android.entity.js.NorridorJavaScriptInterface page = (com.norridor.android.entity.js.NorridorJavaScriptInterface)
                org.robolectric.Shadows.shadowOf(web).getJavascriptInterface("norridor");
        page.setEssayInfo("{\"essayTitle\":\"新手开荒攻略\",\"appName\":\"王者征途\",\"appIcon\":\"http://127.0.0.1/img/icon.png\"}");
        // The test waits for the fragment to report itself active before it uses the share menu.
        AppRun.waitUntil(() -> essay.isActive());
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) essay.getView().findViewById(R.id.toolbar);
        // The menu handler is called directly with the toolbar's share item, which is the same as
        // choosing it.
        essay.onMenuItemClick(toolbar.getMenu().findItem(R.id.actionbar_share));
        AppRun.waitUntil(() -> essay.getChildFragmentManager().findFragmentByTag("share") != null
                && essay.getChildFragmentManager().findFragmentByTag("share").getView() != null);
        android.support.v7.widget.RecyclerView targets = (android.support.v7.widget.RecyclerView)
                essay.getChildFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.rv_dialog_list);
        // Four share targets are listed; child 0 is the WeChat one this test taps.
        AppRun.waitUntil(() -> targets.getChildCount() == 4);
        // SENT is static and outlives a test, so it is cleared first and only this tap's request
        // gets counted.
        com.tencent.mm.sdk.openapi.WXAPIFactory.SENT.clear();
        targets.getChildAt(0).performClick();
        AppRun.waitUntil(() -> !com.tencent.mm.sdk.openapi.WXAPIFactory.SENT.isEmpty());
        com.tencent.mm.sdk.modelmsg.WXMediaMessage sent = com.tencent.mm.sdk.openapi.WXAPIFactory.SENT.get(0).message;
        assertTrue(sent.description, sent.description.contains("新手开荒攻略") && sent.description.contains("王者征途"));
        // The shared link is built from the page address given in openEssay, so it ends with the
        // essay's path and id.
        assertTrue(((com.tencent.mm.sdk.modelmsg.WXWebpageObject) sent.mediaObject).webpageUrl.endsWith("/m/essayDetail/?id=9001"));
    }
}
