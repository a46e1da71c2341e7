/*
 * Requests a paged list from the list endpoint and passes the joined body to the listener, or null
 * on failure. It takes five string parameters: start index, offset, premium flag, type id and user
 * id; the first four are parsed as ints. URL building, connection setup and reading are in
 * separate try blocks so that each stage can return null early. setListener must be called before
 * execute, because onPostExecute calls the listener without checking it.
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

public class ListTask extends AsyncTask<String, String, String> {

    ListListener listener;
    HttpURLConnection connection;
    URL url = null;
    private int startIndex, offset, premium, typeId;
    private String userId;


    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // A non-numeric value throws NumberFormatException, which this block does not catch.
            startIndex = Integer.parseInt(params[0]);

            offset = Integer.parseInt(params[1]);

            premium = Integer.parseInt(params[2]);

            typeId = Integer.parseInt(params[3]);
            userId = params[4];
            // userId is joined into the query unencoded, after the parsed ints.
            url = new URL("http://api.example/projectxtwo/list?startIndex=" + startIndex + "&offset=" + offset + "&premium=" + premium + "&typeId=" + typeId + "&userId=" + userId);

            // The logged URL leaves out the userId parameter that the real request includes.
            Log.i("Robin_1", "http://api.example/projectxtwo/list?startIndex=" + startIndex + "&offset=" + offset + "&premium=" + premium + "&typeId=" + typeId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");
            Log.i("Robin_1", "doInBackground: ");
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the finally below, so disconnect only runs for a connection
            // that was set up.
            return null;
        }

        try {


            //log it
            int response_code = connection.getResponseCode();
            Log.i("Robin_1", "response code" + response_code);


            // Any other status, e.g. 404, falls through to null without reading the error stream.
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
                // The finally still runs and disconnects after this return.
                return (result.toString());

            }
        } catch (IOException e) {
            Log.i("Robin_1", "ddfdf: " + e);

            e.printStackTrace();
        } finally {
            connection.disconnect();
        }

        // Reached when the status is not 200 or reading the response failed.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs on the UI thread; a null result means the request failed.
        listener.onListLoaded(result);

    }


    public void setListener(ListListener listener) {
        this.listener = listener;
    }



    public interface ListListener {
        void onListLoaded(String list);
    }


}
