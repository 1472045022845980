/*
 * Concrete binding for a search result row that fills text views and an icon from five variables
 * declared by SearchResourceFilesUiItemBinding. Each setter stores its value, sets its own bit in
 * mDirtyFlags and requests a rebind, and invalidateAll sets bit 0x20 for a full update.
 * executeBindings takes and clears the flags under the lock, then checks each view against a mask
 * made of its variable's bit OR 0x20, so one change touches only the views that variable feeds.
 * Variable and view names differ: subtitle goes to fileSize, info to fileTime, fileSize to
 * fileOwner and title to fileName.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.cyviren.compass.lib_business_share_resource.BR;

public class SearchResultItemBindingImpl extends SearchResourceFilesUiItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // These views have no binding tag and are found by id into slots 6 to 9. Slots 1 to 5 come
        // from tagged views, and slot 0 is the root.
        sViewsWithIds.put(R.id.llAuthor, 6);
        sViewsWithIds.put(R.id.tvShareFrom, 7);
        sViewsWithIds.put(R.id.ivAvatar, 8);
        sViewsWithIds.put(R.id.ivArrow, 9);
    }
    @NonNull
    private final com.cyviren.compass.business.widget.roundview.RoundConstraintLayout mboundView0;

    public SearchResultItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root, five tagged views and four views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private SearchResultItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is passed by position, so the order of these casts must match the base
        // constructor's parameter order.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (com.cyviren.compass.ui.widget.CircleImageView) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Tagged views have their binding tags cleared after capture; views found by id carry no
        // such tag.
        this.shareButton.setTag(null);
        this.mboundView0 = (com.cyviren.compass.business.widget.roundview.RoundConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.fileName.setTag(null);
        this.fileSize.setTag(null);
        this.fileTime.setTag(null);
        this.fileOwner.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-update bit only. Assigning instead of OR-ing replaces the all-ones start
                // value.
                mDirtyFlags = 0x20L;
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
        // Each branch casts to the type its setter takes, so a value of the wrong type fails the
        // cast; an unknown id returns false.
        if (BR.following == variableId) {
            setFollowing((java.lang.Boolean) variable);
        }
        else if (BR.info == variableId) {
            setInfo((java.lang.CharSequence) variable);
        }
        else if (BR.subtitle == variableId) {
            setSubtitle((java.lang.CharSequence) variable);
        }
        else if (BR.fileSize == variableId) {
            setFileSize((java.lang.CharSequence) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.CharSequence) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFollowing(@Nullable java.lang.Boolean Following) {
        this.mFollowing = Following;
        synchronized(this) {
            // Bit 0x1 is following, which drives both the icon and the fileSize view's visibility.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.following);
        super.requestRebind();
    }
    @Override
    public void setInfo(@Nullable java.lang.CharSequence Info) {
        this.mInfo = Info;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable java.lang.CharSequence Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.subtitle);
        super.requestRebind();
    }
    @Override
    public void setFileSize(@Nullable java.lang.CharSequence FileSize) {
        this.mFileSize = FileSize;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.fileSize);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable java.lang.CharSequence Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.title);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean mFollowing = this.mFollowing;
        java.lang.CharSequence mInfo = this.mInfo;
        java.lang.CharSequence mSubtitle = this.mSubtitle;
        java.lang.CharSequence mFileSize = this.mFileSize;
        java.lang.CharSequence mTitle = this.mTitle;

        // Each result local keeps its default unless its mask matches, and each is used only under
        // that same mask, so a default is never pushed to a view.
        boolean followingDynamicSeparateFolderView0 = false;
        java.lang.CharSequence mInfoJavaLangObjectNullJavaLangCharSequence1 = null;
        java.lang.CharSequence mSubtitleJavaLangObjectNullJavaLangCharSequence2 = null;
        java.lang.CharSequence mFileSizeJavaLangObjectNullJavaLangCharSequence3 = null;
        java.lang.CharSequence mTitleJavaLangObjectNullJavaLangCharSequence4 = null;
        android.graphics.drawable.Drawable androidxAppCompatResourcesGetDrawableShareButtonContextMFollowingSearchResultFolderSearchResultVideo = null;

        // Mask 0x21 means following changed or a full update. safeUnbox turns null into false, so
        // null and false both pick search_result_video and only true picks search_result_folder.
        if ((dirtyFlags & 0x21L) != 0) {
                // read following
                followingDynamicSeparateFolderView0 = androidx.databinding.ViewDataBinding.safeUnbox(mFollowing);
            if((dirtyFlags & 0x21L) != 0) {
                if(followingDynamicSeparateFolderView0) {
                        // The branch bit goes into the local copy only; mDirtyFlags was already
                        // zeroed above and is not touched.
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // read following ? @drawable/search_result_folder : @drawable/search_result_video
                androidxAppCompatResourcesGetDrawableShareButtonContextMFollowingSearchResultFolderSearchResultVideo = androidx.appcompat.content.res.AppCompatResources.getDrawable(shareButton.getContext(), followingDynamicSeparateFolderView0 ? R.drawable.search_result_folder : R.drawable.search_result_video);
        }
        // Info is passed through as it is, null included.
        if ((dirtyFlags & 0x22L) != 0) {
                // read info
                mInfoJavaLangObjectNullJavaLangCharSequence1 = mInfo;
        }
        if ((dirtyFlags & 0x30L) != 0) {
                // read title
                mTitleJavaLangObjectNullJavaLangCharSequence4 = mTitle;
        }
        if ((dirtyFlags & 0x24L) != 0) {
                // read subtitle
                mSubtitleJavaLangObjectNullJavaLangCharSequence2 = mSubtitle;
        }
        if ((dirtyFlags & 0x28L) != 0) {
                // read fileSize
                mFileSizeJavaLangObjectNullJavaLangCharSequence3 = mFileSize;
        }
        // The icon uses the unboxed following, while the visibility call gets the raw Boolean,
        // possibly null, along with TRUE. Example: setFollowing(true) leaves flags at 0x1, so only
        // this block runs and the row gets the folder icon.
        if ((dirtyFlags & 0x21L) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.shareButton, androidxAppCompatResourcesGetDrawableShareButtonContextMFollowingSearchResultFolderSearchResultVideo);
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setVisible(this.fileSize, mFollowing, java.lang.Boolean.TRUE);
        }
        // Example: setTitle leaves flags at 0x10, and 0x10 & 0x30 is non-zero, so fileName gets
        // the title while every other block is skipped.
        if ((dirtyFlags & 0x30L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileName, mTitleJavaLangObjectNullJavaLangCharSequence4);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileSize, mSubtitleJavaLangObjectNullJavaLangCharSequence2);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileTime, mInfoJavaLangObjectNullJavaLangCharSequence1);
        }
        // fileTime's visibility is set only on a full update and always with FALSE, so later info
        // changes update its text but not its visibility.
        if ((dirtyFlags & 0x20L) != 0) {
            com.cyviren.compass.ui.pager.binding.BindingAdapters.setVisible(this.fileTime, java.lang.Boolean.FALSE, java.lang.Boolean.TRUE);
        }
        // The fileSize variable is shown in fileOwner; the fileSize view takes subtitle instead.
        if ((dirtyFlags & 0x28L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileOwner, mFileSizeJavaLangObjectNullJavaLangCharSequence3);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): following
        flag 1 (0x2L): info
        flag 2 (0x4L): subtitle
        flag 3 (0x8L): fileSize
        flag 4 (0x10L): title
        flag 5 (0x20L): null
        flag 6 (0x40L): following ? @drawable/search_result_folder : @drawable/search_result_video
        flag 7 (0x80L): following ? @drawable/search_result_folder : @drawable/search_result_video
    flag mapping end*/
}
