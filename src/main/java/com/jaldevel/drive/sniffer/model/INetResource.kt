/*
 * A marker type with no members, for classes that describe network resources.
 */
package com.jaldevel.drive.sniffer.model

interface INetResource
