/*
 * Contract for anything that can schedule a service intent to run.
 */
package com.jaldevel.drive.base.service;

import android.content.Context;
import android.content.Intent;

public interface ISchedulerService {

    void schedule(Intent intent, Context context);
}
