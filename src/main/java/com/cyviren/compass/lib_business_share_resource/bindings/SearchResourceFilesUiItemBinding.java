/*
 * Abstract binding for a file-type search-result item. It gives typed access to nine views and
 * declares bindable values for title, subtitle, info, file size and a following flag, each with an
 * abstract setter that subclasses implement. The static inflate methods build it from
 * search_resource_files_ui_item through the data binding library. Getters are provided for title,
 * subtitle and following.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.ui.widget.CircleImageView;

public abstract class SearchResourceFilesUiItemBinding extends ViewDataBinding {


    @NonNull
    public static SearchResourceFilesUiItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component set on DataBindingUtil, so callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SearchResourceFilesUiItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.search_resource_files_ui_item and returns the binding the library ties
        // to it, typed as this class.
        return ViewDataBinding.<SearchResourceFilesUiItemBinding>inflateInternal(inflater, R.layout.search_resource_files_ui_item, root, attachToRoot, component);
    }

    /**
     * Stores the views in the order given; a subclass must pass them in this order, since several
     * share the TextView type and a swap still compiles.
     */
    protected SearchResourceFilesUiItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView fileIcon, CircleImageView avatar, ImageView shareButton, LinearLayout infoContainer, TextView fileName, TextView fileSize, TextView fileInfo, TextView fileTime, TextView fileOwner) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fileIcon = fileIcon;
        this.avatar = avatar;
        this.shareButton = shareButton;
        this.infoContainer = infoContainer;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileInfo = fileInfo;
        this.fileTime = fileTime;
        this.fileOwner = fileOwner;
    }

    @NonNull
    public final ImageView fileIcon;

    @NonNull
    public final CircleImageView avatar;

    @NonNull
    public final ImageView shareButton;

    @NonNull
    public final LinearLayout infoContainer;

    @NonNull
    public final TextView fileName;

    @NonNull
    public final TextView fileSize;

    @NonNull
    public final TextView fileInfo;

    @NonNull
    public final TextView fileTime;

    @NonNull
    public final TextView fileOwner;

    public abstract void setTitle(@Nullable java.lang.CharSequence title);

    @Bindable
    protected CharSequence mTitle;

  @Nullable
  public CharSequence getTitle() {
    return mTitle;
  }

    public abstract void setSubtitle(@Nullable java.lang.CharSequence subtitle);

    @Bindable
    protected CharSequence mSubtitle;

  @Nullable
  public CharSequence getSubtitle() {
    return mSubtitle;
  }

    public abstract void setInfo(@Nullable java.lang.CharSequence info);

    @Bindable
    protected CharSequence mInfo;

    @Bindable
    protected CharSequence followerNum;

    @Bindable
    protected CharSequence followerNumStr;

    /**
     * Takes a Boolean, so null is possible alongside true and false.
     */
    public abstract void setFollowing(@Nullable java.lang.Boolean following);

    @Bindable
    protected Boolean mFollowing;

  @Nullable
  public Boolean getFollowing() {
    return mFollowing;
  }

    public abstract void setFileSize(@Nullable java.lang.CharSequence fileSize);

    /**
     * mFileSize holds the bindable size text and is separate from the fileSize TextView field
     * stored by the constructor.
     */
    @Bindable
    protected CharSequence mFileSize;


}
