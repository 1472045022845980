package com.cyviren.compass.vip.scene2

import com.cyviren.compass.vip.strategy.i.INoSpaceSceneStrategy

/** The no-space VIP guide ([NoSpaceGuideStrategy]) under the name the file-manager progress screen uses. */
class NoSpaceDialogHandler(normalSceneCode: Int, vipSceneCode: Int) :
    INoSpaceSceneStrategy by NoSpaceGuideStrategy(normalSceneCode, vipSceneCode)
