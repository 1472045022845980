/*
 * Extends the superclass from the testmode package, wrapping its onPostCreate and onPostResume so
 * a Throwable from either goes to GaeaExceptionCatcher.handler.
 */
package com.applovin.mediation;

import android.os.Bundle;

import com.applovin.impl.mediation.debugger.ui.testmode.a;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

public final class MaxDebuggerMultiAdActivity
    extends a
{
    @Override
    protected void onPostCreate(Bundle bundle)
    {
        try
        {
            // Any code in super after a throwing statement does not run; the handler receives the
            // throwable instead.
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
