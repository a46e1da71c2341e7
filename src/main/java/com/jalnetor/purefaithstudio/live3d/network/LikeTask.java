/*
 * Sends a GET request for a wall and user without using the reply. Action type 1 selects the like
 * endpoint and 2 selects the userdata endpoint. The response body is never read and the listener
 * always receives null, so its callback only signals that the request finished. execute takes the
 * wall id, user id and action type as strings.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LikeTask extends AsyncTask<String, Long, String> {

    ActionListener listener;
    HttpURLConnection connection;
    URL url = null;
    private int wallId, actionType;
    private String userId;

    @Override
    protected String doInBackground(String... params) {

        // Wall id and action type are parsed as ints; a NumberFormatException is not caught by the
        // handlers below.
        wallId = Integer.parseInt(params[0]);
        userId = params[1];
        actionType = Integer.parseInt(params[2]);


        try {
            if (actionType == 1) {
                url = new URL("http://api.example/projectxtwo/like?wallID=" + wallId + "&userID=" + userId);
            } else if (actionType == 2) {
                url = new URL("http://api.example/projectxtwo/userdata?wallID=" + wallId + "&userID=" + userId);
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");




            // Called only to send the request and wait for a status; the code it returns is
            // discarded.
            connection.getResponseCode();
            connection.disconnect();
            return null;


        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // result is null on every path, whether the request succeeded or failed.
        listener.onActionCompleted(result);

    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }



    public interface ActionListener {

        void onActionCompleted(String result);


    }

}
