// Replacement for Anko's async helpers (org.jetbrains.anko), which no registry serves:
// doAsync runs a block on a background thread; uiThread, inside it, posts to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/** What a doAsync block runs in: a weak reference to the object doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs task on a new background thread; an exception it throws is printed, not rethrown. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    val thread = Thread {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
    thread.isDaemon = true
    thread.start()
}

/** Posts f to the main thread with the receiver of doAsync; false (and nothing posted) when it is gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    Handler(Looper.getMainLooper()).post { f(receiver) }
    return true
}
