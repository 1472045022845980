/*
 * Groups the field-key interfaces. Only FileTypeKey has content: the DownloadType enum, whose
 * numeric value is reported in download_type fields.
 */
package com.cyviren.compass.log.transfer;

import com.cyviren.compass.log.ILogFieldKey;

public interface TransferFieldKey extends ILogFieldKey {

    /**
     *  下载类型  1:普通下载  2:智能下载  3:P2P下载
     */
    interface FileTypeKey extends TransferFieldKey {

        enum DownloadType{
            Normal(1),
            SmoothDownload(2),
            P2PDownload(3);
            /**
             * The value passed here (1, 2 or 3) is what getValue returns and what
             * TransferLog.getDownloadType reports.
             */
            DownloadType(int value) {
                this.mValue = value;
            }

            private int mValue;

            public int getValue() {
                return mValue;
            }
        }
    }

    interface BlockTypeKey extends TransferFieldKey {

    }

    interface SmoothFileTypeKey extends FileTypeKey {

    }

    interface OpMoniterHeaderKey {

    }
}
