/*
 * Maps layout resource ids and view tags to data binding classes for a single layout, the
 * edit-bookmark dialog, and turns binding variable ids into names. Layout ids pass through a small
 * local index before the switch, and collectDependencies names two further mappers alongside this
 * one.
 */
package com.cyviren.compass.home;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.home.databinding.EditBookmarkDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local index for the edit-bookmark layout; it has to stay above zero, because zero is what the
   * lookup gives for an unknown layout.
   */
  private static final int LAYOUT_DIALOGFRAGMENT_EDIT_BOOKMARK = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialogfragment_edit_bookmark, LAYOUT_DIALOGFRAGMENT_EDIT_BOOKMARK);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for a layout id missing from the table, so any other layout
    // skips the block and gets null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGFRAGMENT_EDIT_BOOKMARK: {
          // The root view's tag must match this string exactly; any other tag value ends in an
          // IllegalArgumentException instead of a binding.
          if ("layout/dialogfragment_edit_bookmark_0".equals(tag)) {
            return new EditBookmarkDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialogfragment_edit_bookmark is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // With no views there is nothing to inspect. For a known layout only the first view's tag is
    // checked, and every path here returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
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
    // Reverse of the tag check above: "layout/dialogfragment_edit_bookmark_0" gives the layout's
    // resource id, and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 2 map to the names below; SparseArray.get gives null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.cyviren.compass.component.base.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "clickProxy");
      sKeys.put(2, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/dialogfragment_edit_bookmark_0", R.layout.dialogfragment_edit_bookmark);
    }
  }
}
