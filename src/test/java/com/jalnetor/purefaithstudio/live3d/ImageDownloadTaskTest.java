package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Rules of the download behind the video wallpapers: progress as (total, so far), no overwrite, no partial success. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTaskTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<int[]> progress = new ArrayList<>();

    private ImageDownloadTask download(String url, String fileName) {
        ImageDownloadTask task = new ImageDownloadTask(context);
        task.setProgressListener((total, soFar) -> progress.add(new int[]{total, soFar}));
        task.execute(url, "video", fileName);
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    @Test
    public void progressArrivesAsTotalThenBytesSoFar() throws Exception {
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
        File existing = new File(context.getFilesDir(), "LWPData/video/b.mp4");
        existing.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(existing)) {
            writer.write("kept");
        }
        ImageDownloadTask task = download("http://api.example/projectxtwo/files/video/17.mp4", "b.mp4");
        assertFalse(task.get());
        assertEquals(4, existing.length());
        assertTrue(progress.isEmpty());
    }

    @Test
    public void aMissingFileOnTheServerFails() throws Exception {
        ImageDownloadTask task = download("http://api.example/projectxtwo/files/video/3.mp4", "c.mp4");
        assertFalse(task.get());
    }
}
