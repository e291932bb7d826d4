// Stand-in for Google Play services tasks (com.google.android.gms.tasks): told a Task's exception when it fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
