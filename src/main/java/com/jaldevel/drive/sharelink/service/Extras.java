/*
 * Adds no keys of its own and exposes the BaseExtras constants under the share-link service
 * package.
 */
package com.jaldevel.drive.sharelink.service;

import com.jaldevel.drive.base.service.constant.BaseExtras;

public interface Extras extends BaseExtras {
}
