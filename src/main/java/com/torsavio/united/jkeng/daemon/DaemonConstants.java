package com.torsavio.united.jkeng.daemon;

/**
 * Names shared by the keep-alive processes. Each daemon component runs in its own process, whose
 * name ends with one of DAEMON_PROCESS_NAMES (see the manifest).
 */
public final class DaemonConstants {

    public static final String[] DAEMON_PROCESS_NAMES = {":daemon", ":assist1", ":assist2", ":resident"};

    /** The daemon service that the main process starts and the assist processes stay bound to. */
    public static final String DAEMON_SERVICE = "com.torsavio.united.jkeng.daemon.component.DaemonService";

    /** The service that holds the permanent (foreground) notification. */
    public static final String RESIDENT_SERVICE = "com.torsavio.united.jkeng.daemon.notification.NotifyResidentService";

    private DaemonConstants() {
    }
}
