/* Stand-in for the Pushwoosh SDK (not served): receives the result of a registration call. */
package com.pushwoosh.function;

public interface Callback<T> {
    void process(Result<T> result);
}
