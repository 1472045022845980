/*
 * Names the search-history provider's authority and builds its URIs, carrying the user identifier
 * in an encoded ndus query parameter that the provider reads back to match the session user.
 */
package com.jaldevel.drive.cloudfile.storage.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.kernel.ClientInfo.AppConstants;

public class SearchHistoryContract implements BaseContract {

	public static final String AUTHORITY = AppConstants.PACKAGE_NAME + ".search_history";

	/**
	 * Decodes a second time because the builder below encodes the value before
	 * appendQueryParameter encodes it again.
	 */
	static String getBdussFromUri(Uri uri) {
		return Uri.decode(uri.getQueryParameter("ndus"));
	}

	public static class SearchHistory implements BaseColumns {
		public static final Uri CONTENT_URI =
				Uri.parse("content://" + AUTHORITY);

		public static Uri buildCloseDatabaseUri(String bduss) {
			return CONTENT_URI.buildUpon().appendPath("close_database")
					.appendQueryParameter("ndus", Uri.encode(bduss)).build();
		}

        public interface Query {
        }
	}
}
