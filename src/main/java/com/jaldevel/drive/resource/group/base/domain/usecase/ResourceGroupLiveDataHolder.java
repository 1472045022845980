/*
 * Holds one process-wide LiveData that carries a ResourceGroupInfo paired with a Boolean flag; the
 * field and its getter return the same instance, so every observer shares it.
 */
package com.jaldevel.drive.resource.group.base.domain.usecase;

import androidx.lifecycle.MutableLiveData;

import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public final class ResourceGroupLiveDataHolder {

    @NotNull
    public static final MutableLiveData<Pair<ResourceGroupInfo, Boolean>> groupUpdateLiveData =
            new MutableLiveData<>();

    @NotNull
    public static final MutableLiveData<Pair<ResourceGroupInfo, Boolean>> getGroupUpdateLiveData() {
        return groupUpdateLiveData;
    }
}
