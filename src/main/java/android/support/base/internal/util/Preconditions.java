package android.support.base.internal.util;

/**
 * State and argument checks used by app.tasks.Task.
 */
public final class Preconditions {

    public static void checkState(boolean expression, String message) {
        if (!expression) throw new IllegalStateException(message);
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }
}
