/*
 * Decodes a reply Bundle into a list of GroupTopicItem read from the shared result key, and keeps
 * the ResourceGroupManager given at construction; a reply without that key yields null.
 */
package com.jaldevel.drive.resource.group.base.domain;

import android.os.Bundle;

import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupTopicItem;
import com.torsavio.kotlin.service.LiveResultReceiver;

import java.util.List;

class GroupTopicItemListReceiver extends LiveResultReceiver<List<GroupTopicItem>> {
    final ResourceGroupManager manager;

    GroupTopicItemListReceiver(ResourceGroupManager manager) {
        this.manager = manager;
    }

    @Override
    protected List<GroupTopicItem> getData(Bundle bundle) {
        return bundle.getParcelableArrayList("com.torsavio.RESULT");
    }
}
