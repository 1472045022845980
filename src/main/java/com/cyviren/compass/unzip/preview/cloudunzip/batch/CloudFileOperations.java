/*
 * Builds ContentProviderOperation objects that delete or insert rows of the cloud-file table for
 * one user, whose uid is fixed at construction and goes into every URI. The operations are only
 * built here; applying them is left to the caller.
 */
package com.cyviren.compass.unzip.preview.cloudunzip.batch;

import android.content.ContentProviderOperation;
import android.net.Uri;

/**
 * 文件操作依赖类,封装CloudFile表的操作
 */
public class CloudFileOperations {
	private String uid;

	public CloudFileOperations(String uid) {
		this.uid = uid;
	}

	/**
	 * Targets rows through a URI built from serverPath and the stored uid, and adds no selection.
	 */
	public ContentProviderOperation buildDelete(String serverPath) {
		Uri uri = com.jaldevel.drive.db.cloudfile.contract.CloudFileContract.Files.buildUri(serverPath, uid);
		return ContentProviderOperation.newDelete(uri).build();
	}

	/**
	 * The insert URI comes from fileCategory and uid, while serverPath, fileName, isdir and
	 * fileSize become column values; fileCategory is not written as a column.
	 */
	public ContentProviderOperation buildInsert(String serverPath, String fileName, boolean isdir, long fileSize,
	                                            String fileCategory) {
		Uri uri = com.jaldevel.drive.db.cloudfile.contract.CloudFileContract.Files.buildUri(fileCategory, uid);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri)
		                                                                   .withValue("server_path", serverPath)
				                                                           .withValue("file_name", fileName)
		                                                                   .withValue("isdir", isdir)
		                                                                   .withValue("file_size", fileSize);
		return builder.build();
	}

}
