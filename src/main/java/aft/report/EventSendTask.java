/*
 * Runnable that sends one event through a new EventSender built for the current AppSession, using
 * the reporter's context and the given uploader. The send result is thrown away.
 */
package aft.report;

import aft.event.Event;
import aft.event.EventUploader;
import aft.session.AppSession;

import com.fort.andJni.JniLib1691025539;

@SuppressWarnings("unused")
class EventSendTask implements Runnable {

    EventUploader uploader;
    Event event;
    EventReporter reporter;

    @Override
    public void run() {
        new EventSender(AppSession.get()).send(reporter.context, uploader, event);
    }

    EventSendTask(EventReporter reporter, EventUploader uploader, Event event) {
        JniLib1691025539.cV(this, reporter, uploader, event, 1617);
    }
}
