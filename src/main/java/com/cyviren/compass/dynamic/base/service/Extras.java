/*
 * Declares no members of its own; everything it offers is inherited from BaseExtras.
 */
package com.cyviren.compass.dynamic.base.service;

import com.jaldevel.drive.base.service.constant.BaseExtras;

public interface Extras extends BaseExtras {
}
