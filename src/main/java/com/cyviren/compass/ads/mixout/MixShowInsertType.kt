/*
 * Singleton MixShowType value with no members, kept through code shrinking by Keep.
 */
package com.cyviren.compass.ads.mixout

import androidx.annotation.Keep

@Keep
internal object MixShowInsertType : MixShowType
