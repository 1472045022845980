/*
 * Empty animator listener that replaces the hide listener when showing.
 */
package com.torsavio.united.widget.recyclerview

import android.animation.AnimatorListenerAdapter

internal class ShowAnimationListener : AnimatorListenerAdapter()
