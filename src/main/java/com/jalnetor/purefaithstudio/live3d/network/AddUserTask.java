/*
 * Registers a Google sign-in account with the remote service by sending its id, email, display
 * name and photo URL as query parameters. On HTTP 200 the same account object is passed back to
 * the listener; otherwise the listener gets null, so a null argument means registration did not
 * succeed. setListener must be called before execute.
 */
package com.jalnetor.purefaithstudio.live3d.network;

import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AddUserTask extends AsyncTask<GoogleSignInAccount, String, GoogleSignInAccount> {

    private UserAddListener listener;

    private GoogleSignInAccount account;

    @Override
    protected GoogleSignInAccount doInBackground(GoogleSignInAccount... accounts) {

        // Only the first account passed to execute is used; any others are ignored.
        account = accounts[0];


        try {

            // When there is no photo URL an empty string is sent, so the parameter is present but
            // blank instead of the literal "null" that encode would otherwise produce.
            URL url = new URL("http://api.example/projectxtwo/adduser?userID=" + account.getId() + "&userEmail=" + encode(account.getEmail()) + "&userDisplayName=" + encode(account.getDisplayName()) + "&userPhotoUrl=" + encode(account.getPhotoUrl() == null ? "" : account.getPhotoUrl()));

            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");


            int responseCode = connection.getResponseCode();
            // Only the status code is used, so the connection is closed before the code is checked
            // and no body is ever read.
            connection.disconnect();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return account;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Encodes a value for use as a query parameter; null becomes "null"
    private static String encode(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    @Override
    protected void onPostExecute(GoogleSignInAccount result) {
        super.onPostExecute(result);

        // Runs on the UI thread with either the account or null.
        listener.onUserAdded(result);
    }

    public void setListener(UserAddListener listener) {
        this.listener = listener;
    }

    public interface UserAddListener {
        void onUserAdded(GoogleSignInAccount account);
    }




}
