package app.tasks;

import android.support.v4.util.Preconditions;

/**
 * Represents an asynchronous operation.
 *
 * @param <TResult> The result type of an asynchronous operation.
 */
public final class Task<TResult> {

    // The lock for all fields. The task uses this to synchronize access to all
    // internal state.
    public final Object                lock = new Object();
    /**
     * The queue has its own lock, separate from the task lock, and is drained only after the task
     * lock is released.
     */
    public final ListenerQueue<TResult> listeners = new ListenerQueue<>();

    public boolean complete;

    /**
     * Fails the state check if already complete. The flag is set under the lock, so only one
     * caller ever dispatches.
     */
    public final void setResult(Object result) {
        synchronized (lock) {
            Preconditions.checkState(!complete, "Task is already complete");
            complete = true;
        }

        listeners.dispatch(this);
    }

    /**
     * Returns false instead of failing when already complete, so competing producers can all call
     * it; only the first dispatches.
     */
    public final boolean trySetResult(Object result) {
        synchronized (lock) {
            if (complete) return false;
            complete = true;
        }

        listeners.dispatch(this);
        return true;
    }

    public final void setException(Exception e) {
        // Checked before the state change, so a null exception never marks the task complete.
        Preconditions.checkNotNull(e, "Exception must not be null");

        synchronized (lock) {
            Preconditions.checkState(!complete, "Task is already complete");
            complete = true;
        }

        listeners.dispatch(this);
    }

    public final boolean trySetException(Exception e) {
        Preconditions.checkNotNull(e, "Exception must not be null");

        synchronized (lock) {
            if (complete) return false;
            complete = true;
        }

        listeners.dispatch(this);
        return true;
    }
}
