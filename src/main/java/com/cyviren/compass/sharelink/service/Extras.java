package com.cyviren.compass.sharelink.service;

import com.jaldevel.drive.base.service.constant.BaseExtras;

/**
 * Adds no keys of its own beyond those inherited from BaseExtras.
 */
public interface Extras extends BaseExtras {
}
