/*
 * Declares an empty interface in the backup provider package, without members.
 */
package com.jaldevel.drive.backup.provider;

public interface BackupTables {
}
