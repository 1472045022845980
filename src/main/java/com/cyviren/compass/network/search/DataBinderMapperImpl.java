/*
 * Routes data-binding requests for this module's two menu layouts to their binding classes and
 * passes other layouts on to two dependency mappers. getDataBinder turns a layout resource id into
 * a local index through layoutIds, checks the root view's tag, and builds the matching binding.
 * getLayoutId runs the reverse path, from tag to resource id. Each tag in InnerLayoutIdLookup must
 * equal the tag getDataBinder expects for the same layout.
 */
package com.cyviren.compass.network.search;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.network.search.databinding.NetSearchMenuBindingImpl;
import com.cyviren.compass.network.search.databinding.NetSearchMenuItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps layout resource ids to the local indices 1 and 2. SparseIntArray returns 0 for an id it
   * does not hold, and the callers read 0 as not handled here.
   */
  private static final SparseIntArray layoutIds;

  static {
    layoutIds = new SparseIntArray(2);
    layoutIds.put(R.layout.net_search_menu, 1);
    layoutIds.put(R.layout.net_search_menu_item, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // These mappers cover layouts from the base adapters library and the base component module, so
    // lookups can reach layouts this mapper does not list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.cyviren.compass.component.base.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // An index of 0 means the layout is not one of this module's two, so the method falls through
    // to null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly. Because the layout id was recognised, a wrong tag throws
          // instead of returning null.
          if ("layout/net_search_menu_0".equals(tag)) {
            return new NetSearchMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for net_search_menu is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/net_search_menu_item_0".equals(tag)) {
            return new NetSearchMenuItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for net_search_menu_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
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
    // An unknown tag gives 0, the same result as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0, 1 or 2, as SparseArray.get does for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "clickProxy");
      sKeys.put(2, "info");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/net_search_menu_0", R.layout.net_search_menu);
      sKeys.put("layout/net_search_menu_item_0", R.layout.net_search_menu_item);
    }
  }
}
