/*
 * Concrete binding for one menu entry: it copies the item's icon and title into the views and
 * forwards row clicks to the click proxy. Each setter stores its variable, sets a dirty bit and
 * requests a rebind. executeBindings later takes and clears the flags under the lock and updates
 * only the views those bits concern. The root click listener is created once in the constructor
 * and installed on the first pass. onClick reads the current fields when the click happens, so a
 * new item or proxy needs no listener change.
 */
package com.cyviren.compass.network.search.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyviren.compass.network.search.SearchBindingIds;
import com.cyviren.compass.network.search.model.MenuItem;
import com.cyviren.compass.network.search.generated.callback.OnClickListener;
import com.cyviren.compass.network.search.ui.dialog.NetSearchMenuDialogFragment;

public class NetSearchMenuItemBindingImpl extends NetSearchMenuItemBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  @NonNull
  private final ConstraintLayout rootLayout;
  @Nullable
  private final View.OnClickListener mCallback1;

  public NetSearchMenuItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: root, icon and title, in the order the private constructor casts them.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private NetSearchMenuItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
        );
    this.icon.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.title.setTag(null);
    setRootTag(root);
    // Source id 1 is passed back to onClick. This binding has only this one callback, so onClick
    // does not check the id.
    mCallback1 = new OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 installs the click listener. It is also inside the 0x5 mask, so a full invalidation
        // refreshes the icon and title as well.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any other id leaves the binding unchanged and returns false.
    if (SearchBindingIds.info == variableId) {
      setInfo((MenuItem) variable);
    }
    else if (SearchBindingIds.clickProxy == variableId) {
      setClickProxy((NetSearchMenuDialogFragment.ClickProxy) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setInfo(@Nullable MenuItem Info) {
    this.mInfo = Info;
    synchronized(this) {
      // Bit 0x1 marks the item as changed, so the next pass rewrites the icon and title.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(SearchBindingIds.info);
    super.requestRebind();
  }
  @Override
  public void setClickProxy(@Nullable NetSearchMenuDialogFragment.ClickProxy ClickProxy) {
    this.mClickProxy = ClickProxy;
    synchronized(this) {
      // Bit 0x2 triggers no view update in executeBindings, because the proxy is read only when a
      // click arrives.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(SearchBindingIds.clickProxy);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing the flags in one locked step means a setter that runs during the pass
      // sets its bit again and requests another pass, so the change is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
        CharSequence infoTitle = null;
        MenuItem info = mInfo;
        Drawable infoIcon = null;

        // Mask 0x5 covers an item change or a full invalidation. For example, after setInfo alone
        // dirtyFlags is 0x1: 0x1 & 0x5 is nonzero, so the icon and title update, while 0x1 & 0x4
        // is zero, so the listener is not set again.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null item leaves both values null, which clears the image and the text.
                if (info != null) {
                    // read info.title
                    infoTitle = info.getTitle();
                    // read info.icon
                    infoIcon = info.getIcon();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.icon, infoIcon);
            TextViewBindingAdapter.setText(this.title, infoTitle);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.rootLayout.setOnClickListener(mCallback1);
        }
  }
  @Override
  public final void onClick(int sourceId, android.view.View callbackArg_0) {
    // info
    MenuItem info = mInfo;
    // clickProxy
    NetSearchMenuDialogFragment.ClickProxy clickProxy = mClickProxy;
    // clickProxy != null
    boolean clickProxyJavaLangObjectNull = false;
    // info != null
    boolean infoJavaLangObjectNull = false;



    clickProxyJavaLangObjectNull = (clickProxy) != (null);
    infoJavaLangObjectNull = (info) != (null);
    // Both the proxy and the item must be non-null; otherwise the click is ignored without error.
    if (clickProxyJavaLangObjectNull) {
      if (infoJavaLangObjectNull) {


        clickProxy.onItemClick(info.getId());
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): info
      flag 1 (0x2L): clickProxy
      flag 2 (0x4L): null
    flag mapping end*/
}
