// Stand-in for Google Play services' Task: only what this project calls.
package com.google.android.gms.tasks;

/**
 * The result of an operation of the sign-in stand-in. Its operations finish at once, so a task is
 * always complete: it holds either a result or the exception it failed with.
 */
public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    /**
     * A completed task; it failed when exception is not null.
     */
    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /**
     * @return the result
     * @throws X the exception the task failed with, when it is of this type
     * @throws RuntimeException wrapping the exception the task failed with, when it is of another type
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException != null) {
            if (exceptionType.isInstance(mException)) {
                throw exceptionType.cast(mException);
            }
            throw new RuntimeException(mException);
        }
        return mResult;
    }
}
