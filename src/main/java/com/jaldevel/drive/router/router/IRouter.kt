/*
 * Defines how to open a destination from a Context, with parameters that may be null.
 */
package com.jaldevel.drive.router.router

import android.content.Context
import com.jaldevel.drive.router.RouteParams

interface IRouter {
    fun navigate(context: Context, params: RouteParams?)
}
