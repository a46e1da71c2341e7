// Stand-in for Google Play services' Task (not served here): a finished task holding its result.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /**
     * Never throws, while the library's getResult throws when the task failed.
     */
    public T getResult() {
        return result;
    }
}
