// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): the result of a service call.
// Every stand-in service answers at once, so a Task is always complete (made by Tasks.forResult / forException)
// and never canceled: each listener added is called at once, on the caller's thread, if it applies
// (a completion listener always, a success or failure listener by the outcome, a cancel listener never).
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    // A failed task throws its exception wrapped in a RuntimeException.
    public T getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    // A failed task throws its exception as is when it is an exceptionType, else wrapped in a RuntimeException.
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
