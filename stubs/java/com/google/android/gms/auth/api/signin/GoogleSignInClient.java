// Stand-in for Google Sign-In (not served here): no account until a sign-in result arrives; the result Intent carries it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    /** The sign-in screen is an ordinary Intent; whoever answers it returns the account's extras. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }
}
