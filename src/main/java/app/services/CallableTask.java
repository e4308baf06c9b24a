/*
 * Wraps a Callable as an unsuccessful, error-free TaskResult whose complete() invokes it and
 * discards the returned value.
 */
package app.services;

import java.util.concurrent.Callable;

public final class CallableTask
extends TaskResult {

    public final Callable<?> callable;

    public CallableTask(Callable<?> callable) {
        super(false, null, null);
        this.callable = callable;
    }

    @Override
    public final void complete() {
        try {
            callable.call();
            return;
        } catch (Exception exception) {
            // complete() declares no checked exceptions, so any exception from call() is wrapped.
            throw new RuntimeException(exception);
        }
    }
}
