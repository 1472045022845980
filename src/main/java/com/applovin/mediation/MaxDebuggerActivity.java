/*
 * Wraps two lifecycle callbacks of its superclass so that any Throwable they throw goes to
 * GaeaExceptionCatcher.handler instead of leaving these methods.
 */
package com.applovin.mediation;

import android.os.Bundle;

import com.applovin.impl.mediation.debugger.ui.b.a_2;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

public final class MaxDebuggerActivity
    extends a_2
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
            // Catching Throwable also covers Errors; whatever post-create work the superclass had
            // left after the throwing statement is skipped.
            GaeaExceptionCatcher.handler(throwable);
        }
    }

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
