/*
 * Declares an empty interface, so implementing it requires no members.
 */
package com.rousetime.startup.executor

interface StartupExecutorProvider
