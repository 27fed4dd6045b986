/*
 * Drives the SDK's update flow against the gateway: doCheck reports a result code, version name
 * and download URL, doDownload reports start, progress and then success or failure, and doInstall
 * starts the package installer. The check callback and the download listener both append to one
 * shared events list, so the tests read results by their position in it. Background steps are
 * followed by Launcher.settle, which runs the main looper until the network and the looper go
 * quiet. The one doDownload with no settle after it expects its failure to be reported at once.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import host.Gateway;
import host.Launcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateJobTest extends GameSession {
    /**
     * Both listeners fill this in call order. It is never cleared within a test, which is why
     * check removes its own entry.
     */
    private final List<String> events = new ArrayList<>();

    private final OperateCenter.OnDownloadListener downloads = new OperateCenter.OnDownloadListener() {
        @Override
        public void onDownloadStart() {
            events.add("start");
        }

        @Override
        public void onDownloadProgress(long completeSize, long totalSize) {
            events.add("progress " + totalSize);
        }

        @Override
        public void onDownloadSuccess() {
            events.add("success");
        }

        @Override
        public void onDownloadFail(int errorId, String errorMsg) {
            events.add("fail " + errorId);
        }
    };

    private String check(Activity game) {
        OperateCenter.getInstance().doCheck(game, info -> events.add(info.getResultCode() + " "
                + info.getVersionName() + " " + info.getDownloadUrl()));
        Launcher.settle();
        return events.isEmpty() ? null : events.remove(events.size() - 1);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        Activity game = startGame();
        assertEquals("51 1.1 https://gateway.example/openapi/download/update.apk", check(game));
        OperateCenter.getInstance().doDownload(game, downloads);
        Launcher.settle();
        assertEquals("start", events.get(0));
        // The last progress event carries the total size, 374 bytes, and comes just before
        // success.
        assertEquals("progress 374", events.get(events.size() - 2));
        assertEquals("success", events.get(events.size() - 1));
        File apk = new File(game.getFilesDir(), "update.apk");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/update.apk")), Files.readAllBytes(apk.toPath()));

        OperateCenter.getInstance().doInstall(game);
        // This is read without settle, because Launcher.settle would take this intent off the
        // started-activity queue and only print it.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    @Test
    public void checkAnswersNoUpdateOrError() {
        Activity game = startSdk("CURRENT_KEY");
        assertEquals("49 null null", check(game));
        OperateCenter.getInstance().doDownload(game, downloads);
        // After a 49 answer, the download fails with 54 straight away, with no settle in between.
        assertEquals(List.of("fail 54"), events);

        // With the gateway down the check answers 53. The finally block restarts it so later tests
        // can still reach it.
        Gateway.stop();
        try {
            assertEquals("53 null null", check(game));
        } finally {
            Gateway.start();
        }
    }

    @Test
    public void failingDownloadAnswers54() {
        Activity game = startSdk("BROKEN_KEY");
        assertTrue(check(game).startsWith("51 "));
        OperateCenter.getInstance().doDownload(game, downloads);
        Launcher.settle();
        assertEquals("fail 54", events.get(events.size() - 1));
    }

    @Test
    public void autoUpdateChecksAtStartAndForbidsManualChecks() {
        Activity game = startSdk("AUTO_KEY");
        // Null means the callback added no line, so a manual check gets no answer here.
        assertEquals(null, check(game));
        // The text checked is what Launcher.startActivities prints for a started intent with no
        // component, which shows the installer was launched during start-up.
        assertTrue("installer started", lua().contains("started: Intent { act=android.intent.action.VIEW")
                && lua().contains("typ=application/vnd.android.package-archive"));
    }
}
