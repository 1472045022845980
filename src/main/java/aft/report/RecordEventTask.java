/*
 * Records one event on the reporter, then calls handleEvent with a step chosen from the event's
 * type.
 */
package aft.report;

import aft.event.AppUtils;
import aft.event.Event;

import com.fort.andJni.JniLib1691025539;

class RecordEventTask implements Runnable {

    Event event;
    EventReporter reporter;

    @Override
    public void run() {
        reporter.recordEvent(event);

        UploadTask.Step step = UploadTask.Step.DEFAULT;
        // PageIn becomes IN_HOMEPAGE when AppUtils.isEnabled accepts the page name, otherwise
        // PAGE_IN_EVENT. Custom and any other type become CUSTOM_EVENT.
        switch (event.getType()) {
            case PageIn:
                step = AppUtils.isEnabled(event.getPage())
                        ? UploadTask.Step.IN_HOMEPAGE
                        : UploadTask.Step.PAGE_IN_EVENT;
                break;
            case PageOut:
                step = UploadTask.Step.PAGE_OUT_EVENT;
                break;
            case Custom:
            default:
                step = UploadTask.Step.CUSTOM_EVENT;
                break;
        }

        // Only IN_HOMEPAGE gets the reason "homepage". Every other step, including PAGE_OUT_EVENT,
        // gets "add_event".
        String reason = step == UploadTask.Step.IN_HOMEPAGE ? "homepage" : "add_event";
        reporter.handleEvent(step, reason);
    }

    RecordEventTask(EventReporter reporter, Event event) {
        JniLib1691025539.cV(this, reporter, event, 1616);
    }

}
