package app.tasks;

/**
 * Holds the {@link Task} that its producer completes.
 */
public class TaskCompletionSource<TResult> {
    /**
     * Created once with the source and never replaced, so producer and consumers share this one
     * task.
     */
    public final Task<TResult> task = new Task<>();

    public TaskCompletionSource() {
    }
}
