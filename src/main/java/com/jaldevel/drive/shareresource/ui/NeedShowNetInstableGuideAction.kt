/*
 * Shows the share guide only when the result's data equals true; null results, null data and false
 * are all ignored.
 */
package com.jaldevel.drive.shareresource.ui

import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class NeedShowNetInstableGuideAction(
    private val fragment: DetailContentFragment
) : Function1<Result<Boolean>?, Unit> {

    override fun invoke(it: Result<Boolean>?) {
        if (it?.data == true) {
            fragment.showShareGuide()
        }
    }
}
