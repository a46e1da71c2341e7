// Stand-in for Google Sign-In (not served here): no account until a sign-in result arrives; the result Intent carries it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * The signed-in account is kept in the SharedPreferences "google_sign_in" of the application that
 * asked for a client. A sign-in result Intent carries the extras "id", "email", "displayName" and
 * "photoUrl".
 */
public class GoogleSignIn {
    private static Context appContext;

    /**
     * The options are ignored.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        String photoUrl = prefs.getString("photoUrl", null);
        return new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("displayName", null),
                photoUrl == null ? null : Uri.parse(photoUrl));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null || appContext == null) {
            // A missing or incomplete result gives a finished task holding null, where the
            // library's task fails and getResult throws.
            return new Task<>(null);
        }
        appContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit()
                .putString("id", data.getStringExtra("id"))
                .putString("email", data.getStringExtra("email"))
                .putString("displayName", data.getStringExtra("displayName"))
                .putString("photoUrl", data.getStringExtra("photoUrl"))
                .commit();
        return new Task<>(getLastSignedInAccount(appContext));
    }
}
