package app.tasks;

/**
 * A continuation listener for when a {@link Task} completes.
 *
 * @param <TResult> The result type of the {@code Task}.
 */
public interface CompleteListener<TResult> {
    /**
     * Called when the associated {@code Task} completes.
     */
    void onComplete(Task<TResult> task);
}
