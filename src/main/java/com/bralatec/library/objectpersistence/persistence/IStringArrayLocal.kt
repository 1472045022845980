/*
 * Declares an empty interface, so implementing it requires no members.
 */
package com.bralatec.library.objectpersistence.persistence

interface IStringArrayLocal
