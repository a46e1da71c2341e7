/*
 * Deletes a named folder under the app's private LWPData directory on a background thread and
 * reports success, or the exception message, to a listener. The context is used only to find the
 * files directory. setListener must be called before execute, and onDeleteError receives the
 * message saved in doInBackground.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public class DeleteFolderTask extends AsyncTask<String, Long, Boolean> {

    private final Context context;
    private DeleteListener listener;
    private String errorMsg;

    public DeleteFolderTask(Context context) {
        this.context = context;
    }


    /**
     * Deletes a file or a directory together with all of its contents.
     */
    public void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete does not remove a directory
        // that still has contents.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        // The boolean that delete returns is ignored, so a file that could not be removed still
        // lets doInBackground return true.
        fileOrDirectory.delete();
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String sampleDirName = params[0];
            // With params[0] "abc" this resolves to filesDir/LWPData/abc. A folder that does not
            // exist is not treated as an error, because delete just returns false.
            File samplePath = new File(context.getFilesDir(), "LWPData/"+sampleDirName);
            deleteRecursive(samplePath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Saved for onPostExecute, which runs on the UI thread after this method returns;
            // getMessage may return null.
            errorMsg = e.getMessage();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            listener.onDeleteDone();
        } else {
            // errorMsg is set only on the exception path, which is also the only path that returns
            // false.
            listener.onDeleteError(errorMsg);
        }
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }


    public interface DeleteListener {
        void onDeleteDone();

        void onDeleteError(String errorMsg);
    }
}
