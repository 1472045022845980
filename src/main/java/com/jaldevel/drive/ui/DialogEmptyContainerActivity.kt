/*
 * Starts the container activity with a fragment tag in EXTRA_TEXT and an optional Bundle in
 * EXTRA_RETURN_RESULT, which the inherited initView reads back to choose the fragment.
 */
package com.jaldevel.drive.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

class DialogEmptyContainerActivity : EmptyContainerActivity() {
    companion object {
        fun launch(context: Context, tag: String, data: Bundle?) {
            val intent = Intent(context, DialogEmptyContainerActivity::class.java)
            intent.putExtra(Intent.EXTRA_TEXT, tag)
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, data)
            context.startActivity(intent)
        }
    }
}
