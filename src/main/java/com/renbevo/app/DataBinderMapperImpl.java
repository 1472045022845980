/*
 * Maps data binding layouts and binding variable ids for this module, and lists other modules'
 * mappers to search. Its own layout tables are empty, so both binder lookups return null and
 * layout lookups return 0, while variable names resolve from a fixed table of 19 entries.
 */
package com.renbevo.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty and never written here, so get returns its default 0 for every layout id.
     */
    private static final SparseIntArray emptyIntArray = new SparseIntArray(0);

    private static class LayoutIds {
        /**
         * Empty, so no tag maps to a layout id.
         */
        static final HashMap<String, Integer> idsByName = new HashMap<>(0);

        private LayoutIds() {
        }
    }

    private static class BrNames {
        /**
         * Ids 0 to 18 in order, one name each, and the capacity matches the count.
         */
        static final SparseArray<String> namesById = new SparseArray<>(19);

        static {
            namesById.put(0, "_all");
            namesById.put(1, "adapter");
            namesById.put(2, "author");
            namesById.put(3, "click");
            namesById.put(4, "clickProxy");
            namesById.put(5, "entity");
            namesById.put(6, "episodeText");
            namesById.put(7, "fileSizeText");
            namesById.put(8, "hasData");
            namesById.put(9, "info");
            namesById.put(10, "isSeriesData");
            namesById.put(11, "refreshLayoutFooter");
            namesById.put(12, "refreshLayoutHeader");
            namesById.put(13, "showExpand");
            namesById.put(14, "showFollowBtn");
            namesById.put(15, "showJustBrowseBtn");
            namesById.put(16, "text");
            namesById.put(17, "title");
            namesById.put(18, "vm");
        }

        private BrNames() {
        }
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For any layoutId the lookup yields 0, so the test short-circuits before view is touched
        // and the method returns null.
        if (emptyIntArray.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIds.idsByName.get(tag);
        // An unknown tag gives 0, the same as a null one.
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        // Null or empty arrays exit first, so view[0] is never read out of range; with the lookup
        // at 0 the third test also returns null.
        if (view == null || view.length == 0 || emptyIntArray.get(layoutId) <= 0 || view[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Builds a new list of six fresh mapper instances on each call.
        ArrayList<DataBinderMapper> result = new ArrayList<>(6);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.torsavio.united.international.webplayer.DataBinderMapperImpl());
        result.add(new com.cyviren.compass.component.base.DataBinderMapperImpl());
        result.add(new com.cyviren.compass.home.DataBinderMapperImpl());
        result.add(new com.cyviren.compass.lib_business_share_resource.DataBinderMapperImpl());
        result.add(new com.cyviren.compass.network.search.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids outside 0 to 18, such as 19, give null from SparseArray.get.
        return BrNames.namesById.get(localId);
    }
}
