/*
 * Fetches the layer list for one wall as a raw string and passes it to the listener on the UI
 * thread, or null on failure. The wall id does not come from execute, whose arguments are ignored;
 * it comes from setWallId, so that method must be called before execute or the default is used.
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

public class LayerListTask extends AsyncTask<String, String, String> {

    LayerListListener listener;
    HttpURLConnection connection;
    URL url = null;

    /**
     * Sent without URL encoding, so the id must already be usable as it stands in a query string.
     */
    String wallId = "1";

    @Override
    protected String doInBackground(String... strings) {


        try {
            url = new URL("http://api.example/projectxtwo/layerlist" + "?wallID=" + wallId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();

        }


        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");


        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {

            // Calling getResponseCode sends the request and waits for the status line.
            int response_code = connection.getResponseCode();
            Log.i("morgan", response_code+"");
            if (response_code == HttpURLConnection.HTTP_OK) {

                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // Pass data to onPostExecute method
                return (result.toString());

            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Also runs after the return above, so the connection is disconnected once setup has
            // succeeded.
            connection.disconnect();
        }

        // Null when the status is not 200 or the read failed.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The listener must have been set before execute, because it is called here without a
        // check.
        listener.onLayerListLoaded(result);
    }


    public void setListener(LayerListListener listener) {
        this.listener = listener;
    }


    /**
     * Must be called before execute; the value is read later by doInBackground on the background
     * thread.
     */
    public void setWallId(String id) {
        wallId = id;
    }

    public interface LayerListListener {
        void onLayerListLoaded(String list);
    }


}
