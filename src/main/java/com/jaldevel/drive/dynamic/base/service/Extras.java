/*
 * Adds no members of its own; it only inherits what BaseExtras declares.
 */
package com.jaldevel.drive.dynamic.base.service;

import com.jaldevel.drive.base.service.constant.BaseExtras;

public interface Extras extends BaseExtras {
}
