/*
 * Turns a reply Bundle into one ResourceHotListResponse from the shared result key, setting that
 * class's loader first so the app-defined Parcelable can be rebuilt, and returns null when the key
 * is absent.
 */
package com.jaldevel.drive.resource.group.base.domain;

import android.os.Bundle;

import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceHotListResponse;
import com.torsavio.kotlin.service.LiveResultReceiver;

class HotListReceiver extends LiveResultReceiver<ResourceHotListResponse> {
    final ResourceGroupManager manager;

    HotListReceiver(ResourceGroupManager manager) {
        this.manager = manager;
    }

    @Override
    protected ResourceHotListResponse getData(Bundle bundle) {
        bundle.setClassLoader(ResourceHotListResponse.class.getClassLoader());
        return bundle.getParcelable("com.torsavio.RESULT");
    }
}
