/*
 * Drives the download client against LocalServer and records each message code it sends, in the
 * order the main looper handles them. The tests show the codes: 2 first, 3 for each progress step,
 * then 5 on success, 4 when the connection fails, or 6 after a cancel. waitForEnd pumps the paused
 * main looper until one of those three end codes appears.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quicksdk.download.Downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final List<Integer> messages = new ArrayList<>();
    private Downloader cancelAtProgress;
    /**
     * sendMessageAtTime runs on the sending thread before the message is queued. The cancel
     * therefore happens on the download thread while its loop runs, not later when the main looper
     * handles the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // runs on the download thread: the user's cancel lands while the download loop runs
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if (msg.what == 3 && cancelAtProgress != null)
                cancelAtProgress.cancel();
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    // the download thread posts to the main looper: run it until the download has ended
    private void waitForEnd() throws InterruptedException {
        // The ten-second limit keeps a hung download from stalling the test; idle() runs whatever
        // the download thread has posted so far.
        long deadline = System.currentTimeMillis() + 10000;
        while (!messages.contains(4) && !messages.contains(5) && !messages.contains(6)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void apkIsSavedWithProgressMessages() throws Exception {
        Tuna tuna = GameRun.launch().get();
        byte[] apk = new byte[5000];
        // The bytes wrap every 256, so i=300 gives 44, and a chunk written out of place would fail
        // the byte comparison.
        for (int i = 0; i < apk.length; i++)
            apk[i] = (byte) i;
        try (LocalServer server = new LocalServer(200, apk)) {
            Downloader downloader = new Downloader(tuna, handler);
            downloader.startDownload(server.url() + "cats.apk", "cats_go.apk");
            waitForEnd();
        }

        assertEquals(Integer.valueOf(2), messages.get(0));
        assertEquals(Integer.valueOf(5), messages.get(messages.size() - 1));
        for (int what : messages.subList(1, messages.size() - 1))
            assertEquals(3, what);
        File saved = new File(new Downloader(tuna, handler).buildSavePath(), "cats_go.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedAndCancelledDownloadsSayWhy() throws Exception {
        Tuna tuna = GameRun.launch().get();
        int closedPort;
        // Binding port 0 and then closing it frees a port the OS picked. Connecting to it is
        // refused, so only code 4 arrives.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        new Downloader(tuna, handler).startDownload("http://127.0.0.1:" + closedPort + "/cats.apk", "cats_go.apk");
        waitForEnd();
        assertEquals(List.of(4), messages);

        // If it were not cleared, the 4 left from the failed run would end waitForEnd at once and
        // spoil the list check.
        messages.clear();
        try (LocalServer server = new LocalServer(200, new byte[4096])) {
            Downloader downloader = new Downloader(tuna, handler);
            cancelAtProgress = downloader;
            downloader.startDownload(server.url() + "cats.apk", "cats_go.apk");
            waitForEnd();
            assertEquals(List.of(2, 3, 6), messages);
            assertFalse(new File(downloader.buildSavePath(), downloader.fileName).exists());
        }
    }
}
