package com.torsavio.united.jkeng.daemon.component;

import android.app.Instrumentation;

/**
 * Declared in the manifest against the app's own package, so that a daemon process can start the
 * main process through Context.startInstrumentation; starting the process is all it does.
 */
public class DaemonInstrumentation extends Instrumentation {
}
