/*
 * Extends the cloud-file adapter for search results. Names are drawn with the search text
 * highlighted, starred names also get the collect icon, and rows show the parent folder instead of
 * the time unless DeviceUtil says to hide it. setSearchText stores the query and rebinds all rows;
 * until it is called, no names are written. In dark mode each non-deleted row gets a dark
 * background, white name text and up to two lines.
 */
package com.cyviren.compass.files.ui.cloudfile.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.cyviren.compass.files.ui.cloudfile.BaseFileFragment;
import com.cyviren.compass.ui.widget.EllipsizeTextView;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.util.DeviceUtil;

public class SearchFileAdapter extends MyJaldevelAdapter {
    private static final String TAG = "SearchFileAdapter";
    private boolean isShowFileLocation = false;
    private String mHighlightText;
    private boolean isDarkMode;

    public SearchFileAdapter(BaseFileFragment fragment, PullWidgetListView aListView, boolean isDarkMode) {
        super(fragment, aListView);

        // Fixed at construction and read by isShowFileLocation on every bind.
        isShowFileLocation = !DeviceUtil.shouldHideFileLocation();
        this.isDarkMode = isDarkMode;
    }


    @Override
    protected SpannableStringBuilder getSpannableStringBuilder(String text, TextView textView) {
        // A null result makes the base bind leave a starred row's name untouched.
        if (mHighlightText == null) {
            return null;
        }
        // Rows using EllipsizeTextView also get the query and the drawable flag set on the view.
        if (textView instanceof EllipsizeTextView) {
            ((EllipsizeTextView) textView).setHighlightText(mHighlightText);
            ((EllipsizeTextView) textView).setDrawable(true);
        }

        Resources resources = mContext.getResources();
        // Highlights the query in the name with color_0bafe5, then appends two spaces and the
        // collect icon at the 6 dp size.
        SpannableStringBuilder spannableStringBuilder = ClipboardUtils.highlightText(text,
                ContextCompat.getColor(mContext, R.color.color_0bafe5),
                true,
                mHighlightText);

        ClipboardUtils.appendIcon(spannableStringBuilder, "  ",
                resources.getDrawable(R.drawable.file_icon_collect),
                resources.getDimensionPixelSize(R.dimen.dimen_6dp));

        return spannableStringBuilder;
    }

    @Override
    public boolean isShowFileLocation() {
        return isShowFileLocation;
    }

    public void setSearchText(String text) {
        mHighlightText = text;
        notifyDataSetChanged();
    }

    @Override
    protected void setTileText(String text, TextView textView) {
        // Without a query the name is not set at all, so the view keeps whatever text it had.
        if (mHighlightText == null) {
            return;
        }
        textView.setText(ClipboardUtils.highlightText(text,
                ContextCompat.getColor(mContext, R.color.color_0bafe5),
                true,
                mHighlightText));
    }

    @Override
    protected void setViewHolderBackground(ItemViewHolder holder) {
        // Only dark mode restyles the row here.
        if (isDarkMode) {
            holder.checkableLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_09162e));
            holder.nameText.setTextColor(Color.WHITE);
            holder.nameText.setSingleLine(false);
            holder.nameText.setMaxLines(2);
        }
    }
}
