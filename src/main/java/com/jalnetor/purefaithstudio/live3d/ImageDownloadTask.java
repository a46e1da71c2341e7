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

/**
 * Runs one download off the main thread and reports byte progress to the listener set with
 * setProgressListener.
 */
public class ImageDownloadTask extends AsyncTask<String, Long, Boolean> {
    private final Context context;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(int i, int i2);
    }

    public ImageDownloadTask(Context context2) {
        this.context = context2;
    }

    @Override
    protected Boolean doInBackground(String... strArr) {
        // Expects exactly three arguments: URL, folder under LWPData, and file name.
        return downloadImage(this.context, strArr[0], strArr[1], strArr[2]);
    }

    @Override
    protected void onProgressUpdate(Long... lArr) {
        super.onProgressUpdate(lArr);
        // Values arrive as {bytes so far, total}, but the listener receives them swapped, as
        // (total, bytes so far). The listener must be set before execute, since it is read here
        // without a null check.
        this.progressListener.onProgress(lArr[1].intValue(), lArr[0].intValue());
    }

    /**
     * Downloads str into files/LWPData/str2/str3. Returns false when the file already exists,
     * the download fails or is cancelled, or the received size differs from the announced one;
     * in the last three cases the partial file is deleted.
     */
    public Boolean downloadImage(Context context2, String str, String str2, String str3) {
        try {
            File file = new File(String.valueOf(context2.getFilesDir()) + "/LWPData/" + str2 + "/" + str3);
            File file2 = new File(context2.getFilesDir(), "LWPData");
            // mkdir creates one level only, so LWPData must exist before its subfolder is made.
            if (!file2.isDirectory()) {
                file2.mkdir();
            }
            File file3 = new File(context2.getFilesDir(), "LWPData/" + str2);
            if (!file3.isDirectory()) {
                file3.mkdir();
            }
            Log.i("Alex_Download", "requestImage: " + (String.valueOf(context2.getFilesDir()) + "/LWPData/" + str2 + "/" + str3));
            // An existing file is never overwritten; the call returns false before any request is
            // made.
            if (file.exists()) {
                return false;
            }
            Response r = new OkHttpClient().newCall(new Request.Builder().url(str).get().build()).execute();
            if (r.code() == 200) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                Boolean result;
                try {
                    outputStream = new FileOutputStream(file, true);
                    inputStream = r.body().byteStream();
                    byte[] bArr = new byte[4096];
                    long i = r.body().contentLength();
                    long j = 0;
                    publishProgress(new Long[]{0L, Long.valueOf(i)});
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read == -1) {
                            // OkHttp reports -1 when no length is announced, so such a download
                            // always ends false; a 3000-byte body announced as 3000 ends true.
                            result = Boolean.valueOf(j == i);
                            break;
                        }
                        outputStream.write(bArr, 0, read);
                        j += (long) read;
                        publishProgress(new Long[]{Long.valueOf(j), Long.valueOf(i)});
                        // Cancellation is checked only after each 4096-byte chunk has been
                        // written.
                        if (isCancelled()) {
                            result = Boolean.valueOf(false);
                            break;
                        }
                    }
                } catch (IOException unused) {
                    result = Boolean.valueOf(false);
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
                r.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setProgressListener(ProgressListener progressListener2) {
        this.progressListener = progressListener2;
    }
}
