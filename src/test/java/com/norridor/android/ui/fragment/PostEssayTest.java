/*
 * Tests posting an essay for app 101, reached from its detail page or from its score list. A post
 * needs a title, or a star rating when it is a score, before anything is sent. Pictures picked
 * from the album appear as path markers in the text and are sent as Base64 JPEGs with index
 * markers. A server refusal or an oversized GIF keeps the page open with a toast. postWithPhotos
 * fills ImagePicker's folders directly, opens the post page logged in with a title and text, and
 * picks every photo through the real picker, so the two photo tests start from the same state.
 */
package com.norridor.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.PhotoFolderInfo;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.fragment2.PhotoPickerFragment;
import com.norridor.android.ui.fragment2.ScoreEssayListFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PostEssayTest {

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

    @Test
    public void anEssayWithATitleIsPostedForTheAppAndAnEmptyOneIsRefused() {
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        AppDetailFragment detail = AppDetailFragment.newInstance(101, "王者征途");
        activity.addFragment(detail);
        // The page's first request is awaited so its views and post button are in place before the
        // tap.
        AppRun.waitUntil(() -> server.last("/api/nativeQueryEssayRecommendKeyword/") != null);
        detail.getView().findViewById(R.id.ib_poss_essay).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof PostEssayFragment);
        PostEssayFragment post = (PostEssayFragment) AppRun.top(activity);

        // With neither title nor content, and then with content only, the post button must send
        // nothing.
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        ((EditText) post.getView().findViewById(R.id.essay_edt_content)).setText("第一章打不过怎么办？");
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        assertNull(server.last("/essay/nativeAddEssay/"));

        ((EditText) post.getView().findViewById(R.id.essay_edt_title)).setText("求助");
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        AppRun.waitUntil(() -> server.last("/essay/nativeAddEssay/") != null);
        assertEquals("求助", server.last("/essay/nativeAddEssay/").params.get("title"));
        assertEquals("第一章打不过怎么办？", server.last("/essay/nativeAddEssay/").params.get("content"));
        assertEquals("101", server.last("/essay/nativeAddEssay/").params.get("appId"));
        // A successful post closes the post page and returns to the app's detail.
        AppRun.waitUntil(() -> AppRun.top(activity) == detail);
    }

    @Test
    public void aScoreFromTheScoreListCarriesTheStarsNoneIsRefusedAndTheListShowsTheServersAnswer() {
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        activity.addFragment(AppDetailFragment.newInstance(101, "王者征途"));
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_header_score_average) != null);
        activity.findViewById(R.id.tv_header_score_average).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof ScoreEssayListFragment);
        ScoreEssayListFragment scores = (ScoreEssayListFragment) AppRun.top(activity);
        ListView list = (ListView) scores.getView().findViewById(R.id.norridor_adapterView);
        AppRun.waitUntil(() -> AppRun.texts(list).contains("前期先做主线，每天记得领体力。"));
        // The score list's next reply is replaced so the reload after posting shows the new score
        // next to the older one.
        server.put("/essay/nativeGamescoreList/", "{\"c\":0,\"msg\":\"\",\"d\":{\"list\":["
                + "{\"essayId\":9005,\"title\":\"游戏评分\",\"content\":\"画面精美，打击感十足\",\"score\":\"8\",\"user\":{\"userId\":5001,\"nick\":\"林小雨\"}},"
                + "{\"essayId\":9001,\"title\":\"新手开荒攻略\",\"content\":\"前期先做主线\",\"score\":\"9\",\"user\":{\"userId\":5002,\"nick\":\"陈默\"}}],"
                + "\"my_score\":\"8\",\"global_score\":\"8.5\"}}");

        scores.getView().findViewById(R.id.ib_score_essay).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof PostEssayFragment);
        PostEssayFragment post = (PostEssayFragment) AppRun.top(activity);
        ((EditText) post.getView().findViewById(R.id.essay_edt_content)).setText("画面精美，打击感十足");
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        // Content without stars is refused locally.
        assertNull(server.last("/essay/nativeAddEssay/"));

        ((RatingBar) post.getView().findViewById(R.id.rb_essay_post_score)).setRating(4);
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        AppRun.waitUntil(() -> server.last("/essay/nativeAddEssay/") != null);
        Map<String, String> sent = server.last("/essay/nativeAddEssay/").params;
        assertEquals("1", sent.get("bizType"));
        assertEquals("8", sent.get("score"));
        assertEquals("101", sent.get("appId"));
        assertEquals("画面精美，打击感十足", sent.get("content"));
        // After the post, the score list is shown again and has reloaded the server's new answer.
        AppRun.waitUntil(() -> AppRun.top(activity) == scores && AppRun.texts(list).contains("画面精美，打击感十足"));
        assertTrue(AppRun.texts(list).contains("陈默"));
    }

    @Test
    public void picturesPickedFromTheAlbumGoIntoTheTextAndWithThePostAndARefusalKeepsThePage() throws Exception {
        // what a scan of the device's album found: two small real images
        ArrayList<PhotoInfo> album = new ArrayList<PhotoInfo>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(activity.getCacheDir(), name);
            // Each file is a real 20x10 JPEG in the cache dir, so the app can read and encode it.
            ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", file);
            PhotoInfo photo = new PhotoInfo();
            photo.setOriginalFilePath(file.getPath());
            album.add(photo);
        }
        final PostEssayFragment post = postWithPhotos(album);
        final Fragment detail = AppRun.find(activity.getSupportFragmentManager(), AppDetailFragment.class);
        EditText content = (EditText) post.getView().findViewById(R.id.essay_edt_content);
        // While editing, each picture shows as a marker holding its file path, after the typed
        // text.
        assertTrue(content.getText().toString().startsWith("看图 [photo_" + album.get(0).getOriginalFilePath() + "] "));

        // The refusal uses c 1 with a message; the toast shows that message and the page must stay
        // open.
        server.put("/essay/nativeAddEssay/", "{\"c\":1,\"msg\":\"内容含有敏感词\",\"d\":null}");
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        AppRun.waitUntil(() -> "内容含有敏感词".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppRun.top(activity) == post);

        // On success, the reply's add_point of 5 is formatted into the success toast and the page
        // closes.
        server.put("/essay/nativeAddEssay/", "{\"c\":0,\"msg\":\"\",\"d\":{\"add_point\":5}}");
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) == detail);
        assertEquals(activity.getString(R.string.toast_send_success_add_point, 5), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.last("/essay/nativeAddEssay/").params;
        // The path markers are sent as indices into the image array in pick order, and the
        // trailing space is gone.
        assertEquals("看图 [photo_0]  [photo_1]", sent.get("content"));
        JSONArray images = new JSONArray(sent.get("image"));
        assertEquals(2, images.length());
        // Image 1 is the second picked file and has to be a real JPEG as well.
        byte[] jpeg = Base64.getMimeDecoder().decode(images.getString(1));
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    @Test
    public void aGifOverTwoMegabytesIsRefusedAndThePageStays() throws Exception {
        File file = new File(activity.getCacheDir(), "big.gif");
        // 2,100,000 bytes is over two megabytes whether that means 2,000,000 or 2,097,152; the
        // GIF89a header makes the file a GIF, and the rest is zeros.
        byte[] gif = new byte[2100000];
        System.arraycopy("GIF89a".getBytes(StandardCharsets.US_ASCII), 0, gif, 0, 6);
        Files.write(file.toPath(), gif);
        PhotoInfo photo = new PhotoInfo();
        photo.setOriginalFilePath(file.getPath());
        ArrayList<PhotoInfo> album = new ArrayList<PhotoInfo>();
        album.add(photo);
        final PostEssayFragment post = postWithPhotos(album);
        post.getView().findViewById(R.id.layout_menu_button).performClick();
        // The refusal comes before upload, with the message ErrorMessages gives for code 20001,
        // and no post request is made.
        AppRun.waitUntil(() -> ErrorMessages.errorMessage(20001, null).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.last("/essay/nativeAddEssay/"));
        assertTrue(AppRun.top(activity) == post);
    }

    /** Opens app 101's post page logged in, titled and with text, and picks the album's photos into the text. */
    private PostEssayFragment postWithPhotos(ArrayList<PhotoInfo> album) {
        ArrayList<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
        folders.add(new PhotoFolderInfo("Camera", album));
        // Handing the folder list to ImagePicker directly means the picker shows these photos
        // without any media scan.
        ImagePicker.getInstance().onFoldersLoaded(folders);

        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        AppDetailFragment detail = AppDetailFragment.newInstance(101, "王者征途");
        activity.addFragment(detail);
        AppRun.waitUntil(() -> server.last("/api/nativeQueryEssayRecommendKeyword/") != null);
        detail.getView().findViewById(R.id.ib_poss_essay).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof PostEssayFragment);
        PostEssayFragment post = (PostEssayFragment) AppRun.top(activity);
        ((EditText) post.getView().findViewById(R.id.essay_edt_title)).setText("截图");
        EditText content = (EditText) post.getView().findViewById(R.id.essay_edt_content);
        content.setText("看图");
        // With the cursor at the end, the picked markers follow the text, as the startsWith check
        // expects.
        content.setSelection(content.length());

        post.getView().findViewById(R.id.essay_photo).performClick();
        AppRun.waitUntil(() -> post.getChildFragmentManager().findFragmentByTag("select") != null
                && post.getChildFragmentManager().findFragmentByTag("select").getView() != null);
        RecyclerView sources = (RecyclerView) post.getChildFragmentManager().findFragmentByTag("select").getView().findViewById(R.id.rv_dialog_list);
        AppRun.waitUntil(() -> sources.getChildCount() == 2);
        // Child 1 of the source chooser is the album, which opens the photo picker.
        sources.getChildAt(1).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof PhotoPickerFragment);
        Fragment picker = AppRun.top(activity);
        GridView grid = (GridView) picker.getView().findViewById(R.id.gv_gallery_photos);
        AppRun.waitUntil(() -> grid.getAdapter().getCount() == album.size());
        for (int i = 0; i < album.size(); i++) {
            // Every photo is selected in album order by clicking its frame in a freshly built grid
            // cell.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.fl_grid_photo).performClick();
        }
        // The menu text confirms the selection and returns to the post page.
        picker.getView().findViewById(R.id.tv_menu_text).performClick();
        // Waiting for the last photo's marker makes sure every picked photo has been inserted
        // before the test goes on.
        AppRun.waitUntil(() -> AppRun.top(activity) == post && content.getText().toString().contains("[photo_" + album.get(album.size() - 1).getOriginalFilePath() + "]"));
        return post;
    }
}
