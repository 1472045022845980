/*
 * Displays a sectioned, single-choice list of apps that can open something, drawing from a
 * SectionCursor whose positions mix section headers with data rows. getItemViewType picks section
 * or one of three recommend types from the app_type column, and onCreateViewHolder inflates the
 * matching layout. bindViewHolder fills headers with their title and rows with name, icon, badges
 * and the radio state. The radio state comes from selectedPosition, an adapter position shared by
 * binding, the click handler and getSelectedCursor/getSelectedStatus. A click moves the selection
 * and rebinds every row so exactly one button is drawn checked.
 */
package com.cyviren.compass.preview.apprecommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.business.widget.customrecyclerview.CursorRecyclerAdapter;

public class AppRecommendAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; the three recommend types are inflated and bound the
     * same way and differ only in value.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_RECOMMEND_DOWNLOADABLE = 1;
    private static final int TYPE_RECOMMEND = 2;
    private static final int TYPE_RECOMMEND_UNINSTALLED = 3;
    private final LayoutInflater inflater;

    /**
     * Kept for PackageManager lookups when binding installed apps.
     */
    private Context context;

    /**
     * Adapter position of the checked row, counting section header rows; it starts at 1, so the
     * row at position 1 is checked before any click.
     */
    private int selectedPosition = 1;

    public AppRecommendAdapter(Context context, Cursor cursor) {
        super(cursor);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The icon comes from the activity named in class_name when that is set, and from the
     * application otherwise. The title is set before the lookup, so it shows even if
     * NameNotFoundException is thrown. In that case the default app icon is set on this holder.
     */
    private void bindInstalledApp(Context context, RecommendHolder holder, Cursor cursor) {
        holder.appName.setText(cursor.getString(cursor.getColumnIndex("title")));
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        ActivityInfo activityInfo = null;
        String packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String className = cursor.getString(cursor.getColumnIndex("class_name"));
            if (!TextUtils.isEmpty(className)) {
                ComponentName componentName = new ComponentName(packageName, className);
                activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                holder.icon.setImageDrawable(activityInfo.loadIcon(packageManager));
            } else {
                holder.icon.setImageDrawable(applicationInfo.loadIcon(packageManager));
            }
        } catch (PackageManager.NameNotFoundException e) {
            String message = e.getMessage();
            holder.icon.setImageResource(R.drawable.default_app_icon);
        }

        String logMessage = " AR_DBG refreshInstalledApp holder :" + holder.hashCode() + " holder.icon:" + holder.icon.hashCode();

    }

    /**
     * Sets the title and hands icon_url to the Glide loader, passing the default app icon for all
     * three drawable arguments.
     */
    private void bindUninstalledApp(RecommendHolder holder, Cursor cursor) {
        holder.appName.setText(cursor.getString(cursor.getColumnIndex("title")));
        String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        GlideImageLoader.getInstance().loadImage(iconUrl, R.drawable.default_app_icon, R.drawable.default_app_icon,
                R.drawable.default_app_icon, true, holder.icon, null);

        String logMessage = " AR_DBG refreshUnInstallApp holder :" + holder.hashCode() + " holder.icon:" + holder.icon.hashCode();

    }

    /**
     * Reads the position from the cursor itself, which the base adapter has already moved to the
     * row being bound, then maps it to the wrapped cursor's index.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final Cursor cursor) {
        int position = cursor.getPosition();
        int type = getItemViewType(position);
        final SectionCursor sectionCursor = (SectionCursor) cursor;
        // Data index with headers removed: with headers at 0 and 3, position 4 gives 4 - 2 = 2.
        final int cursorPosition = sectionCursor.toCursorPosition(position);
        switch (type) {
            case TYPE_SECTION:
                SectionHolder sectionHolder = (SectionHolder) holder;
                String sectionTitle = (String) sectionCursor.getSectionTitle(position);
                // An empty or missing title hides the header text, and a title makes it visible
                // again, because holders are reused.
                if (TextUtils.isEmpty(sectionTitle)) {
                    sectionHolder.sectionTitle.setVisibility(View.GONE);
                } else {
                    sectionHolder.sectionTitle.setVisibility(View.VISIBLE);
                    sectionHolder.sectionTitle.setText(sectionTitle);
                }
                break;
            case TYPE_RECOMMEND_DOWNLOADABLE:
            case TYPE_RECOMMEND_UNINSTALLED:
            case TYPE_RECOMMEND:
                final RecommendHolder recommendHolder = (RecommendHolder) holder;
                // The listener is replaced on every bind so the captured position and
                // cursorPosition match the row currently shown.
                recommendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            selectedPosition = position;
                            recommendHolder.selectButton.setChecked(true);
                            // Rebinding all rows is what unchecks the row that was checked before;
                            // the listener then gets both the data index and the adapter position.
                            notifyDataSetChanged();
                            onItemClickListener.onItemClick(v, cursorPosition, position);
                        }
                    }
                });
                // Only mismatches are corrected, so a recycled holder that still shows another
                // row's check state is brought in line with selectedPosition.
                if (position != selectedPosition && recommendHolder.selectButton.isChecked()) {
                    recommendHolder.selectButton.setChecked(false);
                } else if (position == selectedPosition && !recommendHolder.selectButton.isChecked()) {
                    recommendHolder.selectButton.setChecked(true);
                }
                String pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int recommendType = cursor.getInt(cursor.getColumnIndex("is_recommend"));
                // Reset first on every bind, because a recycled holder may still show these views
                // from an earlier row.
                recommendHolder.recommendWord.setVisibility(View.GONE);
                recommendHolder.downloadProgress.setVisibility(View.GONE);

                // is_recommend of 1 shows both the label and the recommend word; any other value
                // hides the label.
                if (recommendType == 1) {
                    recommendHolder.label.setVisibility(View.VISIBLE);
                    recommendHolder.recommendWord.setVisibility(View.VISIBLE);
                } else {
                    recommendHolder.label.setVisibility(View.GONE);
                }
                // Status 1 and 2 read the icon from the installed package, and 2 also shows the
                // word with blank text; 0 and any other value load icon_url, and 0 also shows the
                // word.
                switch (status) {
                    case 1:
                        bindInstalledApp(context, recommendHolder, cursor);
                        break;
                    case 2:
                        bindInstalledApp(context, recommendHolder, cursor);
                        recommendHolder.recommendWord.setVisibility(View.VISIBLE);
                        recommendHolder.recommendWord.setText(" ");
                        break;
                    case 0:
                        bindUninstalledApp(recommendHolder, cursor);
                        recommendHolder.recommendWord.setVisibility(View.VISIBLE);
                        break;
                    default:
                        bindUninstalledApp(recommendHolder, cursor);

                }
                break;

            default:
                break;
        }
    }

    @Override
    public ImageView getHolderIcon(RecyclerView.ViewHolder holder) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        SectionCursor sectionCursor = getSectionCursor();
        if (sectionCursor.isSection(position)) {
            return TYPE_SECTION;
        }
        // Moves the adapter's section cursor to this position as a side effect, so the app_type
        // read below belongs to this row.
        sectionCursor.moveToPosition(position);
        int appType = sectionCursor.getInt(sectionCursor.getColumnIndex("app_type"));
        switch (appType) {
            case 2:
                return TYPE_RECOMMEND_UNINSTALLED;
            case 1:
                return TYPE_RECOMMEND_DOWNLOADABLE;
            default:
                return TYPE_RECOMMEND;
        }
    }

    /**
     * Resolves the checked row through the base adapter's getItem, using the adapter position and
     * not the data index.
     */
    public Cursor getSelectedCursor() {
        return getItem(selectedPosition);
    }

    public int getSelectedStatus() {
        Cursor cursor = getSelectedCursor();
        if (cursor == null) {
            // -1 means no cursor came back for the selection; otherwise the selected row's status
            // column is returned.
            return -1;
        }
        return cursor.getInt(cursor.getColumnIndex("status"));
    }

    /**
     * Unchecked cast: the adapter must be given a SectionCursor, or this and bindViewHolder fail
     * with ClassCastException.
     */
    public SectionCursor<String> getSectionCursor() {
        return (SectionCursor<String>) super.getCursor();
    }

    /**
     * Sections and recommend rows each inflate their own layout. Every recommend type shares the
     * app row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_SECTION:
                View sectionView = inflater.inflate(R.layout.item_app_recommend_section, parent, false);
                return new SectionHolder(sectionView);

            case TYPE_RECOMMEND_DOWNLOADABLE:
            case TYPE_RECOMMEND_UNINSTALLED:
            case TYPE_RECOMMEND:
                View recommendView = inflater.inflate(R.layout.item_app_recommend_list, parent, false);
                return new RecommendHolder(recommendView);
            // getItemViewType only returns the four handled types, so null is reached only for a
            // view type it never produces.
            default:
                break;
        }
        return null;
    }

    /**
     * Looks up each child of the app row layout once, when the holder is created, so binding does
     * no view searches.
     */
    private static class RecommendHolder extends RecyclerView.ViewHolder {
        //app icon
        ImageView icon;
        ImageView label;
        TextView appName;
        TextView recommendWord;
        ProgressBar downloadProgress;
        RadioButton selectButton;

        RecommendHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.recommend_app_icon);
            this.label = (ImageView) itemView.findViewById(R.id.recommend_label);
            this.appName = (TextView) itemView.findViewById(R.id.recommend_app_name);
            this.recommendWord = (TextView) itemView.findViewById(R.id.recommend_word);
            this.downloadProgress = (ProgressBar) itemView.findViewById(R.id.app_download_progress);
            this.selectButton = (RadioButton) itemView.findViewById(R.id.recommend_app_select_btn);
        }
    }

    /**
     * Holds the single title view of a section header row.
     */
    private static class SectionHolder extends RecyclerView.ViewHolder {

        TextView sectionTitle;

        SectionHolder(View itemView) {
            super(itemView);
            this.sectionTitle = (TextView) itemView.findViewById(R.id.recommend_section_title);
        }
    }

}
