/*
 * Fetches the preview image bytes for a list of wallpaper items on a background thread and
 * delivers them to a listener on the UI thread, in the same order as the list. downloadBytes is a
 * public static helper that reads a whole URL into memory and returns null on any error.
 * setListener must be called before execute.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.os.AsyncTask;

import com.jalnetor.purefaithstudio.live3d.model.WallpaperItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ImageDownloadTask extends AsyncTask<ArrayList<WallpaperItem>, String, byte[][]> {


    private ImagesListener listener;

    /**
     * The try-with-resources closes the stream even if a read fails partway; the data read so far
     * is then thrown away because the catch returns null.
     */
    public static byte[] downloadBytes(String jpgUrl) {

        try {
            URL url = new URL(jpgUrl);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InputStream in = url.openConnection().getInputStream()) {
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }
            }
            return baos.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param wlItems The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected byte[][] doInBackground(ArrayList<WallpaperItem>... wlItems) {
        try {
            ArrayList<WallpaperItem> everyItem = wlItems[0];
            // There is one slot per item, so previews[i] belongs to item i; a failed download
            // leaves null in its slot instead of moving later images up.
            byte[][] previews = new byte[everyItem.size()][];
            int i = 0;

            for (WallpaperItem wlpaperItem : everyItem) {


                // Downloads run one after another, so the total time is the sum of the time for
                // each preview.
                byte[] binaryData = downloadBytes(wlpaperItem.getPreviewUrl());
                previews[i++] = binaryData;
            }

            return previews;

        } catch (Exception ex) {
            // A failure outside downloadBytes, such as a null list, makes the whole result null
            // rather than a partly filled array.
            ex.printStackTrace();
            return null;
        }


    }


    @Override
    protected void onPostExecute(byte[][] images) {
        super.onPostExecute(images);


        // Callers must handle both a null array and null entries inside it.
        listener.onImagesDownloaded(images);
    }

    public void setListener(ImagesListener listener) {
        this.listener = listener;
    }

    public interface ImagesListener {
        void onImagesDownloaded(byte[][] images);
    }


}
