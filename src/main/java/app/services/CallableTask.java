package app.services;

public final class CallableTask
extends TaskResult {

    public final DialogListener callable;

    public CallableTask(DialogListener callable) {
        super(false, null, null);
        this.callable = callable;
    }

    @Override
    public final void complete() {
        try {
            callable.call();
            return;
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }
}
