// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn).
// The sign-in intent (action ACTION_SIGN_IN, server client ID in EXTRA_CLIENT_ID) is answered by whoever plays
// the user (in a test, the test, e.g. through Robolectric's ShadowActivity): the account comes back in the result
// intent as the extras EXTRA_DISPLAY_NAME and EXTRA_EMAIL; resultIntent(displayName, email) builds such an answer.
// A null intent, or one with neither extra, makes the task fail with ApiException status 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "com.google.android.gms.auth.extra.CLIENT_ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.extra.DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String displayName = data == null ? null : data.getStringExtra(EXTRA_DISPLAY_NAME);
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (displayName == null && email == null) {
            return Tasks.forException(new ApiException(12501, "sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(displayName, email));
    }

    // The answer a user gives to the sign-in intent: the account signed in with.
    public static Intent resultIntent(String displayName, String email) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_EMAIL, email);
        return intent;
    }
}
