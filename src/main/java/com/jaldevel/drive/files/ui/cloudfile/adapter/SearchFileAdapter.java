/*
 * Specialises MyJaldevelAdapter for search results. Titles are highlighted where they match the
 * text given to setSearchText. The parent-folder location replaces the date unless FeatureSwitch
 * hides it. An optional dark mode recolours rows that are not saved and lets their titles wrap to
 * two lines.
 */
package com.jaldevel.drive.files.ui.cloudfile.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldevel.drive.files.ui.cloudfile.BaseFileFragment;
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils;
import com.jaldevel.drive.ui.widget.EllipsizeTextView;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.util.FeatureSwitch;

/**
 * 搜索结果展示
 */

public class SearchFileAdapter extends MyJaldevelAdapter {

    private static final String TAG = "SearchFileAdapter";

    private String mHighlightText;
    /**
     * Read once, when the adapter is created, so later changes to the switch do not affect this
     * adapter.
     */
    private boolean isShowFileLocation = !FeatureSwitch.isLocationHidden();
    private boolean isDarkMode = false;

    public SearchFileAdapter(BaseFileFragment fragment, PullWidgetListView pullWidgetListView, boolean isDarkMode) {
        super(fragment, pullWidgetListView);
        this.isDarkMode = isDarkMode;
    }

    @Override
    protected void setTileText(String name, TextView titleView) {
        // Before setSearchText is called, titles of ordinary rows are left as the recycled view
        // had them.
        if (mHighlightText == null) {
            return;
        }
        // Highlights the matches of the search text in a colour resource, and the text is set
        // directly on the title.
        titleView.setText(SpannableTextUtils.highlightText(
                name, ContextCompat.getColor(mContext, 2131362044), true, mHighlightText));
    }

    public void setSearchText(String searchText) {
        mHighlightText = searchText;
        // Rebinds the visible rows so that their titles pick up the new highlight.
        notifyDataSetChanged();
    }

    @Override
    protected SpannableStringBuilder getSpannableStringBuilder(String name, TextView titleView) {
        // Returning null makes bindListView skip setting the title of a collection row.
        if (mHighlightText == null) {
            return null;
        }
        // An EllipsizeTextView also receives the search text and the icon flag, so its own
        // shortening can take both into account.
        if (titleView instanceof EllipsizeTextView) {
            EllipsizeTextView textView = (EllipsizeTextView) titleView;
            textView.setHighlightText(mHighlightText);
            textView.setDrawable(true);
        }
        Resources resources = mContext.getResources();
        SpannableStringBuilder highLightText = SpannableTextUtils
                .highlightText(name, ContextCompat.getColor(mContext,
                        2131362044), true, mHighlightText);
        Drawable drawable = resources.getDrawable(2131559301);
        int drawableSize = resources.getDimensionPixelSize(2131427623);
        // The collection icon is appended after two spaces to the already highlighted text.
        return SpannableTextUtils.appendIconSpannable(highLightText, "  ", drawable, drawableSize);
    }

    @Override
    public boolean isShowFileLocation() {
        return isShowFileLocation;
    }

    @Override
    protected void setViewHolderBackground(ViewHolder viewHolder) {
        // Without dark mode nothing is set here, so the base background resource is not applied.
        if (isDarkMode) {
            viewHolder.itemLayout.setBackgroundColor(mContext.getResources().getColor(2131362037));
            viewHolder.titleView.setTextColor(Color.WHITE);
            viewHolder.titleView.setSingleLine(false);
            viewHolder.titleView.setMaxLines(2);
        }
    }
}
