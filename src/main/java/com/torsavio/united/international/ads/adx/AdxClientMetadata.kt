package com.torsavio.united.international.ads.adx

/** The process-wide device metadata of ad requests, as a property. */
val adxClientMetadata: ClientMetadata
    get() = getAdxClientMetadata()
