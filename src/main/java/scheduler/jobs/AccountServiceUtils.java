package scheduler.jobs;

import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for the jobs that stand in for service starts on Android 8 and later: each scheduled job gets
 * its own id, so a pending job is never replaced by the next one. The module clients (XManager)
 * start their service intents on the default job executor, the app's task scheduler.
 */
public final class AccountServiceUtils {

    private AccountServiceUtils() {
    }

    public static int getJobId() {
        return DefaultJobExecutor.nextJobId();
    }

    public static final class DefaultJobExecutor {

        private static final int FIRST_ID = 10_000;
        private static final AtomicInteger NEXT_ID = new AtomicInteger(FIRST_ID);

        private DefaultJobExecutor() {
        }

        public static Executor getInstance() {
            return TaskSchedulerImpl.INSTANCE.getExecutor();
        }

        public static Executor get() {
            return getInstance();
        }

        public static Executor getExecutor() {
            return getInstance();
        }

        /** The next id, from 10000 on, starting again there after Integer.MAX_VALUE. */
        public static int nextJobId() {
            return NEXT_ID.getAndUpdate(id -> id == Integer.MAX_VALUE ? FIRST_ID : id + 1);
        }
    }
}
