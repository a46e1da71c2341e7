/*
 * Fetches one page of comments for a wall as a raw string and passes it to the listener on the UI
 * thread, or null on any failure. execute takes three Integers: the first is the start index and
 * the third is the wall id. setListener must be called first, because onPostExecute calls the
 * listener without checking it.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommentListTask extends AsyncTask<Integer, String, String> {

    HttpURLConnection connection;
    private CommentListListener listener;
    private int startIndex, wallId;
    private URL url;

    @Override
    protected String doInBackground(Integer... integers) {

        // integers[1], the page size, is not sent with the request
        startIndex = integers[0];
        // The argument array must have at least three elements even though the second is unused,
        // or this index throws ArrayIndexOutOfBoundsException; a null Integer fails on unboxing.
        wallId = integers[2];



        // Stays null unless a 200 response is read, so the listener gets null for any other status
        // and for I/O errors.
        String listString = null;

        try {
            url = new URL("http://api.example/projectxtwo/commentlist?startIndex=" + startIndex + "&wallID=" + wallId);

            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                // The lines are joined without separators because readLine removes them.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // Pass data to onPostExecute method
                return (result.toString());

            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            connection.disconnect();
        }


        return listString;
    }

    @Override
    protected void onPostExecute(String list) {
        super.onPostExecute(list);

        // Called on the UI thread after doInBackground returns.
        listener.onCommentListLoaded(list);
    }

    public void setListener(CommentListListener listener) {
        this.listener = listener;
    }


    public interface CommentListListener {
        void onCommentListLoaded(String list);
    }


}
