/*
 * Extends BaseExtras without adding any keys of its own.
 */
package com.cyviren.compass.unzip.preview.service;

import com.jaldevel.drive.base.service.constant.BaseExtras;

public interface Extras extends BaseExtras {
}
