/*
 * Supplies this module's data binding mapper, which binds no layouts of its own. Both
 * getDataBinder overloads return null and the layout map is empty, so lookups pass on through
 * collectDependencies to the base adapters mapper. Tag checks apply only to layout ids stored in
 * viewTagRequiredIds, and BR id 0 maps to "_all".
 */
package com.cyviren.compass.component.base;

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
  private static final SparseIntArray viewTagRequiredIds = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localizedId) {
    // Only id 0 is stored, so any other id yields null.
    return BrIdLookup.brNameMap.get(localizedId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so only a layout id stored with a positive
    // value reaches the tag check.
    if (viewTagRequiredIds.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutIdMap.get(tag);
    // An unknown tag gives null from the map and is reported as 0, meaning no layout.
    int tmpId = tmpVal == null ? 0 : tmpVal;
    if (tmpId == 0) {
      return 0;
    }
    return tmpId;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Guards the views[0] access below against a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    if (viewTagRequiredIds.get(layoutId) > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(0);
  }

  private static class BrIdLookup {
    static final SparseArray<String> brNameMap = new SparseArray<>(1);
    static {
      brNameMap.put(0, "_all");
    }
  }
}
