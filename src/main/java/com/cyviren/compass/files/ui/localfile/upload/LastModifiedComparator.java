/*
 * Orders files newest first by modification times read once at construction. Null files, files
 * that no longer exist, and files not in the constructor list go last.
 */
package com.cyviren.compass.files.ui.localfile.upload;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LastModifiedComparator implements Comparator<File> {

	public Map<File, Long> fileLastModified = new HashMap<>();
	
	public LastModifiedComparator(List<File> files) {
		for(File f : files) {
			fileLastModified.put(f, f.lastModified());
		}
	}

	@Override
	public int compare(File lhs, File rhs) {
		Long lhsLastModified = fileLastModified.get(lhs);
		Long rhsLastModified = fileLastModified.get(rhs);
		boolean isLhsFileInvalid = lhs == null || !lhs.exists() || lhsLastModified == null;
		boolean isRhsFileInvalid = rhs == null || !rhs.exists() || rhsLastModified == null;
		if (isLhsFileInvalid && isRhsFileInvalid) {
			return 0;
		} else if (isLhsFileInvalid) {
			return 1;
		} else if (isRhsFileInvalid) {
			return -1;
		}
		// Arguments are reversed for descending order. For example, a at 200 and b at 100 gives
		// 100.compareTo(200), which is -1, so a sorts first.
		return rhsLastModified.compareTo(lhsLastModified);
	}

}
