/*
 * Runs DownloadRunner on the test thread against an ApiServer that serves a temporary data folder,
 * and records the event source's callbacks by name. A matching MD5 leaves the served bytes in the
 * task's file and reports started, then completed. A wrong checksum or a path the server lacks
 * reports started, then failed. After a mismatch, the downloads folder is left empty.
 */
package net.youmi.android.libs.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.download.listener.DownloadEventSource;
import net.youmi.android.libs.common.download.runner.DownloadRunner;
import net.youmi.android.libs.common.download.task.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;

public class DownloadRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] apk = new byte[20000];
    private final List<String> events = new ArrayList<>();
    private ApiServer server;

    /** The runner's events, in order, by name. */
    private final DownloadEventSource source = new DownloadEventSource() {
        public void fireStarted(DownloadTask task) { events.add("started"); }
        // Progress is not recorded, so events holds only the state changes.
        public void fireProgress(DownloadTask task, int status, long speed, long completed, long total) { }
        public void firePaused(DownloadTask task) { events.add("paused"); }
        public void fireCompleted(DownloadTask task) { events.add("completed"); }
        public void fireFailed(DownloadTask task) { events.add("failed"); }
        public void fireCancelled(DownloadTask task) { events.add("cancelled"); }
        public void fireDeleted(DownloadTask task) { events.add("deleted"); }
    };

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            // Each byte is i * 31 cut to 8 bits; for example, i = 9 gives 279 and so 23. The
            // content is therefore not uniform, and a shifted copy would not compare equal.
            apk[i] = (byte) (i * 31);
        }
        File data = tmp.newFolder("data");
        new File(data, "apk").mkdirs();
        Files.write(new File(data, "apk/game.apk").toPath(), apk);
        server = ApiServer.start(data, 0);
        System.setProperty("norridor.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("norridor.server");
    }

    private DownloadTask run(String path, String checksum) {
        DownloadTask task = new DownloadTask(server.baseUrl() + path, "game.apk");
        task.setFile(new File(tmp.getRoot(), "downloads/game.apk"));
        task.setChecksum(checksum);
        // run() is called on the test thread, so every event has fired when it returns; the first
        // and third constructor arguments are left null.
        new DownloadRunner(null, task, null, source).run();
        return task;
    }

    @Test
    public void theServedBytesLandInTheTaskFileAndCompletionIsReported() throws Exception {
        // The digest is upper-cased before it is set, so the runner has to accept the checksum in
        // that case.
        String md5 = Md5Utils.toHex(MessageDigest.getInstance("MD5").digest(apk));
        DownloadTask task = run("/apk/game.apk", md5.toUpperCase());

        assertArrayEquals(apk, Files.readAllBytes(task.getFile().toPath()));
        assertEquals(apk.length, task.getExpectedSize());
        assertEquals("[started, completed]", events.toString());
    }

    @Test
    public void aChecksumMismatchOrAMissingFileFailsAndLeavesNoFile() {
        DownloadTask task = run("/apk/game.apk", "00000000000000000000000000000000");
        assertEquals("[started, failed]", events.toString());
        assertFalse(task.getFile().exists());
        // list() would be null if the folder were missing, so the runner created it, and after the
        // mismatch nothing, not even a partial file, remains in it.
        assertEquals(0, task.getFile().getParentFile().list().length);

        events.clear();
        // No checksum is set, so the failure comes from the path the server does not have.
        run("/apk/none.apk", null);
        assertEquals("[started, failed]", events.toString());
    }
}
