/*
 * A container activity launched through start, which puts the fragment tag in EXTRA_TEXT and the
 * optional argument bundle in EXTRA_RETURN_RESULT, the two extras the parent's initView reads.
 */
package com.cyviren.compass.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

class DialogEmptyContainerActivity : EmptyContainerActivity() {

    companion object {
        fun start(context: Context, tag: String, resultValue: Bundle?) {
            val intent = Intent(context, DialogEmptyContainerActivity::class.java)
            intent.putExtra(Intent.EXTRA_TEXT, tag)
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, resultValue)
            context.startActivity(intent)
        }
    }
}
