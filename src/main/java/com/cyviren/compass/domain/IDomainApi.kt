/*
 * Declares an empty marker interface that has no members.
 */
package com.cyviren.compass.domain

interface IDomainApi
