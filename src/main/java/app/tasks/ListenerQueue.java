/*
 * Runs a task's queued completion listeners on one thread at a time: the running flag makes a
 * concurrent dispatch return at once, and the active loop also picks up listeners queued
 * meanwhile. Listeners are called outside the lock.
 */
package app.tasks;

import java.util.Queue;

public final class ListenerQueue<TResult> {
    public final Object lock = new Object();

    public Queue<CompleteListener<TResult>> listeners;
    public boolean running;

    public final void dispatch(Task<TResult> task) {
        synchronized (lock) {
            if (listeners == null || running) return;
            running = true;
        }

        while (true) {
            CompleteListener<TResult> l;
            synchronized (lock) {
                l = listeners.poll();
                if (l == null) {
                    running = false;
                    return;
                }
            }
            l.onComplete(task);
        }
    }
}
