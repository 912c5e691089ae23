/*
 * Checks the package clear screen reached from the downloading page: it lists package files from
 * the download directory on external storage and deletes a chosen one only after confirmation. The
 * apk helper writes a small file per package and makes the shadow package manager parse it as an
 * app with a label, version 1.0 and an icon. The test cancels a single-row delete, selects the
 * other row, confirms the bulk delete, and checks that only that file is removed, on disk and from
 * the list.
 */
package com.norridor.android.ui.fragment2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ApiServer;

/**
 * Each test starts its own server before launching MainActivity and stops it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageClearFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A downloaded package file; the device's package parser reads it as the named app. */
    private static File apk(MainActivity activity, String file, String label, String packageName) throws Exception {
        // Files go under gamecenter/download on external storage, the directory the clear screen
        // is expected to list.
        File dir = new File(Environment.getExternalStorageDirectory(), "gamecenter/download");
        dir.mkdirs();
        File apk = new File(dir, file);
        // The content only fixes the file length: "package " plus com.example.clear1 is 8 + 18 =
        // 26 bytes, the size the row shows.
        Files.write(apk.toPath(), ("package " + packageName).getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.name = label;
        // Robolectric returns this PackageInfo when this path is parsed as an archive, so the row
        // gets this label and version 1.0.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        // Gives the package an icon for its row to show.
        shadowOf(activity.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        return apk;
    }

    @Test
    public void theClearScreenListsDownloadedPackagesAndDeletesTheChosenOneAfterConfirming() throws Exception {
        final MainActivity activity = AppRun.launch().get();
        File first = apk(activity, "a.apk", "清理游戏甲", "com.example.clear1");
        File second = apk(activity, "b.apk", "清理游戏乙", "com.example.clear2");
        // The downloading page is opened directly; its clear button leads to the package clear
        // screen.
        activity.addFragment(DownloadingFragment.newInstance());
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof DownloadingFragment);
        activity.getCurrentFragment().getView().findViewById(R.id.tv_downloading_clear).performClick();
        // Waiting for the second label means both rows have loaded.
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof PackageClearFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("清理游戏乙"));
        final View page = activity.getCurrentFragment().getView();
        assertTrue(AppRun.texts(page).contains("清理游戏甲"));
        // each row's size is its file's length
        assertTrue(AppRun.texts(page).contains("版本：1.0　大小：26B"));

        // a single delete that is cancelled leaves the selection's delete to come
        View other = Taps.find(page, "清理游戏乙");
        // Climbs from the label to the row that is the list's direct child, so the row's own
        // delete button is found.
        while (other.getParent() instanceof View && !(other.getParent() instanceof android.widget.AdapterView)) {
            other = (View) other.getParent();
        }
        other.findViewById(R.id.tv_packageclear_delete).performClick();
        // The confirm dialog is the DialogFragment tagged showf; its negative button cancels, and
        // the dialog has to be gone before the next step.
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("showf") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showf")).getDialog().getWindow()
                .getDecorView().findViewById(R.id.tv_dialog_content_negative).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("showf") == null);

        View row = Taps.find(page, "清理游戏甲");
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        // Selects the first row's checkbox; the page's confirm then opens the same dialog for the
        // selection.
        row.findViewById(R.id.cb_packageclear_select).performClick();
        page.findViewById(R.id.tv_packageclear_confirm).performClick();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("showf") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showf")).getDialog().getWindow()
                .getDecorView().findViewById(R.id.tv_dialog_content_positive).performClick();

        // Polled, since the deletion completes after the click; the other file must remain.
        AppRun.waitUntil(() -> !first.exists());
        assertTrue(second.exists());
        // The list refreshes without the deleted row while the other stays.
        AppRun.waitUntil(() -> !AppRun.texts(page).contains("清理游戏甲"));
        assertTrue(AppRun.texts(page).contains("清理游戏乙"));
    }
}
