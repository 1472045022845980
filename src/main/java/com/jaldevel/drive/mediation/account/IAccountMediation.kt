/*
 * An empty marker interface for account mediation, with no members.
 */
package com.jaldevel.drive.mediation.account

interface IAccountMediation
