/*
 * Resolves Android data-binding objects for twelve layouts of this module. A layout resource id is
 * turned into a small local index through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag is then
 * checked against the one string accepted for that layout, and the matching binding class is
 * built. getLayoutId runs the other way, from tag string to layout resource id, through
 * InnerLayoutIdLookup, and convertBrIdToString names binding variable ids through InnerBrLookup.
 * All lookup tables are static and filled once in static initialisers, so every instance shares
 * them. Unknown ids give null or 0, and collectDependencies lists two further mappers.
 */
package com.jaldevel.drive.lib_business_share_resource;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.FollowListFragmentBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.SearchRecommendInnerLayoutBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.SearchWebResultFragmentBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.ItemFollowListBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.LayoutShareResourceHotSearchBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.SearchResourceDefaultUiItemBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.SearchResourceFilesUiItemBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.ShareResourceSearchHistoryBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.ShareResourceSearchInnerTabFragmentBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.ShareResourceSearchResultCloudFilesBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.ShareResourceSearchResultResourcesBinding;
import com.jaldevel.drive.lib_business_share_resource.ContentAuthority.ShareResourceSearchSuggestionBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as "not one of this module's layouts". Each value must stay unique and
   * must match a case in the switch.
   */
  private static final int LAYOUT_FRAGMENTFOLLOWLIST = 1;

  private static final int LAYOUT_FRAGMENTSEARCHRECOMMENDINNERLAYOUT = 2;

  private static final int LAYOUT_FRAGMENTSEARCHWEBRESULT = 3;

  private static final int LAYOUT_ITEMFOLLOWLIST = 4;

  private static final int LAYOUT_LAYOUTSHARERESOURCEHOTSEARCH = 5;

  private static final int LAYOUT_SEARCHRESOURCEDEFAULTUIITEM = 6;

  private static final int LAYOUT_SEARCHRESOURCEFILESUIITEM = 7;

  private static final int LAYOUT_SHARERESOURCESEARCHHISTORY = 8;

  private static final int LAYOUT_SHARERESOURCESEARCHINNERTABFRAGMENT = 9;

  private static final int LAYOUT_SHARERESOURCESEARCHRESULTCLOUDFILES = 10;

  private static final int LAYOUT_SHARERESOURCESEARCHRESULTRESOURCES = 11;

  /**
   * This is the highest index, and the lookup array below is sized 12 to hold one entry per index.
   */
  private static final int LAYOUT_SHARERESOURCESEARCHSUGGESTION = 12;

  // Maps layout resource ids to the local indices used in getDataBinder
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // Each put pairs a resource id with its index. A layout added here also needs a matching
    // switch case and a tag entry in InnerLayoutIdLookup; without the case, getDataBinder falls
    // through to return null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_follow_list, LAYOUT_FRAGMENTFOLLOWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search_recommend_inner_layout, LAYOUT_FRAGMENTSEARCHRECOMMENDINNERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search_web_result, LAYOUT_FRAGMENTSEARCHWEBRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_follow_list, LAYOUT_ITEMFOLLOWLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_share_resource_hot_search, LAYOUT_LAYOUTSHARERESOURCEHOTSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_resource_default_ui_item, LAYOUT_SEARCHRESOURCEDEFAULTUIITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_resource_files_ui_item, LAYOUT_SEARCHRESOURCEFILESUIITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_resource_search_history, LAYOUT_SHARERESOURCESEARCHHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_resource_search_inner_tab_fragment, LAYOUT_SHARERESOURCESEARCHINNERTABFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_resource_search_result_cloud_files, LAYOUT_SHARERESOURCESEARCHRESULTCLOUDFILES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_resource_search_result_resources, LAYOUT_SHARERESOURCESEARCHRESULTRESOURCES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_resource_search_suggestion, LAYOUT_SHARERESOURCESEARCHSUGGESTION);
  }

  /**
   * Builds the binding for a single root view. For example, R.layout.item_follow_list maps to 4,
   * and the view's tag must then equal "layout/item_follow_list_0" for an ItemFollowListBinding to
   * be returned. Any other non-null tag throws IllegalArgumentException, and a null tag throws
   * RuntimeException. An unknown layout id returns null without the tag being read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag is rejected once before the switch, so each case only has to compare against
      // its own expected string.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTFOLLOWLIST: {
          // equals is called on the literal, so a tag of any type can be compared safely; anything
          // that is not exactly this String falls to the throw below.
          if ("layout/fragment_follow_list_0".equals(tag)) {
            return new FollowListFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_follow_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHRECOMMENDINNERLAYOUT: {
          if ("layout/fragment_search_recommend_inner_layout_0".equals(tag)) {
            return new SearchRecommendInnerLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_recommend_inner_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHWEBRESULT: {
          if ("layout/fragment_search_web_result_0".equals(tag)) {
            return new SearchWebResultFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_web_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFOLLOWLIST: {
          if ("layout/item_follow_list_0".equals(tag)) {
            return new ItemFollowListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_follow_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSHARERESOURCEHOTSEARCH: {
          if ("layout/layout_share_resource_hot_search_0".equals(tag)) {
            return new LayoutShareResourceHotSearchBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_share_resource_hot_search is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHRESOURCEDEFAULTUIITEM: {
          if ("layout/search_resource_default_ui_item_0".equals(tag)) {
            return new SearchResourceDefaultUiItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for search_resource_default_ui_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHRESOURCEFILESUIITEM: {
          if ("layout/search_resource_files_ui_item_0".equals(tag)) {
            return new SearchResourceFilesUiItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for search_resource_files_ui_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SHARERESOURCESEARCHHISTORY: {
          if ("layout/share_resource_search_history_0".equals(tag)) {
            return new ShareResourceSearchHistoryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_history is invalid. Received: " + tag);
        }
        case  LAYOUT_SHARERESOURCESEARCHINNERTABFRAGMENT: {
          if ("layout/share_resource_search_inner_tab_fragment_0".equals(tag)) {
            return new ShareResourceSearchInnerTabFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_inner_tab_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SHARERESOURCESEARCHRESULTCLOUDFILES: {
          if ("layout/share_resource_search_result_cloud_files_0".equals(tag)) {
            return new ShareResourceSearchResultCloudFilesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_result_cloud_files is invalid. Received: " + tag);
        }
        case  LAYOUT_SHARERESOURCESEARCHRESULTRESOURCES: {
          if ("layout/share_resource_search_result_resources_0".equals(tag)) {
            return new ShareResourceSearchResultResourcesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_result_resources is invalid. Received: " + tag);
        }
        case  LAYOUT_SHARERESOURCESEARCHSUGGESTION: {
          if ("layout/share_resource_search_suggestion_0".equals(tag)) {
            return new ShareResourceSearchSuggestionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for share_resource_search_suggestion is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP, because every
    // index from 1 to 12 either returns or throws inside the switch.
    return null;
  }

  /**
   * Multi-view variant: it returns null for a null or empty array. For a known layout it throws
   * when the first view has no tag, and otherwise it returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty array has no views[0] to read, so the method returns before any lookup or indexing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is inspected; the remaining views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps a tag such as "layout/fragment_follow_list_0" back to R.layout.fragment_follow_list. A
   * null or unrecognised tag returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so the missing-key case is tested
    // before the value is returned as an int.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the variable name for a binding id; for example, 14 gives "vm". SparseArray.get
   * returns null for any id outside 0 to 14.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new two-element list on every call, holding the base adapters mapper and then one
   * other module's mapper, in that order.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.torsavio.united.international.webplayer.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds binding variable ids 0 to 14 and their names. The table is loaded when this nested class
   * is first used, which is the first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(15);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "author");
      sKeys.put(3, "click");
      sKeys.put(4, "entity");
      sKeys.put(5, "episodeText");
      sKeys.put(6, "fileSizeText");
      sKeys.put(7, "hasData");
      sKeys.put(8, "isSeriesData");
      sKeys.put(9, "refreshLayoutFooter");
      sKeys.put(10, "refreshLayoutHeader");
      sKeys.put(11, "showExpand");
      sKeys.put(12, "showJustBrowseBtn");
      sKeys.put(13, "title");
      sKeys.put(14, "vm");
    }
  }

  /**
   * Tag-to-layout table used by getLayoutId. Its keys are the same strings getDataBinder compares
   * against, so both must be edited together whenever a layout is added or renamed.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/fragment_follow_list_0", R.layout.fragment_follow_list);
      sKeys.put("layout/fragment_search_recommend_inner_layout_0", R.layout.fragment_search_recommend_inner_layout);
      sKeys.put("layout/fragment_search_web_result_0", R.layout.fragment_search_web_result);
      sKeys.put("layout/item_follow_list_0", R.layout.item_follow_list);
      sKeys.put("layout/layout_share_resource_hot_search_0", R.layout.layout_share_resource_hot_search);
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
