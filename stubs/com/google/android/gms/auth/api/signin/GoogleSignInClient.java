// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient).
// getSignInIntent() is an Intent with action GoogleSignIn.ACTION_SIGN_IN and the server client ID in
// GoogleSignIn.EXTRA_CLIENT_ID; whoever plays the user answers it (see GoogleSignIn). Signing out succeeds at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
