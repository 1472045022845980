/*
 * MixShowState value sent when the ad screen finds no available ad and gives up.
 */
package com.cyviren.compass.ads.mixout

import androidx.annotation.Keep

@Keep
internal object MixShowAdFail : MixShowState
