/*
 * Checks two downloaders against a fake server and a broken local one. ImageDownloadTask is an
 * AsyncTask run with (url, "video", fileName); it writes to LWPData/video/<fileName>, reports
 * progress as (total, so far) to a listener and returns true only for a complete new file.
 * FileDownloader fetches a preview layer and reports failure to a Handler as a message. JUnit
 * makes a new test instance per test, so the progress list starts empty in each.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnetor.purefaithstudio.live3d.network.FileDownloader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Rules of the downloads behind the video wallpapers and the preview's layers: progress as (total, so far), no overwrite, no partial success. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTaskTest extends AppTestBase {
    /**
     * Application context; the downloads write below its files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every progress callback as {total, so far}, in arrival order.
     */
    private final List<int[]> progress = new ArrayList<>();

    /**
     * Runs the task, waits until its status is FINISHED, and returns it, so get() then returns the
     * Boolean result without blocking.
     */
    private ImageDownloadTask download(String url, String fileName) {
        ImageDownloadTask task = new ImageDownloadTask(context);
        task.setProgressListener((total, soFar) -> progress.add(new int[]{total, soFar}));
        task.execute(url, "video", fileName);
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    @Test
    public void progressArrivesAsTotalThenBytesSoFar() throws Exception {
        // The last callback has total and so far both equal to the written file's size, and the
        // first has 0 bytes so far.
        ImageDownloadTask task = download("http://api.example/projectxtwo/files/video/17.mp4", "a.mp4");
        assertTrue(task.get());
        long size = new File(context.getFilesDir(), "LWPData/video/a.mp4").length();
        int[] last = progress.get(progress.size() - 1);
        assertEquals(size, last[0]);
        assertEquals(size, last[1]);
        assertEquals(0, progress.get(0)[1]);
    }

    @Test
    public void anExistingFileIsNeitherFetchedNorOverwritten() throws Exception {
        // A 4-byte file ("kept") already sits at the target path.
        File existing = new File(context.getFilesDir(), "LWPData/video/b.mp4");
        existing.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(existing)) {
            writer.write("kept");
        }
        ImageDownloadTask task = download("http://api.example/projectxtwo/files/video/17.mp4", "b.mp4");
        // The task returns false, leaves the file at 4 bytes and reports no progress, so it never
        // started fetching.
        assertFalse(task.get());
        assertEquals(4, existing.length());
        assertTrue(progress.isEmpty());
    }

    @Test
    public void aMissingFileOnTheServerFails() throws Exception {
        // The fake server has no 3.mp4, so the result is false.
        ImageDownloadTask task = download("http://api.example/projectxtwo/files/video/3.mp4", "c.mp4");
        assertFalse(task.get());
    }

    @Test
    public void aBrokenOffDownloadFailsAndLeavesNoFile() throws Exception {
        // a server that announces 100 bytes and breaks off after 10
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // The header announces a 100-byte body, but only 10 bytes are written before the
            // exchange closes, so the body ends early.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        broken.start();
        String url = "http://127.0.0.1:" + broken.getAddress().getPort() + "/file";
        // A short body fails the task and the partial file is deleted.
        assertFalse(download(url, "d.mp4").get());
        assertFalse(new File(context.getFilesDir(), "LWPData/video/d.mp4").exists());

        // a preview layer's downloader tells the preview that it failed
        List<Object> messages = new ArrayList<>();
        // progressListener is static, so a no-op listener is set for this run.
        FileDownloader.progressListener = (status, target, messageWhat) -> { };
        // run() is called on the test thread, so the download is over when it returns; the Handler
        // on the main looper gets the outcome as msg.obj.
        new FileDownloader(context, 1, url, "4", "layer_0.png", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.obj);
            }
        }).run();
        // The server stops only after run() has returned, because the call is synchronous.
        broken.stop(0);
        waitUntil(() -> !messages.isEmpty());
        // The failure message's object is the string "Thread Failed", and no layer file is left in
        // LWPData/4.
        assertEquals("Thread Failed", messages.get(0));
        assertFalse(new File(context.getFilesDir(), "LWPData/4/layer_0.png").exists());
    }
}
