/*
 * Runs one follow-up upload for EventReporter. It saves the id counter, waits if a delay is set,
 * then sends the uploader's payload to the configured URL. Afterwards it reports the result,
 * clears the reporter's uploading flag and feeds a CONTINUE_UPLOAD step back into handleEvent.
 */
package aft.report;

import android.text.TextUtils;

import aft.event.EventIdGenerator;
import aft.log.UploadLogger;
import aft.session.AppSession;

import com.fort.andJni.JniLib1691025539;

@SuppressWarnings("unused")
class ContinueUploadTask implements Runnable {

    String reason;
    EventReporter reporter;

    @Override
    public void run() {
        boolean success = false;
        boolean hasResponse = false;
        Exception exception = null;
        long duration = -1;
        try {
            EventIdGenerator.save(AppSession.get());

            if (reporter.options.getDelayMillis() > 0) {
                Thread.sleep(reporter.options.getDelayMillis());
            }

            // A missing uploader still leads to a send, just with a null body.
            String msgBody = reporter.uploader == null ? null : reporter.uploader.getPayload();
            EventSender task = new EventSender(AppSession.get());
            success = task.send(reporter.context, reporter.options.getUrl(), msgBody);
            hasResponse = task.hasResponse();
            exception = task.getException();
            duration = task.getDuration();
        } catch (InterruptedException e) {
            // ignore
        } finally {
            // Runs on every exit, including an interrupted sleep. In that case success and
            // hasResponse stay false, exception stays null and duration stays -1.
            reporter.options.onResult(success, hasResponse, exception);
            reporter.uploading = false;

            String _suffix = !success ? "failed_continue" : "succeed_continue";
            // Example: reason "timer" with a failed send gives "timer_failed_continue". A reason
            // that already contains "continue" is kept unchanged. A null or empty reason gives
            // just the suffix.
            String reason = this.reason != null && this.reason.contains("continue")
                    ? this.reason
                    : (TextUtils.isEmpty(this.reason) ? "" : this.reason + "_") + _suffix;
            reporter.handleEvent(UploadTask.Step.CONTINUE_UPLOAD, reason);

            // Logs the original reason, not the built one.
            UploadLogger.log(reporter.context, success, exception, this.reason, duration);
        }
    }

    ContinueUploadTask(EventReporter reporter, String reason) {
        JniLib1691025539.cV(this, reporter, reason, 1619);
    }

}
