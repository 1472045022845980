/*
 * A named Gson TypeToken capturing List<RadarCardResponse>, used to read back the cached card
 * list.
 */
package com.cyviren.compass.radar.viewmodel

import com.google.gson.reflect.TypeToken
import com.cyviren.compass.radar.domain.RadarCardResponse

class ResultListTypeToken: TypeToken<List<RadarCardResponse>>()
