/*
 * Result receiver for stream downloads. It reads the reply's OutputStreamWrapper under the shared
 * result key, first setting the bundle's class loader so the custom parcelable can be rebuilt.
 */
package com.cyviren.compass.extdownload;

import com.torsavio.kotlin.service.LiveResultReceiver;
import com.cyviren.compass.extdownload.model.OutputStreamWrapper;

class ExternalDownloadStreamReceiver extends LiveResultReceiver<OutputStreamWrapper> {

    final ExternalDownloadManager manager;

    ExternalDownloadStreamReceiver(ExternalDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    protected OutputStreamWrapper getData(android.os.Bundle bundle) {
        bundle.setClassLoader(OutputStreamWrapper.class.getClassLoader());
        return (OutputStreamWrapper) bundle.getParcelable("com.torsavio.RESULT");
    }
}
