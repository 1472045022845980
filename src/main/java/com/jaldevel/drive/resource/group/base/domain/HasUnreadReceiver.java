/*
 * Decodes a reply Bundle into one HasUnreadResponse stored under the shared result key, setting
 * that class's loader first so the app-defined Parcelable can be rebuilt; a missing key yields
 * null.
 */
package com.jaldevel.drive.resource.group.base.domain;

import android.os.Bundle;

import com.jaldevel.drive.resource.group.base.domain.job.server.response.HasUnreadResponse;
import com.torsavio.kotlin.service.LiveResultReceiver;

class HasUnreadReceiver extends LiveResultReceiver<HasUnreadResponse> {
    final ResourceGroupManager manager;

    HasUnreadReceiver(ResourceGroupManager manager) {
        this.manager = manager;
    }

    @Override
    protected HasUnreadResponse getData(Bundle bundle) {
        bundle.setClassLoader(HasUnreadResponse.class.getClassLoader());
        return bundle.getParcelable("com.torsavio.RESULT");
    }
}
