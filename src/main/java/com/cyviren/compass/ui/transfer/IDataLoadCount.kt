/*
 * Declares an empty marker interface with no members.
 */
package com.cyviren.compass.ui.transfer

interface IDataLoadCount
