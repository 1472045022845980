/*
 * Builds and shows a modal dialog from a Builder, with a header (title and icon), subtitle,
 * message, link, a two-button bar, a single button, a close image, an image grid and an optional
 * inflated custom layout. Builder only collects settings; show() runs the private constructor,
 * which calls initViews to inflate the layout and wire the view handlers, then makes each section
 * visible only when the Builder supplied content for it. The constructor copies the click
 * listeners into fields that the view handlers read at click time. Taps on the buttons, the link
 * or a grid image dismiss the dialog and call their listener. The close image and a cancel (Back
 * or an outside touch) report through OnCancelShowDialogListener. Images go through the Builder's
 * ImageLoader, or a Glide-backed default when none was given.
 */
package com.jaldevel.drive.ui.widget;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.util.DialogCornerHelper;

import java.util.ArrayList;
import java.util.List;

public class NewVersionDialog {

    /**
     * Collects settings through chained setters that return the same Builder. The Res setters
     * resolve their strings from the activity's resources at call time, so the activity must
     * already be set, as the constructor ensures. Fields left null, empty or -1 leave their
     * section untouched.
     */
    public static class Builder {

        private Activity activity;

        private String title;

        private String message;

        private SpannableStringBuilder styledMessage;

        private String link;

        private String cancelText;

        private String confirmText;

        private String singleText;

        private OnClickListener cancelListener;

        private OnClickListener confirmListener;

        private OnClickListener linkListener;

        private OnClickListener singleListener;

        private boolean closeButtonVisible = false;

        private ImageLoader imageLoader;

        /**
         * -1 means no resource icon; when both this and iconUrl are set, the constructor uses the
         * resource.
         */
        private int iconResId = -1;

        private String iconUrl;

        private List<String> imageUrls;

        private OnItemClickListener itemListener;

        /**
         * -1 means nothing is inflated into the custom view container.
         */
        private int customViewResId = -1;

        private OnCreateCustomViewListener customViewListener;

        private boolean cancelOnTouchOutside = false;

        /**
         * When true, the key listener consumes Back, so Back does not cancel the dialog.
         */
        private boolean cancelable = false;

        private DialogInterface.OnShowListener showListener;

        private DialogInterface.OnDismissListener dismissListener;

        private OnCancelShowDialogListener closeListener;

        private String subtitle;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setTitleRes(int id) {
            this.title = activity.getResources().getString(id);
            return this;
        }

        public Builder setMessageRes(int id) {
            this.message = activity.getResources().getString(id);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelTextRes(int id) {
            this.cancelText = activity.getResources().getString(id);
            return this;
        }

        public Builder setConfirmTextRes(int id) {
            this.confirmText = activity.getResources().getString(id);
            return this;
        }

        public Builder setSingleTextRes(int id) {
            this.singleText = activity.getResources().getString(id);
            return this;
        }

        public Builder setCancelListener(OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setConfirmListener(OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * The corner radii are applied only after the dialog is shown. The returned Dialog is the
         * same instance, so the caller can dismiss it later.
         */
        public Dialog show() {
            NewVersionDialog newVersionDialog = new NewVersionDialog(this);
            newVersionDialog.mDialog.show();
            // One value is passed for all four corners.
            float radii = DeviceInfoUtils.dip2px(activity, 11.0F);
            DialogCornerHelper.setCornerRadii(newVersionDialog.mDialog, radii, radii, radii, radii);
            return newVersionDialog.mDialog;
        }
    }

    private Activity mActivity;

    private Dialog mDialog;

    private View headerView;

    private TextView mTitle;

    private ImageView iconView;

    private TextView subtitleView;

    private TextView messageView;

    private TextView linkView;

    private View buttonBar;

    private Button mCancel;

    private Button confirmButton;

    private ImageView mImageCloseView;

    private Button singleButton;

    private View mOneButtonLayout;

    private RecyclerView recyclerView;

    private ImageAdapter adapter;

    private FrameLayout customViewContainer;

    private OnCreateCustomViewListener customViewListener;

    /**
     * This and the listener fields below are assigned at the end of the constructor; the handlers
     * set in initViews read them only when a click happens, so the late assignment still takes
     * effect.
     */
    private OnClickListener cancelClickListener;

    private OnClickListener confirmClickListener;

    private OnItemClickListener itemClickListener;

    private OnClickListener linkClickListener;

    private OnClickListener singleClickListener;

    private OnCancelShowDialogListener closeListener;

    /**
     * Used for all three image slots that the default loader passes to Glide.
     */
    private static final int placeholderResId = 2131559160;

    private ImageLoader imageLoader;

    /**
     * Used by loadImage whenever the Builder supplied no ImageLoader.
     */
    private static final ImageLoader defaultImageLoader = new ImageLoader() {

        @Override
        public void load(ImageView imageView, String url) {
            GlideImageLoader.getInstance().displayImage(url, placeholderResId, placeholderResId,
                    placeholderResId, true, imageView, null);
        }
    };

    /**
     * Lets callers replace how both the header icon and the grid images are loaded.
     */
    public interface ImageLoader {
        public void load(ImageView imageView, String url);
    }

    public interface OnClickListener {
        public void onClick();
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * Fired by the close image and by any cancel of the dialog, but not by the buttons, since
     * Dialog.dismiss() does not invoke the cancel listener.
     */
    public interface OnCancelShowDialogListener {
        public void onCloseByUser();
    }

    /**
     * Receives the value returned by inflate with a non-null root, which is the container itself
     * rather than the inflated layout's root.
     */
    public interface OnCreateCustomViewListener {
        public void onCustomViewCreated(View view);
    }

    /**
     * initViews must run first, because every view field used below is assigned there.
     */
    private NewVersionDialog(final Builder builder) {
        mActivity = builder.activity;
        mDialog = new Dialog(mActivity, 2132345217);
        this.customViewListener = builder.customViewListener;
        this.imageLoader = builder.imageLoader;
        initViews();
        if (builder.title != null && !builder.title.isEmpty()) {
            headerView.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(builder.title);
        }
        // An icon reveals the header even when there is no title.
        if (builder.iconResId != -1 || !TextUtils.isEmpty(builder.iconUrl)) {
            headerView.setVisibility(View.VISIBLE);
            if (builder.iconResId != -1) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(builder.iconResId);
            } else {
                iconView.setVisibility(View.VISIBLE);
                loadImage(iconView, builder.iconUrl);
            }
        }
        if (builder.subtitle != null && !builder.subtitle.isEmpty()) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(builder.subtitle);
        }
        if (builder.message != null && !builder.message.isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(builder.message);
        }
        // Applied after the plain message, so the styled text wins when both are set.
        if (builder.styledMessage != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(builder.styledMessage);
        }
        if (builder.link != null && !builder.link.isEmpty()) {
            linkView.setVisibility(View.VISIBLE);
            linkView.setText(builder.link);
        }
        // 两按键处理
        if (builder.cancelText != null && !builder.cancelText.isEmpty()) {
            // Either text alone reveals the whole bar, and the other button keeps the text from
            // the layout.
            buttonBar.setVisibility(View.VISIBLE);
            mCancel.setText(builder.cancelText);
        }
        if (builder.confirmText != null && !builder.confirmText.isEmpty()) {
            buttonBar.setVisibility(View.VISIBLE);
            confirmButton.setText(builder.confirmText);
        }
        // Independent of the two-button bar, so both rows can be visible at once.
        if (builder.singleText != null && !builder.singleText.isEmpty()) {
            mOneButtonLayout.setVisibility(View.VISIBLE);
            singleButton.setText(builder.singleText);
        }
        if (builder.closeButtonVisible) {
            mImageCloseView.setVisibility(View.VISIBLE);
            // Dismisses first and then notifies. dismiss() does not trigger the cancel listener,
            // so the user close is reported exactly once.
            mImageCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    notifyCloseDialogByUser();
                }
            });
        }
        // Replaces the three-column manager from initRecyclerView. One to three images get one
        // column per image, four get a 2×2 grid, and five or more get three columns; for example,
        // five images give rows of 3 and 2.
        if (!CollectionUtils.isEmpty(builder.imageUrls)) {
            recyclerView.setVisibility(View.VISIBLE);
            if (builder.imageUrls.size() < 4) {
                recyclerView.setLayoutManager(new GridLayoutManager(mActivity, builder.imageUrls.size()));
            } else if (builder.imageUrls.size() == 4) {
                recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
            }
            adapter.setData(builder.imageUrls);
        }
        if (builder.customViewResId != -1) {
            customViewContainer.setVisibility(View.VISIBLE);
            // Because a root is passed, the inflated layout is attached to the container.
            View customView = LayoutInflater.from(mActivity).inflate(builder.customViewResId, customViewContainer);
            if (customViewListener != null) {
                customViewListener.onCustomViewCreated(customView);
            }
        }
        cancelClickListener = builder.cancelListener;
        confirmClickListener = builder.confirmListener;
        linkClickListener = builder.linkListener;
        singleClickListener = builder.singleListener;
        itemClickListener = builder.itemListener;

        // Each listener is set only when supplied, so any listener already on the Dialog stays in
        // place otherwise.
        if (builder.showListener != null) {
            mDialog.setOnShowListener(builder.showListener);
        }
        if (builder.dismissListener != null) {
            mDialog.setOnDismissListener(builder.dismissListener);
        }
        closeListener = builder.closeListener;

        mDialog.setCanceledOnTouchOutside(builder.cancelOnTouchOutside);
        // Runs for cancels only, such as Back or an outside touch when cancelOnTouchOutside is on,
        // and reports them as closed by the user.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCloseDialogByUser();
            }
        });
        // Called for every key event, down and up, for any key. Returning true consumes the event,
        // which happens only for Back when cancelable is true. An unconsumed Back cancels the
        // dialog, and the cancel listener above reports the close by the user.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return builder.cancelable && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void initViews() {
        // The layout is inflated without a parent, so its root has no layout params until
        // setContentView attaches it. That is why the params are read only after that call.
        View view = LayoutInflater.from(this.mActivity).inflate(2131952311, null);
        headerView = view.findViewById(R.id.dialog_top_bg);
        mTitle = view.findViewById(androidx.media.R.id.title);
        iconView = view.findViewById(R.id.dialog_top_icon);
        subtitleView = view.findViewById(R.id.dialog_subtitle);
        messageView = view.findViewById(R.id.message);
        linkView = view.findViewById(R.id.natural_install_open_setting);
        // The dialog is dismissed before the listener runs.
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (linkClickListener != null) {
                    linkClickListener.onClick();
                }
            }
        });
        buttonBar = view.findViewById(R.id.two_button_layout);
        mCancel = (Button) view.findViewById(R.id.cancel_update);
        // Dismisses both before and after the callback. The private dismiss() checks isShowing, so
        // the second call acts only if the dialog is showing again when the listener returns.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick();
                }
                dismiss();
            }
        });
        confirmButton = (Button) view.findViewById(R.id.version_upgrade);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmClickListener != null) {
                    confirmClickListener.onClick();
                }
                dismiss();
            }
        });

        mImageCloseView = view.findViewById(R.id.close);
        mOneButtonLayout = view.findViewById(R.id.one_button_layout);
        singleButton = (Button) view.findViewById(R.id.update_one_button);
        // Unlike the two-button bar, the listener runs first and the dialog is dismissed
        // afterwards.
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleClickListener != null) {
                    singleClickListener.onClick();
                }
                dismiss();
            }
        });

        customViewContainer = view.findViewById(R.id.dialog_custom_view_container);
        recyclerView = view.findViewById(R.id.dialog_recycler_view);

        initRecyclerView();
        mDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Stretches the content to the full display width in pixels.
        layoutParams.width = mActivity.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        // The window may be null, so the gravity and animation are applied only when it exists.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(Gravity.CENTER);
            mDialog.getWindow().setWindowAnimations(2132345264);
        }
    }

    /**
     * Starts with three columns and an empty adapter; the constructor swaps the manager when it
     * has images.
     */
    private void initRecyclerView() {
        adapter = new ImageAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the image URLs for the grid. Because the base Adapter type is raw, onBindViewHolder
     * casts the holder, which is always an ImageViewHolder from createImageViewHolder.
     */
    private class ImageAdapter extends RecyclerView.Adapter {
        private List<String> mItems = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ImageViewHolder) holder, position);
        }

        public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(2131952083, parent, false);
            ImageViewHolder holder = new ImageViewHolder(view);
            return holder;
        }

        /**
         * Each cell is sized from the total image count rather than its own position, so all cells
         * in one grid match.
         */
        public void bindItem(final ImageViewHolder holder, int position) {
            String imgUrl = mItems.get(position);
            adjustItemSize(holder.imageView);
            loadImage(holder.imageView, imgUrl);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an item listener a tap neither dismisses nor reports.
                    // getAdapterPosition is read at click time, so it reflects the item's current
                    // position rather than the bound one.
                    if (itemClickListener != null) {
                        dismiss();
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list reports zero items.
            if (CollectionUtils.isEmpty(mItems)) {
                return 0;
            }

            return mItems.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(androidx.biometric.R.id.image);
            }
        }

        /**
         * Picks a square size by total count: 1 image takes the first dimension, 2 or 4 the
         * second, and 3 or 5 and more the third.
         */
        private void adjustItemSize(ImageView imageView) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

            switch (getSizeMode(mItems.size())) {
                case NewVersionDialog.SIZE_SIMPLE:
                    layoutParams.height = mActivity.getResources().getDimensionPixelSize(2131427892);
                    layoutParams.width = mActivity.getResources().getDimensionPixelSize(2131427892);
                    break;
                case NewVersionDialog.SIZE_COMPLEX:
                    layoutParams.height = mActivity.getResources().getDimensionPixelSize(2131427894);
                    layoutParams.width = mActivity.getResources().getDimensionPixelSize(2131427894);
                    break;
                case NewVersionDialog.SIZE_VERY_COMPLEX:
                default:
                    layoutParams.height = mActivity.getResources().getDimensionPixelSize(2131427893);
                    layoutParams.width = mActivity.getResources().getDimensionPixelSize(2131427893);
                    break;
            }

            imageView.setLayoutParams(layoutParams);
        }

        /**
         * Grids of six images or fewer keep the height from the layout. The caller's list is
         * stored itself, not copied, and a null list fails at size().
         */
        public void setData(List<String> arrayList) {
            if (arrayList.size() > 6) {
                // limit the grid height to three and three quarter rows
                View view = LayoutInflater.from(mActivity).inflate(2131952083, recyclerView, false);
                // Measuring with UNSPECIFIED specs gives the item layout's natural height,
                // independent of the grid; this view is never sized by adjustItemSize.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                // For example, a measured height of 100 px gives 375 px. The int cast truncates
                // any fraction.
                layoutParams.height = (int) (view.getMeasuredHeight() * 3.75);
                recyclerView.setLayoutParams(layoutParams);
                recyclerView.setPadding(0, 0, 0, mActivity.getResources().getDimensionPixelSize(2131427478));
            }
            this.mItems = arrayList;
            notifyDataSetChanged();
        }
    }

    /**
     * These codes only pass from getSizeMode to the switch in adjustItemSize.
     */
    private static final int SIZE_SIMPLE = 100;
    private static final int SIZE_COMPLEX = 101;
    private static final int SIZE_VERY_COMPLEX = 102;

    /**
     * 1 maps to simple, 2 and 4 to complex, and 3, 5 and above to very complex; zero and negative
     * counts also fall to very complex.
     */
    private int getSizeMode(int size) {
        switch (size) {
            case 1:
                return SIZE_SIMPLE;
            case 2:
            case 4:
                return SIZE_COMPLEX;
            case 3:
            default:
                return SIZE_VERY_COMPLEX;

        }
    }

    /**
     * The null and isShowing checks make repeated calls harmless.
     */
    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void notifyCloseDialogByUser() {
        if (closeListener != null) {
            closeListener.onCloseByUser();
        }
    }


    /**
     * Falls back to the Glide-based default when the Builder set no loader.
     */
    private void loadImage(ImageView imageView, String url) {
        if (imageLoader != null) {
            imageLoader.load(imageView, url);
        } else {
            defaultImageLoader.load(imageView, url);
        }
    }
}
