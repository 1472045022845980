/*
 * Declares no members of its own beyond those inherited from BaseExtras.
 */
package com.jaldevel.drive.unzip.preview.service;

import com.jaldevel.drive.base.service.constant.BaseExtras;

public interface Extras extends BaseExtras {
}
