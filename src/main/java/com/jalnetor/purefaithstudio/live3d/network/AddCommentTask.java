/*
 * Adds one user comment for a wall by sending it to a remote endpoint as a GET query, then passes
 * the raw reply body to a registered callback. execute takes three strings in order: user id, wall
 * id (parsed as an int) and the comment text. setCallback must be called before execute, because
 * onPostExecute calls the callback on the UI thread without checking it. A non-200 status or an
 * I/O error gives the callback null instead of a body.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AddCommentTask extends AsyncTask<String, String, String> {

    HttpURLConnection connection;


    private AddCommentCallback callback;
    private String userId;
    private int wallId;
    private String userComment;
    private URL url;


    @Override
    protected String doInBackground(String... strings) {

        userId = strings[0];
        // A non-numeric wall id throws NumberFormatException here, and the catch below does not
        // handle it because it only catches IOException.
        wallId = Integer.parseInt(strings[1]);
        userComment = strings[2];


        String responseString = null;

        try {
            // Only the comment text is URL-encoded as UTF-8; the wall id and user id are joined
            // into the query unchanged.
            url = new URL("http://api.example/projectxtwo/addcomment?wallID=" + wallId + "&userID=" + userId + "&userComment=" + URLEncoder.encode(String.valueOf(userComment), "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            Log.e("AddComment", "13 - responseCode : " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                // readLine drops line terminators, so a multi-line reply arrives joined, e.g.
                // "a\nb" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // Pass data to onPostExecute method
                return (result.toString());

            } else {
                Log.e("AddComment", "14 - False - HTTP_OK");
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            connection.disconnect();
        }

        // Still null at this point, because it is only reached after a non-200 status or an
        // IOException.
        return responseString;
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);

        // Runs on the UI thread; response is null on every failure path.
        callback.onCommentAdded(responseString);
    }

    public void setCallback(AddCommentCallback callback) {
        this.callback = callback;
    }

    public interface AddCommentCallback {
        void onCommentAdded(String response);
    }


}
