package com.norridor.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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

    private Fragment top() {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) != null && list.get(i).isVisible() && list.get(i).getId() == R.id.baseContent) {
                return list.get(i);
            }
        }
        return null;
    }

    @Test
    public void anEssayWithATitleIsPostedForTheAppAndAnEmptyOneIsRefused() {
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        AppDetailFragment detail = AppDetailFragment.newInstance(101, "王者征途");
        activity.addFragment(detail);
        AppRun.waitUntil(() -> server.last("/api/nativeQueryEssayRecommendKeyword/") != null);
        detail.getView().findViewById(R.id.ib_poss_essay).performClick();
        AppRun.waitUntil(() -> top() instanceof PostEssayFragment);
        PostEssayFragment post = (PostEssayFragment) top();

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
        AppRun.waitUntil(() -> top() == detail);
    }
}
