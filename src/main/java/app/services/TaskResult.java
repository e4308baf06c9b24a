/*
 * Outcome of a task as a success flag and an optional Exception; complete() does nothing here and
 * subclasses override it.
 */
package app.services;

public class TaskResult {

    public static final TaskResult SUCCESS = new TaskResult(true, null, null);
    public final Exception error;
    public final boolean success;

    public TaskResult(boolean success, String title, Exception error) {
        this.success = success;
        this.error = error;
    }

    public void complete() {}
}
