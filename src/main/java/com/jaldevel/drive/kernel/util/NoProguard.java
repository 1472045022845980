package com.jaldevel.drive.kernel.util;

/**
 * Marks a class whose names must survive code shrinking (it is reached by reflection or
 * serialised by field name); the shrinker's keep rule names this interface. No members.
 */
public interface NoProguard {
}
