/*
 * Declares OnEventCheckListener, an interface without any members.
 */
package com.jaldevel.drive.files.ui.cloudfile.header

interface OnEventCheckListener
