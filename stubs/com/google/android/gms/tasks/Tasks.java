// Stands in for com.google.android.gms.tasks.Tasks of Google Play services tasks: finished tasks.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** The tasks here are finished already, so nothing is waited for. */
    public static <T> T await(Task<T> task) throws ExecutionException {
        // Unlike Play services, a call on the main thread is not refused.
        if (task.exception != null) {
            throw new ExecutionException(task.exception);
        }
        return task.result;
    }
}
