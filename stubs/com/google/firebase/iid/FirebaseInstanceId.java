// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): the stand-in push service's token.
// No Context is passed in, so the token is a random UUID made once per process and kept in a static field
// (not across runs, unlike the real per-install token). getInstanceId() succeeds at once.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(TOKEN));
    }
}
