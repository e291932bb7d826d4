// Stand-in for Google Play services tasks (com.google.android.gms.tasks): told when a Task is canceled.
package com.google.android.gms.tasks;

public interface OnCanceledListener {

    void onCanceled();
}
