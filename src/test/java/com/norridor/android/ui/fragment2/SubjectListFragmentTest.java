/*
 * Checks navigation from the topic list. Tapping a topic opens SubjectDetailFragment and requests
 * topic 202, and tapping an app inside it opens AppDetailFragment and requests app 102. No
 * response is registered here, so the titles and ids come from what the server answers after
 * AppRun.startServer.
 */
package com.norridor.android.ui.fragment2;

import static org.junit.Assert.assertEquals;

import com.norridor.android.AppRun;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectListFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTopicOpensItsDetailAndAnAppOfItOpensTheAppDetail() {
        final MainActivity activity = AppRun.launch().get();
        activity.addFragment(SubjectListFragment.newInstance());
        // Waiting for the topic title as well as the fragment ensures the list has data before the
        // tap searches it.
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof SubjectListFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("经典街机合集"));

        Taps.tap(activity.getCurrentFragment().getView(), "经典街机合集");
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof SubjectDetailFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("星海幻想"));
        // The detail request carries the tapped topic's id.
        assertEquals("202", server.last("/subject/nativeSubjectDetail/").params.get("subjectId"));

        // Taps climbs from the title to the clickable row, so the row's click handler runs.
        Taps.tap(activity.getCurrentFragment().getView(), "星海幻想");
        // Waits for the detail request as well as the fragment, because the appId is read from
        // that request next.
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof AppDetailFragment
                && server.last("/api/nativeDetail/") != null);
        assertEquals("102", server.last("/api/nativeDetail/").params.get("appId"));
    }
}
