/* Stand-in for the Pushwoosh SDK (not served): data on success, the exception otherwise. */
package com.pushwoosh.function;

public class Result<T> {
    private final T data;
    private final Exception exception;

    public Result(T data, Exception exception) {
        this.data = data;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
