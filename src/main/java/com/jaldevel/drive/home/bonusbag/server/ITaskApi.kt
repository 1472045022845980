/*
 * An interface with no members, so implementers need provide nothing.
 */
package com.jaldevel.drive.home.bonusbag.server

interface ITaskApi {
}
