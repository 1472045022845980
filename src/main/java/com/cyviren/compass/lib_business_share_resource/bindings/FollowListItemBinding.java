/*
 * Holds typed references to the views of one follow-list row and three bindable values that the
 * row's expressions read: the follow item, its click handler and a followed flag. Callers get an
 * instance through inflate, which inflates item_follow_list and returns the binding for that
 * layout. After that, the row's views are reached through the final fields, and its data is pushed
 * in through the abstract setters.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnetec.drive.R;
import com.cyviren.compass.shareresource.model.FollowInfoItem;
import com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter;

public abstract class FollowListItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView subtitleText;

  @Bindable
  protected FollowInfoItem followInfo;

  @Bindable
  protected FollowListAdapter.ItemClickHandler itemHandler;

  /**
   * This is a boxed Boolean, so null is a third state beside true and false; getFollowed returns
   * null until the field has been assigned.
   */
  @Bindable
  protected Boolean followed;

  /**
   * The view arguments arrive already resolved from the inflated layout; _localFieldCount tells
   * the base class how many observable fields it has to track.
   */
  protected FollowListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, FrameLayout frameContainer, CardView cardView,
      ImageView avatarImage, ImageView checkImage, LinearLayout actionLayout, TextView nameText,
      TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.frameContainer = frameContainer;
    this.cardView = cardView;
    this.avatarImage = avatarImage;
    this.checkImage = checkImage;
    this.actionLayout = actionLayout;
    this.nameText = nameText;
    this.subtitleText = subtitleText;
  }

  /**
   * Subclasses implement the setters, while the getters below read the protected fields directly,
   * so each getter returns null until something has assigned its field.
   */
  public abstract void setItemHandler(@Nullable FollowListAdapter.ItemClickHandler itemHandler);

  public abstract void setFollowInfo(@Nullable FollowInfoItem followInfo);

  public abstract void setFollowed(@Nullable Boolean followed);

  @Nullable
  public FollowListAdapter.ItemClickHandler getItemHandler() {
    return itemHandler;
  }

  @Nullable
  public FollowInfoItem getFollowInfo() {
    return followInfo;
  }

  @Nullable
  public Boolean getFollowed() {
    return followed;
  }

  @NonNull
  public static FollowListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component taken from
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FollowListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_follow_list into root, attaching it only when attachToRoot is
    // true, and returns the binding for that layout cast to this type.
    return ViewDataBinding.<FollowListItemBinding>inflateInternal(inflater, R.layout.item_follow_list, root, attachToRoot, component);
  }
}
