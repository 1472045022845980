package com.jaldevel.drive.base.service.constant;

/**
 * The intent extras that every service module shares; each module's Extras extends it.
 */
public interface BaseExtras {
}
