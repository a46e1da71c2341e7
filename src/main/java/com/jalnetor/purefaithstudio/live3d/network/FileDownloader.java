/*
 * Downloads one URL into filesDir/LWPData/folderName/fileName on whatever thread runs it. It
 * reports byte progress through the static progressListener and reports the final result as a
 * message on the given Handler. run creates the folders and skips the download if the file already
 * exists; otherwise it calls downloadFile and deletes the file if the download did not finish.
 * Both results reach the Handler as a message whose what is messageWhat and whose obj is "Thread
 * Completed" or "Thread Failed". progressListener is shared by every instance and must be assigned
 * before run starts.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader implements Runnable {

    /**
     * Static, so every running download reports to the same listener; the messageWhat argument of
     * each callback tells the downloads apart.
     */
    public static ProgressListener progressListener;
    private final Context context;
    private final String url;
    private final String folderName;
    private final String fileName;
    private int messageWhat;
    private Handler handler;
    private Boolean completed;




    public FileDownloader(Context context, int messageWhat, String url, String folderName, String fileName, Handler handler) {
        this.context = context;
        this.messageWhat = messageWhat;
        this.completed = false;
        this.url = url;
        this.folderName = folderName;
        this.fileName = fileName;
        this.handler=handler;
    }


    /**
     * Returns true only when a 200 response body was written in full: either all of the announced
     * bytes, or the whole stream when no length was announced.
     */
    private static Boolean downloadFile(String url, File dest, int messageWhat) {

        OkHttpClient okHttpClient = new OkHttpClient();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        Request request = requestBuilder.build();


        Call call = okHttpClient.newCall(request);

        try {

            Response response = call.execute();
            int status_code = response.code();

            if (status_code == 200) {

                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    // Read data from stream
                    is = response.body().byteStream();
                    byte[] buff = new byte[4096];
                    long downloaded = 0;
                    // contentLength returns -1 when no length is announced; downloaded never
                    // equals -1, so in that case the loop ends only at the end of the stream.
                    long target = response.body().contentLength();

                    // Write
                    fos = new FileOutputStream(dest, true);

                    // The first callback reports 0 so the listener can show the total before any
                    // bytes arrive.
                    progressListener.onProgress(0,(int) target,messageWhat);


                    while (true) {
                        int readed = is.read(buff);
                        if (readed == -1) {
                            break;
                        }

                        //write buff
                        fos.write(buff, 0, readed);
                        downloaded += readed;
                        progressListener.onProgress((int) downloaded,(int) target,messageWhat);
                        // Stops as soon as the announced length is reached instead of waiting for
                        // the end of the stream. For example, a target of 10000 arriving as reads
                        // of 4096, 4096 and 1808 ends the loop after the third read.
                        if (downloaded == target) {
                            break;
                        }
                    }


                    // -1: no length announced, the body ran to its end
                    return downloaded == target || target == -1;

                } catch (IOException exception) {
                    // The finally block still closes both streams before this value is returned.
                    return false;
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                }

            } else {
                // The body is closed here because it is never read on this path.
                response.close();
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    public void sendMessage(int messageWhat,String messageObj) {
        Message msgObj = handler.obtainMessage(messageWhat, messageObj);
        msgObj.sendToTarget();
    }



    @Override
    public void run() {

        try {
            // mkdir creates only one level, so LWPData is created before the folder for this
            // download below it.
            File samplePath = new File(context.getFilesDir(), "LWPData");

            if (!samplePath.isDirectory()) {
                samplePath.mkdir();
            }

            File samplesDirPath = new File(context.getFilesDir(), "LWPData/" + folderName);

            if (!samplesDirPath.isDirectory()) {
                samplesDirPath.mkdir();
            }


            String filePath = context.getFilesDir() + "/LWPData/" + folderName + "/" + fileName;

            File file = new File(filePath);


            // An existing file counts as already downloaded; its size and contents are not
            // checked.
            if (!file.exists()) {

                completed = downloadFile(url, file, messageWhat);
                if (!completed) {
                    // a partial file would pass for a finished one on the next run
                    file.delete();
                }


            } else {
                completed = true;
                // A file that already exists is reported with status 0, target 0 and messageWhat
                // -1 instead of this task's messageWhat.
                progressListener.onProgress(0,0,-1);
            }
            if (completed==true) {
                sendMessage(messageWhat,"Thread Completed");
            } else {
                sendMessage(messageWhat,"Thread Failed");
            }


        } catch (Exception e) {
            // Any other exception, including one thrown by the listener, is also reported to the
            // Handler as a failure.
            e.printStackTrace();
            sendMessage(messageWhat,"Thread Failed");
        }

    }

    public interface ProgressListener {
        void onProgress(int status, int target, int messageWhat);
    }


}
