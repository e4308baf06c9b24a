package app.services;

public class TaskResult {

    public static final TaskResult SUCCESS = new TaskResult(true, null, null);
    public final Exception error;
    public final boolean success;

    public TaskResult(boolean success, String title, Exception exception) {
        this.success = success;
        this.error = exception;
    }

    public void complete() {}
}
