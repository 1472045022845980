/*
 * Turns a reply Bundle into one ResourceHotCategoryListResponse from the shared result key and
 * keeps the ResourceGroupManager given at construction; the class loader is set before reading,
 * and an absent key returns null.
 */
package com.jaldevel.drive.resource.group.base.domain;

import android.os.Bundle;

import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceHotCategoryListResponse;
import com.torsavio.kotlin.service.LiveResultReceiver;

class HotCategoryListReceiver extends LiveResultReceiver<ResourceHotCategoryListResponse> {
    final ResourceGroupManager manager;

    HotCategoryListReceiver(ResourceGroupManager manager) {
        this.manager = manager;
    }

    @Override
    protected ResourceHotCategoryListResponse getData(Bundle bundle) {
        bundle.setClassLoader(ResourceHotCategoryListResponse.class.getClassLoader());
        return bundle.getParcelable("com.torsavio.RESULT");
    }
}
