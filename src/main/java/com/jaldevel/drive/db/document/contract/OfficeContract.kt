package com.jaldevel.drive.db.document.contract

import android.net.Uri
import android.provider.BaseColumns
import com.jaldevel.drive.db.BaseContract

class OfficeContract : BaseContract {

    open class OfficeColumns : BaseColumns

    class OfficeBrowseContract : OfficeColumns() {
        companion object {

            private val CONTENT_URI: Uri = OfficeContract.getContentUri().buildUpon()
                .appendPath("officebrowse").build()

            fun getContentUri(): Uri {
                return CONTENT_URI
            }

            /**
             * The value is passed through Uri.encode and then encoded again by
             * appendQueryParameter, so getQueryParameter("ndus") on the result yields the
             * Uri.encode form, e.g. "a%20b" for "a b".
             */
            fun getPositionUriByBduss(bduss: String): Uri {
                return getContentUri().buildUpon()
                    .appendPath("position")
                    .appendQueryParameter("ndus", Uri.encode(bduss))
                    .build()
            }
        }

    }

    companion object {
        private val CONTENT_URI: Uri =
            Uri.parse("content://" + BaseContract.AUTHORITY)
                .buildUpon()
                .appendPath("office")
                .build()

        fun getContentUri(): Uri {
            return CONTENT_URI
        }

    }
}
