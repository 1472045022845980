/*
 * Abstract binding for a default search-result item, giving typed access to nine views: thumbnail
 * and image, title and user name, an avatar, a play icon, a shadow image, and download and share
 * buttons. The static inflate methods build it from search_resource_default_ui_item through the
 * data binding library. A subclass looks up the views and passes them to the protected
 * constructor, which only stores them.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.ui.widget.CircleImageView;
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView;

public abstract class SearchResourceDefaultUiItemBinding extends ViewDataBinding {


    @NonNull
    public static SearchResourceDefaultUiItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component set on DataBindingUtil, so callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static SearchResourceDefaultUiItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.search_resource_default_ui_item and returns the binding the library
        // ties to it, typed as this class.
        return ViewDataBinding.<SearchResourceDefaultUiItemBinding>inflateInternal(inflater, R.layout.search_resource_default_ui_item, root, attachToRoot, component);
    }

    /**
     * The parameter order is what subclasses rely on when they pass slots in. ivImage and
     * ivThumbnailBg share a type, as do several ImageViews and TextViews, so swapping two of them
     * compiles but binds the wrong view.
     */
    protected SearchResourceDefaultUiItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView downloadButton, TextView iconVideoPlay, ImageView imgTxtShadow, CircleImageView ivAvatar, RoundedImageView ivImage, RoundedImageView ivThumbnailBg, ImageView shareButton, TextView tvTitle, TextView tvUserName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.downloadButton = downloadButton;
        this.iconVideoPlay = iconVideoPlay;
        this.imgTxtShadow = imgTxtShadow;
        this.ivAvatar = ivAvatar;
        this.ivImage = ivImage;
        this.ivThumbnailBg = ivThumbnailBg;
        this.shareButton = shareButton;
        this.tvTitle = tvTitle;
        this.tvUserName = tvUserName;
    }

    @NonNull
    public final ImageView downloadButton;

    @NonNull
    public final TextView iconVideoPlay;

    @NonNull
    public final ImageView imgTxtShadow;

    @NonNull
    public final CircleImageView ivAvatar;

    @NonNull
    public final RoundedImageView ivImage;

    @NonNull
    public final RoundedImageView ivThumbnailBg;

    @NonNull
    public final ImageView shareButton;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvUserName;
}
