/*
 * An empty interface that ConfigMediator.init accepts but does not keep.
 */
package com.jaldevel.drive.mediation.config

interface IConfigMediation
