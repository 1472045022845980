/*
 * Maps this module's fourteen layout resource IDs to their generated data binding classes.
 * getDataBinder first translates a layout ID into a private index from 1 to 14 through
 * layoutIdToIndex, then checks the root view's tag against the exact "layout/<name>_0" string
 * before building the binding. getLayoutId does the reverse lookup from tag to layout ID, and
 * convertBrIdToString turns a binding variable ID into its name. The tables and the switch must
 * agree, so a layout added to one needs matching entries in the others.
 */
package com.cyviren.compass.lib_business_share_resource;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.lib_business_share_resource.bindings.FlowLayoutBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.PagerTabsBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.ShareSearchBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.SearchWebResultBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.TagDetailListBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.FollowListItemBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.HotWordsLayoutBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.QuickInputListItemBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.SearchResourceDefaultUiItemBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.SearchResultItemBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.SearchHistoryBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.SearchInnerTabFragmentBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.CloudFilesBindingImpl;
import com.cyviren.compass.lib_business_share_resource.bindings.FollowListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys are R.layout IDs and values are the case numbers used in getDataBinder. Numbering starts
   * at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the layout belongs to
   * another module.
   */
  private static final SparseIntArray layoutIdToIndex = new SparseIntArray(14);

  static {
    // Each index must equal the case that builds its binding; for example, fragment_follow_list
    // maps to 1, which builds FollowListBindingImpl.
    layoutIdToIndex.put(R.layout.fragment_follow_list, 1);
    layoutIdToIndex.put(R.layout.fragment_search_recommend_inner_layout, 2);
    layoutIdToIndex.put(R.layout.fragment_search_web_result, 3);
    layoutIdToIndex.put(R.layout.fragment_tag_detail_list, 4);
    layoutIdToIndex.put(R.layout.item_follow_list, 5);
    layoutIdToIndex.put(R.layout.layout_share_resource_hot_search, 6);
    layoutIdToIndex.put(R.layout.quick_input_list_item_layout, 7);
    layoutIdToIndex.put(R.layout.search_resource_default_ui_item, 8);
    layoutIdToIndex.put(R.layout.search_resource_files_ui_item, 9);
    layoutIdToIndex.put(R.layout.share_resource_search_history, 10);
    layoutIdToIndex.put(R.layout.share_resource_search_inner_tab_fragment, 11);
    layoutIdToIndex.put(R.layout.share_resource_search_result_cloud_files, 12);
    layoutIdToIndex.put(R.layout.share_resource_search_result_resources, 13);
    layoutIdToIndex.put(R.layout.share_resource_search_suggestion, 14);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list of four mappers, the base adapters library plus three modules, is built on each
    // call, which lets the data binding framework resolve layouts and variable IDs this mapper
    // does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.torsavio.united.international.webplayer.DataBinderMapperImpl());
    result.add(new com.cyviren.compass.component.base.DataBinderMapperImpl());
    result.add(new com.cyviren.compass.network.search.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an ID with no entry; IDs 0 to 18 are mapped, so 17 gives
    // "title" and 19 gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout ID comes back as 0, skips the whole block and reaches the null return.
    int localizedLayoutId = layoutIdToIndex.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every case compares the tag with one exact string, so a missing tag on a known layout
      // throws RuntimeException here instead of falling through to null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Any tag other than the expected one throws IllegalArgumentException naming the layout and
      // the received tag. For example, the item_follow_list layout ID maps to 5, and the tag
      // "layout/item_follow_list_0" then yields FollowListItemBindingImpl.
      switch (localizedLayoutId) {
        case  1: {
          // equals is called on the literal, so a non-String tag just fails the comparison rather
          // than throwing ClassCastException.
          if ("layout/fragment_follow_list_0".equals(tag)) {
            return new FollowListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_follow_list is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/fragment_search_recommend_inner_layout_0".equals(tag)) {
            // The binding class name does not follow the layout name here:
            // fragment_search_recommend_inner_layout is bound by ShareSearchBindingImpl.
            return new ShareSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_recommend_inner_layout is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fragment_search_web_result_0".equals(tag)) {
            return new SearchWebResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_web_result is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_tag_detail_list_0".equals(tag)) {
            return new TagDetailListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tag_detail_list is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/item_follow_list_0".equals(tag)) {
            return new FollowListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_follow_list is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/layout_share_resource_hot_search_0".equals(tag)) {
            return new HotWordsLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_share_resource_hot_search is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/quick_input_list_item_layout_0".equals(tag)) {
            return new QuickInputListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_input_list_item_layout is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/search_resource_default_ui_item_0".equals(tag)) {
            return new SearchResourceDefaultUiItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_resource_default_ui_item is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/search_resource_files_ui_item_0".equals(tag)) {
            // search_resource_files_ui_item is bound by SearchResultItemBindingImpl, whose name
            // differs from the layout's.
            return new SearchResultItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_resource_files_ui_item is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/share_resource_search_history_0".equals(tag)) {
            return new SearchHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_history is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/share_resource_search_inner_tab_fragment_0".equals(tag)) {
            return new SearchInnerTabFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_inner_tab_fragment is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/share_resource_search_result_cloud_files_0".equals(tag)) {
            return new CloudFilesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_result_cloud_files is invalid. Received: " + tag);
        }
        // Cases 13 and 14 bind share_resource_search_result_resources to PagerTabsBindingImpl and
        // share_resource_search_suggestion to FlowLayoutBindingImpl, so a search by layout name
        // will not find these classes.
        case  13: {
          if ("layout/share_resource_search_result_resources_0".equals(tag)) {
            return new PagerTabsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_result_resources is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/share_resource_search_suggestion_0".equals(tag)) {
            return new FlowLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_suggestion is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout IDs absent from layoutIdToIndex, since every case either returns or
    // throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same result as any tag not listed in InnerLayoutIdLookup.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for an unknown tag, and the ternary turns that into 0 before any
    // unboxing. For example, "layout/item_follow_list_0" gives R.layout.item_follow_list, the
    // reverse of the tag check in getDataBinder.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before views[0] is read.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToIndex.get(layoutId);
    if (localizedLayoutId > 0) {
      // Only the first view's tag is checked, and an untagged first view of a known layout throws.
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout of this module has a case here, so a known layout with a tagged first view still
      // reaches the null return below.
      switch (localizedLayoutId) {
      }
    }
    return null;
  }

  private static class InnerBrLookup {
    /**
     * Maps binding variable IDs 0 to 18 to their names for convertBrIdToString; 0 is "_all" and
     * the rest run in alphabetical order, with the capacity matching the nineteen entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(19);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "author");
      sKeys.put(3, "click");
      sKeys.put(4, "clickProxy");
      sKeys.put(5, "entity");
      sKeys.put(6, "episodeText");
      sKeys.put(7, "fileSizeText");
      sKeys.put(8, "hasData");
      sKeys.put(9, "info");
      sKeys.put(10, "isSeriesData");
      sKeys.put(11, "refreshLayoutFooter");
      sKeys.put(12, "refreshLayoutHeader");
      sKeys.put(13, "showExpand");
      sKeys.put(14, "showFollowBtn");
      sKeys.put(15, "showJustBrowseBtn");
      sKeys.put(16, "text");
      sKeys.put(17, "title");
      sKeys.put(18, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Each key is the exact tag string that a getDataBinder case accepts, and each value is the
     * layout ID that layoutIdToIndex maps to that same case.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/fragment_follow_list_0", R.layout.fragment_follow_list);
      sKeys.put("layout/fragment_search_recommend_inner_layout_0", R.layout.fragment_search_recommend_inner_layout);
      sKeys.put("layout/fragment_search_web_result_0", R.layout.fragment_search_web_result);
      sKeys.put("layout/fragment_tag_detail_list_0", R.layout.fragment_tag_detail_list);
      sKeys.put("layout/item_follow_list_0", R.layout.item_follow_list);
      sKeys.put("layout/layout_share_resource_hot_search_0", R.layout.layout_share_resource_hot_search);
      sKeys.put("layout/quick_input_list_item_layout_0", R.layout.quick_input_list_item_layout);
      sKeys.put("layout/search_resource_default_ui_item_0", R.layout.search_resource_default_ui_item);
      sKeys.put("layout/search_resource_files_ui_item_0", R.layout.search_resource_files_ui_item);
      sKeys.put("layout/share_resource_search_history_0", R.layout.share_resource_search_history);
      sKeys.put("layout/share_resource_search_inner_tab_fragment_0", R.layout.share_resource_search_inner_tab_fragment);
      sKeys.put("layout/share_resource_search_result_cloud_files_0", R.layout.share_resource_search_result_cloud_files);
      sKeys.put("layout/share_resource_search_result_resources_0", R.layout.share_resource_search_result_resources);
      sKeys.put("layout/share_resource_search_suggestion_0", R.layout.share_resource_search_suggestion);
    }
  }
}
