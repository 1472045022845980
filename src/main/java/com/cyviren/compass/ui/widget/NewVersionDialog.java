/*
 * Builds and shows a modal dialog. Its sections are a title text or image, a subtitle, body text,
 * an image grid, a custom layout, a bottom link, a two-button row and a one-button row. Each
 * section is made visible only when the Builder supplies a value for it. Builder.create() runs the
 * private constructor, which first inflates and wires every view in initViews(), then copies the
 * builder values onto those views, and last stores the click listeners that the attached handlers
 * read at click time. Title and grid images go through loadImage(), which uses the builder's
 * ImageLoader or a Glide-based default. create() hands back the shown platform Dialog, not this
 * wrapper.
 */
package com.cyviren.compass.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.util.NightModeUtils;

import java.util.ArrayList;
import java.util.List;

public class NewVersionDialog {
    private Activity mActivity;
    /**
     * Created once in the constructor with the ModerDialogTheme style, before initViews(), which
     * calls setContentView() and getWindow() on it.
     */
    private Dialog mDialog;
    private View mTitleContainer;
    private TextView mTitle;
    private TextView mContentText;
    private TextView mSubTitle;
    private TextView mBottomTitle;
    private View mBottomTwoButtonLayout;
    private Button mCancelButton, mConfirmButton;
    private Button mSingleConfirmButton;
    private ImageView mCloseImage;
    private View mBottomOneButtonLayout;
    private FrameLayout mCustomContainer;
    private ImageView mTitleImage;

    /**
     * Null unless the builder provides a loader; loadImage() then falls back to
     * defaultImageLoader.
     */
    private ImageLoader mImageLoader;
    /**
     * Shared by all instances; it passes defaultImageRes in all three drawable slots of
     * GlideImageLoader.loadImage.
     */
    private static final ImageLoader defaultImageLoader = new ImageLoader() {
        @Override
        public void load(ImageView imageView, String url) {
            GlideImageLoader.getInstance().loadImage(url, defaultImageRes, defaultImageRes, defaultImageRes, true, imageView, null);
        }
    };
    /**
     * Read inside the anonymous loader's method, which only runs after class initialization, so
     * declaring it after defaultImageLoader does not matter.
     */
    private static final int defaultImageRes = R.drawable.default_user_head_icon;

    /**
     * These fields are assigned at the end of the constructor, after initViews() attached the
     * click handlers. The handlers read them when clicked, so a null listener leaves only the
     * dismiss, and a grid tap with no item listener does nothing.
     */
    private OnClickListener mCancelListener;
    private OnClickListener mConfirmListener;
    private OnClickListener mBottomTitleListener;
    private OnClickListener mSingleConfirmListener;
    private OnItemClickListener mItemClickListener;
    /**
     * Notified both when the dialog is cancelled (back key or outside touch) and when the close
     * image is tapped.
     */
    private OnCancelShowDialogListener mCancelShowDialogListener;
    private OnCreateCustomViewListener mCustomViewListener;

    private RecyclerView mImageGrid;
    private ImageAdapter mImageAdapter;

    /**
     * Only dismisses a dialog that is currently showing; button, link, close-image and grid
     * handlers all close through here.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The three-column manager set here stays in use when no items are given, because the
     * constructor replaces it only for a non-empty item list.
     */
    private void setupImageGrid() {
        mImageAdapter = new ImageAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        mImageGrid.setLayoutManager(layoutManager);
        mImageGrid.setAdapter(mImageAdapter);
    }

    private void initViews() {
        // Inflated without a parent, so the root has no layout params until setContentView() below
        // attaches it to the dialog window.
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.new_version_dialog, null);

        mTitleContainer = rootView.findViewById(R.id.title_content);
        mTitle = rootView.findViewById(androidx.media.R.id.title);
        mTitleImage = rootView.findViewById(R.id.image_title);

        mSubTitle = rootView.findViewById(R.id.sub_title);
        mContentText = rootView.findViewById(R.id.content_text);

        mBottomTitle = rootView.findViewById(R.id.bottom_title);
        mBottomTitle.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // The bottom link closes the dialog before running its callback.
                dismissDialog();
                if (mBottomTitleListener != null) {
                    mBottomTitleListener.onClick();
                }
            }
        });
        mBottomTwoButtonLayout = rootView.findViewById(R.id.bottom_two_button_layout);
        mCancelButton = rootView.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before and after the callback; dismissDialog() checks isShowing(), so
                // the second call only acts if the dialog is showing again when the callback
                // returns.
                dismissDialog();
                // 点击取消按钮时的回调
                if (mCancelListener != null) {
                    mCancelListener.onClick();
                }
                dismissDialog();
            }
        });
        mConfirmButton = rootView.findViewById(R.id.confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dismiss, callback, dismiss order as the cancel button.
                dismissDialog();
                // 点击确定按钮时的回调
                if (mConfirmListener != null) {
                    mConfirmListener.onClick();
                }
                dismissDialog();
            }
        });
        mCloseImage = rootView.findViewById(R.id.img_close);
        mBottomOneButtonLayout = rootView.findViewById(R.id.bottom_one_button_layout);
        mSingleConfirmButton = rootView.findViewById(R.id.single_confirm_button);
        mSingleConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the two-button row, the single button runs its callback while the dialog
                // is still showing and dismisses afterwards.
                if (mSingleConfirmListener != null) {
                    mSingleConfirmListener.onClick();
                }
                dismissDialog();
            }
        });
        mCustomContainer = rootView.findViewById(R.id.customContent);
        mImageGrid = rootView.findViewById(R.id.content_item);

        // Must come after mImageGrid is looked up, since setupImageGrid() configures that view.
        setupImageGrid();

        // Dialog.setContentView(View) gives the root match-parent layout params, which is why
        // getLayoutParams() below is non-null; read before this call it would be null.
        mDialog.setContentView(rootView);
        // 设置Dialog的宽度与屏幕宽度一致
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = mActivity.getResources().getDisplayMetrics().widthPixels;
        rootView.setLayoutParams(layoutParams);
        // 设置Dialog显示在屏幕中央
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(Gravity.CENTER);
            mDialog.getWindow().setWindowAnimations(R.style.NewVersionDialog_Animation);
        }
    }

    /**
     * Shared by the close image and the dialog's OnCancelListener, so both ways of closing without
     * a button report the same event.
     */
    private void notifyCancelShowDialog() {
        if (mCancelShowDialogListener != null) {
            // 取消弹窗回调
            mCancelShowDialogListener.onCancelShow();
        }
    }

    /**
     * Used for all four button-like callbacks: cancel, confirm, bottom link and single confirm.
     */
    public interface OnClickListener {
        void onClick();
    }

    public interface ImageLoader {
        void load(ImageView imageView, String url);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Called for the title image and for every grid cell; the builder's loader wins over the Glide
     * default whenever one was set.
     */
    private void loadImage(ImageView imageView, String url) {
        if (mImageLoader != null) {
            mImageLoader.load(imageView, url);
        } else {
            defaultImageLoader.load(imageView, url);
        }
    }

    /**
     * mImageLoader and mCustomViewListener are copied before initViews() because later steps of
     * this constructor read them.
     */
    private NewVersionDialog(final Builder builder) {
        mActivity = builder.activity;
        mDialog = new Dialog(mActivity, R.style.ModerDialogTheme);
        mCustomViewListener = builder.customViewListener;
        mImageLoader = builder.imageLoader;
        initViews();
        // Each section below is shown only for a non-null, non-empty value; otherwise it keeps the
        // visibility the layout inflated it with.
        if (builder.titleText != null && !builder.titleText.isEmpty()) {
            mTitleContainer.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(builder.titleText);
        }
        // -1 means no resource. A resource id wins over a URL, so with both set the URL is
        // ignored; either one, like title text, shows the title container.
        if (builder.imageResId != -1 || !TextUtils.isEmpty(builder.imageUrl)) {
            mTitleContainer.setVisibility(View.VISIBLE);
            if (builder.imageResId != -1) {
                mTitleImage.setVisibility(View.VISIBLE);
                mTitleImage.setImageResource(builder.imageResId);
            } else {
                mTitleImage.setVisibility(View.VISIBLE);
                loadImage(mTitleImage, builder.imageUrl);
            }
        }
        if (builder.subTitle != null && !builder.subTitle.isEmpty()) {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(builder.subTitle);
        }
        if (builder.contentText != null && !builder.contentText.isEmpty()) {
            mContentText.setVisibility(View.VISIBLE);
            mContentText.setText(builder.contentText);
        }
        // Checked after the plain content text, so when both are set the spannable text replaces
        // it in the same TextView.
        if (builder.spannableContent != null) {
            mContentText.setVisibility(View.VISIBLE);
            mContentText.setText(builder.spannableContent);
        }
        if (builder.bottomTitle != null && !builder.bottomTitle.isEmpty()) {
            mBottomTitle.setVisibility(View.VISIBLE);
            mBottomTitle.setText(builder.bottomTitle);
        }
        // Either label alone makes the whole two-button row visible; the other button keeps the
        // text from its layout.
        if (builder.cancelText != null && !builder.cancelText.isEmpty()) {
            mBottomTwoButtonLayout.setVisibility(View.VISIBLE);
            mCancelButton.setText(builder.cancelText);
        }
        if (builder.confirmText != null && !builder.confirmText.isEmpty()) {
            mBottomTwoButtonLayout.setVisibility(View.VISIBLE);
            mConfirmButton.setText(builder.confirmText);
        }
        if (builder.singleConfirmText != null && !builder.singleConfirmText.isEmpty()) {
            mBottomOneButtonLayout.setVisibility(View.VISIBLE);
            mSingleConfirmButton.setText(builder.singleConfirmText);
        }
        // 显示关闭图标，点击后关闭Dialog
        if (builder.showClose) {
            mCloseImage.setVisibility(View.VISIBLE);
            mCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() does not fire the dialog's OnCancelListener, so the close image
                    // reports the cancel itself; a dismiss listener, if set, still fires.
                    dismissDialog();
                    notifyCancelShowDialog();
                }
            });
        }
        // 显示图片
        if (!CollectionUtils.isEmpty(builder.items)) {
            mImageGrid.setVisibility(View.VISIBLE);
            // Column count follows the item count: 1 to 3 items get one column each, 4 items form
            // a 2 by 2 grid, and 5 or more use three columns, e.g. 5 items give a row of 3 and a
            // row of 2.
            if (builder.items.size() < 4) {
                mImageGrid.setLayoutManager(new GridLayoutManager(mActivity, builder.items.size()));
            } else if (builder.items.size() == 4) {
                mImageGrid.setLayoutManager(new GridLayoutManager(mActivity, 2));
            } else {
                mImageGrid.setLayoutManager(new GridLayoutManager(mActivity, 3));
            }
            // With more than 6 items setImageUrls also fixes the grid's height.
            mImageAdapter.setImageUrls(builder.items);
        }
        // 自定义布局
        if (builder.customLayoutRes != -1) {
            mCustomContainer.setVisibility(View.VISIBLE);
            // inflate() with a non-null root attaches the layout to mCustomContainer and returns
            // that container, so the listener receives the container rather than the inflated
            // child.
            View customView = LayoutInflater.from(mActivity).inflate(builder.customLayoutRes, mCustomContainer);
            if (mCustomViewListener != null) {
                mCustomViewListener.onCustomViewCreated(customView);
            }
        }
        // Storing these after initViews() works because the click handlers look the fields up when
        // clicked, not when created.
        mCancelListener = builder.cancelListener;
        mConfirmListener = builder.confirmListener;
        mBottomTitleListener = builder.bottomTitleListener;
        mSingleConfirmListener = builder.singleConfirmListener;
        mItemClickListener = builder.itemClickListener;
        if (builder.showListener != null) {
            mDialog.setOnShowListener(builder.showListener);
        }
        if (builder.dismissListener != null) {
            mDialog.setOnDismissListener(builder.dismissListener);
        }
        mCancelShowDialogListener = builder.cancelShowDialogListener;
        // The Builder default is false, so an outside touch cancels only when that flag is set.
        mDialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // 关闭弹窗时的回调
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                notifyCancelShowDialog();
            }
        });
        // 按返回某些场景是否生效
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true blocks the back key from cancelling the dialog. Other keys are
                // never consumed. An unconsumed back cancels the dialog, and the cancel listener
                // above notifies.
                return builder.keyBackConsumed && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Defaults are -1 for no image or layout resource, false for both flags, and null for texts,
     * listeners and items. Setters taking a string resource id resolve the text at once through
     * the current activity.
     */
    public static class Builder implements com.cyviren.compass.util.receiver.FailedViewManager.DialogFactory {
        private Activity activity;
        private String titleText, subTitle;
        private SpannableStringBuilder spannableContent;
        private String bottomTitle;
        private String cancelText, confirmText;
        private String singleConfirmText;
        private String contentText, imageUrl;
        private int imageResId = -1;
        private boolean showClose = false;
        private OnClickListener cancelListener;
        private OnClickListener confirmListener;
        private OnClickListener bottomTitleListener;
        private OnClickListener singleConfirmListener;
        private int customLayoutRes = -1;
        private ImageLoader imageLoader;
        private List<String> items;
        private DialogInterface.OnShowListener showListener;
        private DialogInterface.OnDismissListener dismissListener;
        private OnCancelShowDialogListener cancelShowDialogListener;
        /**
         * With both flags false, outside touches do not cancel and the back key is not consumed,
         * so back cancels the dialog.
         */
        private boolean canceledOnTouchOutside = false;
        private boolean keyBackConsumed = false;
        private OnCreateCustomViewListener customViewListener;
        private OnItemClickListener itemClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Shares contentText with setContent(int), so whichever runs last wins.
         */
        public Builder setContent(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setSingleConfirmText(int resId) {
            this.singleConfirmText = activity.getResources().getString(resId);
            return this;
        }

        /** The text of the single button. */
        public Builder setButtonText(int resId) {
            // Fills the one-button row, not the confirm button of the two-button row.
            return setSingleConfirmText(resId);
        }

        public Builder setTitle(int resId) {
            titleText = activity.getResources().getString(resId);
            return this;
        }

        // 创建Dialog方法
        public Dialog create() {
            // The constructor fills every view here, before show().
            NewVersionDialog dialog = new NewVersionDialog(this);
            // 显示Dialog
            dialog.mDialog.show();
            // 11 dp converted to pixels for the current display, used for all four corners.
            float radius = DeviceInfoUtils.dipToPx(activity, 11.0F);
            // Applied after show(), once the dialog window is displayed.
            NightModeUtils.applyNightModeDialogForeground(dialog.mDialog, radius, radius, radius, radius);
            // Returns the platform Dialog; the NewVersionDialog object stays reachable only
            // through the listeners it registered.
            return dialog.mDialog;
        }

        // 设置Activity
        public Builder setActivity(@NonNull Activity activity) {
            // Replaces the activity used by later setters and by create(); texts already resolved
            // from resource ids keep their values.
            this.activity = activity;
            return this;
        }

        // 设置点击取消按钮时的回调
        public Builder setCancelListener(OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        // 设置点击确定时的回调
        public Builder setConfirmListener(OnClickListener listener) {
            confirmListener = listener;
            return this;
        }

        // 设置两个按钮场景下取消按钮的文本
        public Builder setCancelText(int resId) {
            this.cancelText = activity.getResources().getString(resId);
            return this;
        }

        // 设置两个按钮场景下确定按钮的文本
        public Builder setConfirmText(int resId) {
            this.confirmText = activity.getResources().getString(resId);
            return this;
        }

        public Builder setContent(int resId) {
            contentText = activity.getResources().getString(resId);
            return this;
        }

        // The setters above under the names some failure dialogs call.

        public Builder setActionText(int resId) {
            // Chains through setButtonText to setSingleConfirmText, so it also targets the
            // one-button row.
            return setButtonText(resId);
        }

        public Builder setContentText(String contentText) {
            return setContent(contentText);
        }

        public Builder setOnConfirmListener(OnClickListener listener) {
            return setConfirmListener(listener);
        }

        public Builder setOnCancelListener(OnClickListener listener) {
            return setCancelListener(listener);
        }
    }

    // 定义一个接口，用于创建自定义View时的回调
    public interface OnCreateCustomViewListener {
        void onCustomViewCreated(View view);
    }

    // 定义一个接口，用于取消弹窗时的回调
    public interface OnCancelShowDialogListener {
        void onCancelShow();
    }

    /**
     * Binds each URL to one square cell whose size depends on the total count, and routes cell
     * taps to mItemClickListener.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private List<String> imageUrls = new ArrayList<>();

        /**
         * Maps the count to a size class: 1 gives 100 (single size), 2 or 4 give 101 (two size),
         * anything else gives 102 (three size). These match the column counts the constructor
         * picks, e.g. 4 items use 2 columns and the two-image size.
         */
        private int getImageLayoutType(int itemCount) {
            if (itemCount == 1) {
                return 100;
            }
            if (itemCount == 2 || itemCount == 4) {
                return 101;
            }
            return 102;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            final String item = imageUrls.get(position);
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            // The size depends on the list size, not the position, so every cell in one grid gets
            // the same size.
            switch (getImageLayoutType(imageUrls.size())) {
                case 100:
                    layoutParams.height = mActivity.getResources().getDimensionPixelSize(R.dimen.new_dialog_single_image_size);
                    layoutParams.width = mActivity.getResources().getDimensionPixelSize(R.dimen.new_dialog_single_image_size);
                    break;
                case 101:
                    layoutParams.height = mActivity.getResources().getDimensionPixelSize(R.dimen.new_dialog_two_image_size);
                    layoutParams.width = mActivity.getResources().getDimensionPixelSize(R.dimen.new_dialog_two_image_size);
                    break;
                default:
                    layoutParams.height = mActivity.getResources().getDimensionPixelSize(R.dimen.new_dialog_three_image_size);
                    layoutParams.width = mActivity.getResources().getDimensionPixelSize(R.dimen.new_dialog_three_image_size);
                    break;
            }
            holder.image.setLayoutParams(layoutParams);
            loadImage(holder.image, item);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without an item listener a tap does nothing, not even dismiss; with one, the
                    // dialog closes before the callback.
                    if (mItemClickListener != null) {
                        dismissDialog();
                        // The position is read at tap time through the holder rather than taken
                        // from the bound position.
                        mItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds item views to the grid itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_information, parent, false);
            return new ImageViewHolder(view);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            private ImageView image;

            public ImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
            }
        }

        public void setImageUrls(List<String> imageUrls) {
            // Beyond 6 items (two full rows of three) the grid height is set to 3.75 item heights,
            // e.g. a measured item of 100 px gives 375 px, showing three rows and part of a
            // fourth. The padding adds space below the last row.
            if (imageUrls.size() > 6) {
                View views = LayoutInflater.from(mActivity).inflate(R.layout.item_grid_information, mImageGrid, false);
                // UNSPECIFIED specs let the detached item measure at its own desired height.
                views.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ViewGroup.LayoutParams layoutParams = mImageGrid.getLayoutParams();
                layoutParams.height = (int) (views.getMeasuredHeight() * 3.75);
                mImageGrid.setLayoutParams(layoutParams);
                mImageGrid.setPadding(0, 0, 0, mActivity.getResources().getDimensionPixelSize(R.dimen.choice_dialog_padding_bottom));
            }
            // Keeps the caller's list object itself and redraws all cells.
            this.imageUrls = imageUrls;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (CollectionUtils.isEmpty(imageUrls)) return 0;
            return imageUrls.size();
        }
    }
}
