/*
 * Generic interface with no members; its type parameter constrains nothing here.
 */
package com.lanbevo.builder.result

interface ResultsBuildable<T>
