/*
 * Requests a paged list from the crtlist endpoint and passes the joined body to the listener, or
 * null on failure. The six string parameters are start index, offset, premium flag, type id, user
 * id and list type, in that order; all except the user id are parsed as ints. URL building,
 * connection opening and response reading sit in separate try blocks so that each stage can return
 * null early. It follows the same steps as ListTask and adds the listType parameter.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CrtListTask extends AsyncTask<String, String, String> {

    CrtListListener listener;
    HttpURLConnection connection;
    URL url = null;
    private int startIndex, offset, premium, typeId;
    private String userId;
    private int listType;


    @Override
    protected String doInBackground(String... params) {
        try {
            // A NumberFormatException from any of these parses is not caught, because this block
            // only handles MalformedURLException.
            startIndex = Integer.parseInt(params[0]);

            offset = Integer.parseInt(params[1]);

            premium = Integer.parseInt(params[2]);

            typeId = Integer.parseInt(params[3]);

            userId = params[4];

            listType = Integer.parseInt(params[5]);

            // The numbers are parsed and then concatenated again, which normalises them, e.g.
            // "007" is sent as 7; userId is sent unencoded.
            url = new URL("http://api.example/projectxtwo/crtlist?startIndex=" + startIndex + "&offset=" + offset + "&premium=" + premium + "&typeId=" + typeId + "&userId=" + userId + "&listType=" + listType);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the finally below, so disconnect is only reached once the
            // connection has been set up.
            return null;
        }

        try {


            //log it
            int response_code = connection.getResponseCode();
            Log.i("Robin_1", "response code" + response_code);


            if (response_code == HttpURLConnection.HTTP_OK) {

                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // Pass data to onPostExecute method
                Log.i("Robin_1", "Fetch Data" + result.toString());
                // Returning from inside the try still runs the finally, so the connection is
                // disconnected after the whole body has been read.
                return (result.toString());

            }
        } catch (IOException e) {
            Log.i("Robin_1", "ddfdf: " + e);

            e.printStackTrace();
        } finally {
            connection.disconnect();
        }

        // Reached for any status other than 200 or after a read error.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs on the UI thread; a null result means the request failed.
        listener.onCrtListLoaded(result);

    }

    public void setListener(CrtListListener listener) {
        this.listener = listener;
    }


    public interface CrtListListener {
        void onCrtListLoaded(String list);
    }


}
