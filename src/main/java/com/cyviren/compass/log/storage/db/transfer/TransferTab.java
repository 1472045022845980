/*
 * An empty interface with no members.
 */
package com.cyviren.compass.log.storage.db.transfer;

public interface TransferTab {

}
