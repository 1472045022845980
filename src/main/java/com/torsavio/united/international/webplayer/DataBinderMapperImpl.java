/*
 * Maps data-binding layouts to binding classes for the two YouTube login layouts. A static table
 * turns a layout resource ID into a local code, and getDataBinder checks the root view's tag
 * before building the matching binding. getLayoutId maps a tag back to its resource ID, and
 * collectDependencies lists the library mappers consulted for layouts outside this module.
 */
package com.torsavio.united.international.webplayer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.torsavio.united.international.webplayer.databinding.ActivityYoutubeLoginBinding;
import com.torsavio.united.international.webplayer.databinding.FragmentYoutubeLoginBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYYOUTUBELOGIN = 1;

  private static final int LAYOUT_FRAGMENTYOUTUBELOGIN = 2;

  /**
   * Resource ID to local code; SparseIntArray.get returns 0 for unknown keys, which is why the
   * local codes start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_youtube_login, LAYOUT_ACTIVITYYOUTUBELOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_youtube_login, LAYOUT_FRAGMENTYOUTUBELOGIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A zero code means the layout is not one of this module's two, so the method falls through to
    // null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYYOUTUBELOGIN: {
          // The tag must equal the expected layout tag exactly; a tagged view from the right
          // layout ID with any other tag is rejected with IllegalArgumentException.
          if ("layout/activity_youtube_login_0".equals(tag)) {
            return new ActivityYoutubeLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_youtube_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTYOUTUBELOGIN: {
          if ("layout/fragment_youtube_login_0".equals(tag)) {
            return new FragmentYoutubeLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_youtube_login is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only the first view's tag is checked; an untagged first view throws, and every other path
    // returns null.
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
    // Unknown tags yield 0, the same no-layout value used by the lookup table above.
    Integer tmpVal = LayoutIds.tagToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR ID 0 is named, as _all; any other ID returns null.
    String tmpVal = BrNames.brNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The result has two entries: the base adapters mapper and a component library mapper.
    result.add(new com.cyviren.compass.component.base.DataBinderMapperImpl());
    return result;
  }

  private static class BrNames {
    static final SparseArray<String> brNames = new SparseArray<String>(1);
    static {
      brNames.put(0, "_all");
    }
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(2);
    static {
      tagToLayoutId.put("layout/activity_youtube_login_0", com.valnetec.drive.R.layout.activity_youtube_login);
      tagToLayoutId.put("layout/fragment_youtube_login_0", com.valnetec.drive.R.layout.fragment_youtube_login);
    }
  }
}
