// Stand-in for Google Play services tasks (com.google.android.gms.tasks): told when a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
