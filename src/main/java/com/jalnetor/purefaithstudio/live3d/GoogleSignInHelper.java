/*
 * Shows a sign-in dialog and starts the Google sign-in flow with email requested, and can open the
 * user profile screen. createSignInClient must run before the dialog's button is tapped, because
 * launchSignIn uses the client it stores. The context must be an AppCompatActivity, since both
 * launches cast it to one. The sign-in result arrives in that activity's onActivityResult under
 * request code 4.
 */
package com.jalnetor.purefaithstudio.live3d;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.jalnetor.purefaithstudio.live3d.Activities.UserProfileActivity;

public class GoogleSignInHelper implements View.OnClickListener {

    private final Context context;
    private GoogleSignInClient signInClient;
    private Dialog dialog;

    public GoogleSignInHelper(Context context) {
        this.context = context;
    }

    /**
     * Starts the sign-in activity and then closes the dialog, so the dialog is not left behind the
     * sign-in screen.
     */
    private void launchSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        ((androidx.appcompat.app.AppCompatActivity) context).startActivityForResult(signInIntent,
                4);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public GoogleSignInClient createSignInClient() {
        // Default sign-in options plus the email scope; the stored client is also returned so
        // callers can keep their own reference.
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();

        // Build a SignInClient with the options specified by gso
        signInClient = GoogleSignIn.getClient(context, gso);
        return signInClient;
    }

    public void showSignInDialog() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.signin_dialog);
        // A transparent window background lets only the layout's own drawn shape show around the
        // dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        SignInButton signInButton = dialog.findViewById(R.id.sign_in_button);
        // This helper is the listener, so a tap reaches onClick below.
        signInButton.setOnClickListener(this);
    }

    public void openProfile() {
        Intent intent = new Intent(context, UserProfileActivity.class);
        ((androidx.appcompat.app.AppCompatActivity) context).startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the sign-in button starts the flow; any other view id is ignored.
        if (view.getId() == R.id.sign_in_button) {
            launchSignIn();
        }
    }
}
