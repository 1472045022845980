/*
 * Asks the search-history provider to close the current user's database by updating its
 * close_database URI; the provider ignores the placeholder value, which only fills the update
 * call.
 */
package com.jaldevel.drive.cloudfile.storage.db;

import android.content.ContentValues;

import com.jaldevel.drive.kernel.BaseShellApplication;

public class SearchHistoryCleaner {

	private String bduss;

	public SearchHistoryCleaner(String bduss) {
		this.bduss = bduss;
	}

	public void clear() {
		ContentValues values = new ContentValues(1);
		values.put("empty", "empty");

		BaseShellApplication.getInstance().getBaseContext().getContentResolver()
				.update(SearchHistoryContract.SearchHistory.buildCloseDatabaseUri(bduss), values, null, null);
	}
}
