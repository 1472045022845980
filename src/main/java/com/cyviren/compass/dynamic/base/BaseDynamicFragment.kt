/*
 * Base fragment whose onAttach override only delegates to BaseFragment.
 */
package com.cyviren.compass.dynamic.base

import android.content.Context
import com.cyviren.compass.ui.widget.BaseFragment

abstract class BaseDynamicFragment : BaseFragment() {
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }
}
