package com.applovin.mediation;

import android.os.Bundle;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * Also non-final; catches any Throwable raised by the superclass's onPostCreate or onPostResume
 * and passes it to GaeaExceptionCatcher.handler instead of rethrowing.
 */
public class MaxDebuggerTestModeNetworkActivity
    extends com.applovin.impl.mediation.debugger.ui.testmode.b
{
    @Override
    protected void onPostCreate(Bundle bundle)
    {
        try
        {
            // A null bundle, as on a fresh launch, is passed through unchanged to super.
            super.onPostCreate(bundle);
        }
        catch (Throwable throwable)
        {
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
