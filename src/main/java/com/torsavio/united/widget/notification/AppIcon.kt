/*
 * Internal interface with no members, visible only within its module.
 */
package com.torsavio.united.widget.notification

internal interface AppIcon
