package com.jaldevel.drive.embedded.player.model

/** A player resolution under the name that the com.jaldevel player actions use. */
typealias VideoResolution = com.cyviren.compass.embedded.player.model.ResolutionData
