/*
 * Runnable that moves one reporter.handleEvent(step, reason) call onto whatever thread runs it,
 * dropping the boolean result.
 */
package aft.report;

import com.fort.andJni.JniLib1691025539;

@SuppressWarnings("unused")
class HandleEventTask implements Runnable {

    UploadTask.Step step;
    String reason;
    EventReporter reporter;

    @Override
    public void run() {
        reporter.handleEvent(step, reason);
    }

    HandleEventTask(EventReporter reporter, UploadTask.Step step, String reason) {
        JniLib1691025539.cV(this, reporter, step, reason, 1618);
    }

}
