// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Tasks): makes the completed Tasks
// that the other stand-in services return.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }
}
