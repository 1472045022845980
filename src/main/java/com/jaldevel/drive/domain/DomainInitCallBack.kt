/*
 * Callback that delivers a group name with its resolved domain list, or reports failure.
 */
package com.jaldevel.drive.domain

/**
 * domain init callback
 */
interface DomainInitCallBack {

    fun onDomainsResolved(groupName: String, domains: List<String>)

    fun onInitFailed()
}
