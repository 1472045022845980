/*
 * Contract for deciding, file by file, whether an RFile is filtered out or uploaded.
 */
package com.jaldevel.drive.transfer.base;

import com.jaldevel.drive.kernel.util.RFile;

public interface IUploadFilterable {

    int getFilterMode();

    boolean isFiltered(RFile file);

    void reset();

    void setEnabled(Boolean enabled);

    boolean shouldUpload(RFile file);
}
