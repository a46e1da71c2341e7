package com.jalnetor.purefaithstudio.live3d;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloadTask extends AsyncTask<String, Long, Boolean> {
    private final Context context;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(int total, int downloaded);
    }

    public ImageDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // The arguments are taken as url, folder name and file name.
        return downloadImage(this.context, args[0], args[1], args[2]);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Values arrive as (downloaded, total) and are passed swapped to match onProgress(total,
        // downloaded).
        this.progressListener.onProgress(values[1].intValue(), values[0].intValue());
    }

    /**
     * Downloads url into files/LWPData/folderName/fileName. Returns false when the file already exists,
     * the download fails or is cancelled, or the received size differs from the announced one;
     * in the last three cases the partial file is deleted.
     */
    public Boolean downloadImage(Context context, String url, String folderName, String fileName) {
        try {
            File file = new File(context.getFilesDir() + "/LWPData/" + folderName + "/" + fileName);
            // mkdir creates only one level, so LWPData is made before its subfolder.
            File storageDir = new File(context.getFilesDir(), "LWPData");
            if (!storageDir.isDirectory()) {
                storageDir.mkdir();
            }
            File folder = new File(context.getFilesDir(), "LWPData/" + folderName);
            if (!folder.isDirectory()) {
                folder.mkdir();
            }
            Log.i("Alex_Download", "requestImage: " + (context.getFilesDir() + "/LWPData/" + folderName + "/" + fileName));
            // An existing file returns false without a request, the same result as a failure.
            if (file.exists()) {
                return false;
            }
            Response r = new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute();
            if (r.code() == 200) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                Boolean result;
                try {
                    // Append mode is harmless here, because the file does not exist yet.
                    outputStream = new FileOutputStream(file, true);
                    inputStream = r.body().byteStream();
                    byte[] buffer = new byte[4096];
                    // contentLength is -1 when the server gives no length; then downloaded never
                    // equals total, so the result is false and the file is deleted.
                    long total = r.body().contentLength();
                    long downloaded = 0;
                    publishProgress(0L, total);
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            result = downloaded == total;
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        downloaded += read;
                        publishProgress(downloaded, total);
                        // Cancellation is checked after each chunk is written.
                        if (isCancelled()) {
                            result = false;
                            break;
                        }
                    }
                } catch (IOException unused) {
                    result = false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                }
                // A partial file would pass for a finished one on the next call.
                if (!result) {
                    file.delete();
                }
                return result;
            } else {
                // Any status other than 200 closes the response and gives false without creating
                // the file.
                r.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
