package com.torsavio.united.international.ads.adx

private val clientMetadata by lazy { ClientMetadata() }

/** The process-wide device metadata of ad requests. */
fun getAdxClientMetadata(): ClientMetadata = clientMetadata
