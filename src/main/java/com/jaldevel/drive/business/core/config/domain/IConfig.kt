/*
 * Declares an empty interface with no members to implement.
 */
package com.jaldevel.drive.business.core.config.domain

interface IConfig
