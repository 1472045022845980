/*
 * Runs the superclass's post-create and post-resume steps inside try blocks, passing any Throwable
 * to GaeaExceptionCatcher.handler instead of rethrowing it here.
 */
package com.applovin.mediation;

import android.os.Bundle;

import com.applovin.impl.mediation.debugger.ui.a.c;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

public final class MaxDebuggerAdUnitsListActivity
    extends c
{
    @Override
    protected void onPostCreate(Bundle bundle)
    {
        try
        {
            super.onPostCreate(bundle);
        }
        catch (Throwable throwable)
        {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Android calls this once onResume has finished; a failure in super is handed off the same way
     * as in onPostCreate.
     */
    @Override
    protected void onPostResume()
    {
        try
        {
            super.onPostResume();
        }
        catch (Throwable throwable)
        {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

}
