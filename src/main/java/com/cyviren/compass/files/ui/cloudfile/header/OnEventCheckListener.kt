/*
 * Declares an interface that has no members.
 */
package com.cyviren.compass.files.ui.cloudfile.header

interface OnEventCheckListener {
}
