/*
 * Launches MainActivity under Robolectric and reaches the settings page through openSettings,
 * which each test must call because it creates the controller that tearDown destroys. The first
 * test switches off message receiving, refuses and then accepts clearing the cache in the "showf"
 * dialog, and relaunches to see the flag kept. The second test serves an update answer and opens
 * About. It checks the shown version, that checking for a new version sends a request and adds an
 * "update" child fragment, and that tapping the logo starts LogoActivity.
 */
package com.norridor.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.ui.activity.LogoActivity;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.AboutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        // Without a call to openSettings, controller is null and this throws; after the relaunch
        // in the first test, the second controller ends here because the first was already
        // destroyed.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Launches and opens Me -> settings. */
    private void openSettings() {
        controller = AppRun.launch();
        activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_me_setting) != null && activity.findViewById(R.id.layout_me_setting).isShown());
        activity.findViewById(R.id.layout_me_setting).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_settings_receivemsg) != null);
    }

    @Test
    public void aSwitchedOffFlagIsKeptAcrossAStartAndTheCacheIsClearedOnlyAfterConfirming() throws Exception {
        openSettings();
        CheckBox msg = (CheckBox) activity.findViewById(R.id.cbox_settings_receivemsg);
        assertTrue(msg.isChecked());
        activity.findViewById(R.id.layout_settings_receivemsg).performClick();
        // The click goes to the row, not to the check box, and the expected toast text is the
        // disabled-message string resource.
        assertEquals(activity.getString(R.string.success_msg_toast_disabled), ShadowToast.getTextOfLatestToast());

        // An empty file in the cache directory gives the clear action something whose removal can
        // be seen.
        File cached = new File(activity.getCacheDir(), "old.img");
        new FileOutputStream(cached).close();
        activity.findViewById(R.id.tv_settings_clearcache).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("showf") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showf");
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_content_negative).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("showf") == null);
        // The negative button closes the dialog without clearing, so the file is still there.
        assertTrue(cached.exists());
        activity.findViewById(R.id.tv_settings_clearcache).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("showf") != null);
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showf");
        dialog.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_content_positive).performClick();
        // This is polled rather than asserted, since the file may still exist when the click
        // returns.
        AppRun.waitUntil(() -> !cached.exists());

        controller.pause().stop().destroy();
        openSettings();
        // A new controller reads the flag afresh, so this shows it was stored; the auto-install
        // flag, never touched, stays checked.
        assertFalse(((CheckBox) activity.findViewById(R.id.cbox_settings_receivemsg)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cbox_settings_autoinstall)).isChecked());
    }

    @Test
    public void aboutShowsTheVersionOffersTheUpdateAndOpensTheLogo() {
        // Registered before launch, so the answer is already in place for any update check,
        // including one made at startup.
        server.put("/client/nativeCommonClientUpdate/", "{\"c\":0,\"msg\":\"\",\"d\":{\"versionCode\":460,\"noDialog\":1,"
                + "\"versionName\":\"4.6.0\",\"apkUrl\":\"http://127.0.0.1/apk/app.apk\"}}");
        openSettings();
        activity.findViewById(R.id.tv_settings_about).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.tv_about_version) != null);
        assertTrue(AppRun.texts(activity.findViewById(R.id.tv_about_version)).contains(
                com.norridor.android.util.DeviceInfo.getVersionName(activity)));

        int before = server.requests().size();
        activity.findViewById(R.id.tv_about_checknewver).performClick();
        final AboutFragment about = about();
        AppRun.waitUntil(() -> about.getChildFragmentManager().findFragmentByTag("update") != null);
        // A larger request count shows that the click sent at least one request to the server.
        assertTrue(server.requests().size() > before);

        // Drains every started intent queued so far, so the read after the logo tap returns the
        // intent that tap starts.
        while (Shadows.shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the permission screen of the first start
        }
        activity.findViewById(R.id.iv_about_logo).performClick();
        Intent logo = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
    }

    /**
     * Returns the first AboutFragment among the activity's fragments, or null if none is added; a
     * null here would make the wait above throw.
     */
    private AboutFragment about() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutFragment) {
                return (AboutFragment) f;
            }
        }
        return null;
    }
}
