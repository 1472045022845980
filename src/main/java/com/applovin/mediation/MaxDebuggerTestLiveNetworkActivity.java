/*
 * Declared non-final, unlike the final activities above, this class wraps the superclass's
 * onPostCreate and onPostResume and forwards any Throwable to GaeaExceptionCatcher.handler.
 */
package com.applovin.mediation;

import android.os.Bundle;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

public class MaxDebuggerTestLiveNetworkActivity
    extends com.applovin.impl.mediation.debugger.ui.e.a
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

    @Override
    protected void onPostResume()
    {
        try
        {
            // The superclass runs first; only a throw from it reaches the handler.
            super.onPostResume();
        }
        catch (Throwable throwable)
        {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

}
