/*
 * Keeps one follow-list row in step with three variables: the followed item, a followed flag and a
 * click handler. Each setter records its change as a bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits, adds branch bits in a local copy, and updates
 * only the views whose inputs changed. The follower text comes from the YouTube subscribe info
 * when it is present, otherwise from a formatted follower count. Two containers swap visibility
 * based on followed and followInfo.following, and clicks read the current handler and item only
 * when they happen.
 */
package com.cyviren.compass.lib_business_share_resource.bindings;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.valnetec.drive.R;
import com.torsavio.united.international.webplayer.account.model.SubscribeInfoItem;
import com.cyviren.compass.lib_business_share_resource.BR;
import com.jaldevel.drive.lib_business_share_resource.generated.callback.OnClickListener;
import com.cyviren.compass.shareresource.model.FollowInfoItem;
import com.cyviren.compass.ui.binding.adapter.BindingAdapters;

/**
 * Binds one follow-list row to a FollowInfoItem, a followed flag and a click handler. Each
 * OnClickListener created here calls back into onClick with its own source id.
 */
public class FollowListItemBindingImpl extends FollowListItemBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression go to slots 7 and 8 of the bindings array,
     * so the base class can still hold them; slots 0 to 6 are the views the constructor clears
     * tags on.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iconContainer, 7);
        sViewsWithIds.put(R.id.clFollowBtnContainer, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    /**
     * Set on actionLayout; it reports source id 3, which onClick turns into onFollowClicked.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    // holder for activeFlags
    private long mDirtyFlags = -1L;

    /**
     * Set on the root container mboundView1; it reports source id 1, which onClick turns into
     * onContentClicked.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Set on frameContainer; it reports source id 2, which onClick also turns into
     * onFollowClicked.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * Maps the inflated layout into a nine-slot array, seven tagged views plus the two id-only
     * views, then passes it to the private constructor.
     */
    public FollowListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FollowListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 matches onFieldChange, which watches no observable fields.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Each mapped view's tag held its layout binding marker, and it is cleared once the view
        // is stored in a field.
        this.frameContainer.setTag(null);
        this.avatarImage.setTag(null);
        this.checkImage.setTag(null);
        this.actionLayout.setTag(null);
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView1.setTag(null);
        this.nameText.setTag(null);
        this.subtitleText.setTag(null);
        // Ties this binding to the root view so the binding can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // invalidateAll sets bit 0x8, which the 0x9, 0xb, 0xa and 0x8 masks in executeBindings all
        // include, so the first pass binds every view and attaches the three listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment rather than an OR, because 0x8 alone stands for a full
                // rebind; it also replaces the starting value of -1L.
                mDirtyFlags = 0x8L;
        }
        // requestRebind schedules executeBindings for later instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A set input bit (0x1 followInfo, 0x2 followed, 0x4 itemHandler, 0x8 full) means
            // executeBindings has not yet used a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the BR id. An unknown id returns false so the caller knows this layout lacks
     * that variable, and a value of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.followInfo == variableId) {
            setFollowInfo((com.cyviren.compass.shareresource.model.FollowInfoItem) variable);
        }
        else if (BR.followed == variableId) {
            setFollowed((java.lang.Boolean) variable);
        }
        else if (BR.itemHandler == variableId) {
            setItemHandler((com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter.ItemClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter stores its value, ORs in its own bit (0x1 here), notifies observers of the
     * property, then schedules a rebind, so several calls before the rebind merge into one pass.
     */
    @Override
    public void setFollowInfo(@Nullable com.cyviren.compass.shareresource.model.FollowInfoItem FollowInfo) {
        this.followInfo = FollowInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.followInfo);
        super.requestRebind();
    }
    @Override
    public void setFollowed(@Nullable java.lang.Boolean Followed) {
        this.followed = Followed;
        synchronized(this) {
            // Bit 0x2 feeds the 0xb mask for container visibility and the 0xa mask for avatarImage
            // visibility.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.followed);
        super.requestRebind();
    }
    @Override
    public void setItemHandler(@Nullable com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter.ItemClickHandler itemHandler) {
        this.itemHandler = itemHandler;
        synchronized(this) {
            // Bit 0x4 matches no mask in executeBindings, because the listeners read itemHandler
            // when the click happens, so this rebind changes no view.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.itemHandler);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // Ids 1, 2 and 3 come from the three listeners built in the constructor; ids 2 and 3 make
        // the same onFollowClicked call, and any other id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.cyviren.compass.shareresource.model.FollowInfoItem followInfo = this.followInfo;
                com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter.ItemClickHandler itemHandler = this.itemHandler;
                // itemHandler != null
                boolean itemHandlerJavaLangObjectNull = false;
                // itemHandler
                itemHandlerJavaLangObjectNull = (itemHandler) != (null);
                // A null handler makes the click do nothing, while a null followInfo is still
                // passed to the handler unchanged.
                if (itemHandlerJavaLangObjectNull) {



                    itemHandler.onContentClicked(followInfo);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.cyviren.compass.shareresource.model.FollowInfoItem followInfo = this.followInfo;
                com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter.ItemClickHandler itemHandler = this.itemHandler;
                // itemHandler != null
                boolean itemHandlerJavaLangObjectNull = false;
                // itemHandler
                itemHandlerJavaLangObjectNull = (itemHandler) != (null);
                if (itemHandlerJavaLangObjectNull) {



                    itemHandler.onFollowClicked(followInfo);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.cyviren.compass.shareresource.model.FollowInfoItem followInfo = this.followInfo;
                com.cyviren.compass.shareresource.ui.adapter.FollowListAdapter.ItemClickHandler itemHandler = this.itemHandler;
                // itemHandler != null
                boolean itemHandlerJavaLangObjectNull = false;
                // itemHandler
                itemHandlerJavaLangObjectNull = (itemHandler) != (null);
                if (itemHandlerJavaLangObjectNull) {



                    itemHandler.onFollowClicked(followInfo);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setter that runs during this pass
        // sets fresh bits and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String followInfoIconPath = null;
        long followInfoFollowerNum = 0;
        FollowInfoItem followInfo = this.followInfo;
        java.lang.Boolean followed = this.followed;
        SubscribeInfoItem followInfoYoutubeSubscribeInfo = null;
        java.lang.String followInfoYoutubeSubscribeInfoFollowerNumStr = null;
        Drawable boolean2Drawable = null;
        java.lang.String followInfoTitle = null;
        java.lang.String followerNumText = null;
        java.lang.String javaLangStringValueOfFollowInfoFollowerNum = null;
        java.lang.String followerCountText = null;
        boolean followInfoFollowing = false;
        boolean hasYoutubeSubscribeInfo = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxFollowed = false;
        boolean notFollowInfoFollowing = false;
        boolean frameContainerVisible = false;
        boolean actionLayoutVisible = false;

        // Mask 0x9 means followInfo changed or a full rebind is pending; when followInfo is null,
        // the icon path, title, subscribe info and following keep their null or false defaults.
        if ((dirtyFlags & 0x9L) != 0) {



                if (followInfo != null) {
                    // read followInfo.youtubeSubscribeInfo
                    followInfoYoutubeSubscribeInfo = followInfo.getYoutubeSubscribeInfo();
                    // read followInfo.iconPath
                    followInfoIconPath = followInfo.getIconPath();
                    // read followInfo.following
                    followInfoFollowing = followInfo.isFollowing();
                    // read followInfo.title
                    followInfoTitle = followInfo.getTitle();
                }
            if((dirtyFlags & 0x9L) != 0) {
                if(followInfoFollowing) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }


            // read followInfo.youtubeSubscribeInfo != null
            hasYoutubeSubscribeInfo = (followInfoYoutubeSubscribeInfo) != (null);
            // read followInfo.following ? @drawable/bg_follow_list_btn_followed : @drawable/bg_follow_list_btn_follow
            boolean2Drawable = followInfoFollowing ? (AppCompatResources.getDrawable(this.avatarImage.getContext(), R.drawable.bg_follow_list_btn_followed)) : (AppCompatResources.getDrawable(this.avatarImage.getContext(), R.drawable.bg_follow_list_btn_follow));
            // 0x80 marks that subscribe info is present and picks its own follower string, and
            // 0x40 picks the count formatted from followerNum instead.
            if((dirtyFlags & 0x9L) != 0) {
                if(hasYoutubeSubscribeInfo) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
        }

        // Mask 0xb means followed, followInfo or everything changed; safeUnbox turns a null
        // followed into false.
        if ((dirtyFlags & 0xbL) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(followed)
                androidxDatabindingViewDataBindingSafeUnboxFollowed = ViewDataBinding.safeUnbox(followed);

            if((dirtyFlags & 0xbL) != 0) {
                // 0x20 and 0x200 mark followed as true, and 0x10 and 0x100 mark it false; only the
                // true bits lead to reading following again below.
                if(androidxDatabindingViewDataBindingSafeUnboxFollowed) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }
        }

        // Entered when followed is true or subscribe info is absent. following is read again
        // because a pass where only followed changed skips the 0x9 block. Example:
        // setFollowed(true) alone gives dirty 0x2, the 0x9 block is skipped, 0xb adds 0x20 and
        // 0x200, and here following is read and negated.
        if ((dirtyFlags & 0x260L) != 0) {

            if((dirtyFlags & 0x220L) != 0) {
                if(followInfo != null) {
                    // read followInfo.following
                    followInfoFollowing = followInfo.isFollowing();
                }
                if((dirtyFlags & 0x9L) != 0) {
                    if(!followInfoFollowing) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                if((dirtyFlags & 0x200L) != 0) {
                    // read !followInfo.following
                    notFollowInfoFollowing = !followInfoFollowing;
                }
            }
            // The count is 0 when followInfo is null; String.valueOf turns 1200 into "1200".
            if((dirtyFlags & 0x40L) != 0) {
                if (followInfo != null) {
                    // read followInfo.followerNum
                    followInfoFollowerNum = followInfo.getFollowerNum();
                }
                // read String.valueOf(followInfo != null ? followInfo.followerNum : 0)
                javaLangStringValueOfFollowInfoFollowerNum = java.lang.String.valueOf(followInfoFollowerNum);
            }
        }

        if ((dirtyFlags & 0x80L) != 0) {

                if (followInfoYoutubeSubscribeInfo != null) {
                    // read followInfo.youtubeSubscribeInfo.followerNumStr
                    followInfoYoutubeSubscribeInfoFollowerNumStr = followInfoYoutubeSubscribeInfo.getFollowerNumStr();
                }
        }
        // Formats R.string.followerctor with the count string, only on the no-subscribe-info
        // branch.
        if ((dirtyFlags & 0x40L) != 0) {
                // read @string/followerctor with the follower count
                followerNumText = getRoot().getContext().getString(R.string.followerctor, javaLangStringValueOfFollowInfoFollowerNum);
        }
        // frameContainer shows only when followed and following are both true, and actionLayout
        // only when followed is true and following is false; a followed of false or null hides
        // both.
        if ((dirtyFlags & 0xbL) != 0) {
                // read safeUnbox(followed) ? followInfo.following : false
                frameContainerVisible = androidxDatabindingViewDataBindingSafeUnboxFollowed ? followInfoFollowing : false;
                // read safeUnbox(followed) ? !followInfo.following : false
                actionLayoutVisible = androidxDatabindingViewDataBindingSafeUnboxFollowed ? notFollowInfoFollowing : false;
        }
        // The subscribe-info string wins whenever that info exists, even if the string itself is
        // null; otherwise the formatted count is used.
        if ((dirtyFlags & 0x9L) != 0) {
                // read followInfo.youtubeSubscribeInfo != null ? followInfo.youtubeSubscribeInfo.followerNumStr : @string/followerctor
                followerCountText = hasYoutubeSubscribeInfo ? followInfoYoutubeSubscribeInfoFollowerNumStr : followerNumText;
        }
        if ((dirtyFlags & 0xbL) != 0) {

            BindingAdapters.setVisible(this.frameContainer, frameContainerVisible, java.lang.Boolean.FALSE);
            BindingAdapters.setVisible(this.actionLayout, actionLayoutVisible, java.lang.Boolean.FALSE);
        }
        // Listeners are attached only on a full rebind, because the three callbacks are final and
        // set once in the constructor.
        if ((dirtyFlags & 0x8L) != 0) {

            this.frameContainer.setOnClickListener(mCallback2);
            this.actionLayout.setOnClickListener(mCallback3);
            this.mboundView1.setOnClickListener(mCallback1);
        }
        // avatarImage gets the followed or follow background drawable chosen by following,
        // checkImage loads iconPath with the default head icon drawable passed along, nameText
        // shows the follower text and subtitleText shows the title.
        if ((dirtyFlags & 0x9L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.avatarImage, boolean2Drawable);
            BindingAdapters.loadImage(this.checkImage, followInfoIconPath, AppCompatResources.getDrawable(this.checkImage.getContext(), R.drawable.default_user_head_icon));
            TextViewBindingAdapter.setText(this.nameText, followerCountText);
            TextViewBindingAdapter.setText(this.subtitleText, followInfoTitle);
        }
        // Mask 0xa means followed or everything changed; the raw Boolean, which may be null, goes
        // to setVisible with FALSE as its third argument.
        if ((dirtyFlags & 0xaL) != 0) {

            BindingAdapters.setVisible(this.avatarImage, followed, java.lang.Boolean.FALSE);
        }
    }
}
