/*
 * Keeps all superclass behaviour and only adds a catch-all around onPostCreate and onPostResume,
 * reporting any Throwable through GaeaExceptionCatcher.handler.
 */
package com.applovin.mediation;

import android.os.Bundle;

import com.applovin.impl.mediation.debugger.ui.c.a;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

public final class MaxDebuggerDetailActivity
    extends a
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
            // Nothing is rethrown here, so the lifecycle call returns normally unless the handler
            // itself throws.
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
