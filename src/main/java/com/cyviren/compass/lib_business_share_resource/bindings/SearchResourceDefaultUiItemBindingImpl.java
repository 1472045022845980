/*
 * Concrete binding for the default search-result item: it finds the root by its binding tag and
 * the nine other views by id, then hands them to the base class. It binds no data. Its one dirty
 * bit only tracks the pending first pass, which executeBindings clears without touching any view.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;

public class SearchResourceDefaultUiItemBindingImpl extends SearchResourceDefaultUiItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // These ids fill slots 1 to 9, and the super call reads them back by slot; for example,
        // slot 3 (download_button) becomes downloadButton.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivThumbnailBg, 1);
        sViewsWithIds.put(R.id.ivImage, 2);
        sViewsWithIds.put(R.id.download_button, 3);
        sViewsWithIds.put(R.id.img_txt_shadow, 4);
        sViewsWithIds.put(R.id.iconVideoPlay, 5);
        sViewsWithIds.put(R.id.tv_title, 6);
        sViewsWithIds.put(R.id.ivAvatar, 7);
        sViewsWithIds.put(R.id.tvUserName, 8);
        sViewsWithIds.put(R.id.shareButton, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // holder for activeFlags
    private long mDirtyFlags = -1L;

    public SearchResourceDefaultUiItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root at 0 plus the nine id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private SearchResourceDefaultUiItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order 3, 5, 4, 7, 2, 1, 9, 6, 8 to match the base constructor's
        // order from downloadButton through tvUserName.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (com.cyviren.compass.ui.widget.CircleImageView) bindings[7]
            , (com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView) bindings[2]
            , (com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's layout marker is cleared, then setRootTag ties this binding to it so the
        // binding can be found from the view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit, since no setter exists to set another.
                mDirtyFlags = 0x1L;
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
        return true;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind; clearing the flag makes hasPendingBindings false after the
            // first pass.
            mDirtyFlags = 0;
        }
    }
}
