package com.torsavio.united.jkeng.daemon.component;

import com.torsavio.united.jkeng.daemon.KeepAliveService;

/**
 * Base of the daemon service of the main process; it is sticky and bindable like every
 * keep-alive service.
 */
public abstract class DaemonBaseService extends KeepAliveService {
}
