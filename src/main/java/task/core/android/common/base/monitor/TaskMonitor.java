package task.core.android.common.base.monitor;

/**
 * Watches the one background file-manager task (copy, move, unzip, clear recycle bin, safe-box
 * operations): whether it is "running" and the result it left for the user (0 none, 2 duplicate
 * files, any other code a failed list). Every instance reads and writes the same process-wide
 * state, so a job can start the monitor and a screen can check it later.
 */
public class TaskMonitor {

    public static final String STATE_RUNNING = "running";
    public static final String STATE_FAILED = "failed";

    private static volatile String state;
    private static volatile int resultType;

    /** A task starts: it is running and no earlier result is pending. The type is not kept. */
    public void start(int taskType) {
        synchronized (TaskMonitor.class) {
            state = STATE_RUNNING;
            resultType = 0;
        }
    }

    public void markStart(int taskType) {
        start(taskType);
    }

    public void startMonitor(int taskType) {
        start(taskType);
    }

    /** The task is over without a result for the user. */
    public void end() {
        synchronized (TaskMonitor.class) {
            state = null;
            resultType = 0;
        }
    }

    public void markEnd() {
        end();
    }

    public void stopMonitor() {
        end();
    }

    /** The task was cancelled, timed out or failed on the server: it no longer runs. */
    public void report() {
        end();
    }

    /** The user has seen the result (duplicates or failed list). */
    public void notifyTaskEnd() {
        end();
    }

    /** The account changed: nothing of the previous user's task stays. */
    public void reset() {
        end();
    }

    /** The task ended with a result the user has to look at (2 duplicate files, else failed). */
    public void fail(int resultCode) {
        synchronized (TaskMonitor.class) {
            state = resultCode == 0 ? null : STATE_FAILED;
            resultType = resultCode;
        }
    }

    public String getTaskState() {
        return state;
    }

    public String getStatus() {
        return state;
    }

    public String getTaskStatus() {
        return state;
    }

    public String currentState() {
        return state;
    }

    public int getResultType() {
        return resultType;
    }

    public int getStatusCode() {
        return resultType;
    }

    public int getTaskType() {
        return resultType;
    }
}
