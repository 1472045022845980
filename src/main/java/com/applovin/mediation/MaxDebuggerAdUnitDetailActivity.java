/*
 * Guards the superclass's onPostCreate and onPostResume: each calls through to super and hands any
 * Throwable to GaeaExceptionCatcher.handler rather than rethrowing it.
 */
package com.applovin.mediation;

import android.os.Bundle;

import com.applovin.impl.mediation.debugger.ui.a.a;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

public final class MaxDebuggerAdUnitDetailActivity
    extends a
{
    /**
     * Android calls this after onStart; bundle is null when no saved state exists.
     */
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
            super.onPostResume();
        }
        catch (Throwable throwable)
        {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

}
