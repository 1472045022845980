/*
 * Row view for lists without a checkbox: the constructor inflates a fixed layout into this
 * RelativeLayout and caches its icon, file name and indicator views, so adapters set them through
 * the getters without repeated lookups.
 */
package com.jaldevel.drive.files.ui.localfile.baseui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NoCheckableItemView extends RelativeLayout {

    private ImageView mIcon;

    private TextView mTextViewFileName;

    private ImageView mIndicator;

    public NoCheckableItemView(final Context context) {
        super(context);
        final LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated children part of this view, which is why the
        // findViewById calls below can find them.
        inflater.inflate(com.jaldevel.drive.files.R.layout.file_no_checkable_list_item, this, true);

        mIcon = (ImageView) this.findViewById(com.jaldevel.drive.R.id.list_item_icon);
        mTextViewFileName =
                (TextView) this.findViewById(com.jaldevel.drive.R.id.file_name);
        mIndicator =
                (ImageView) this.findViewById(com.jaldevel.drive.R.id.indicator);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public ImageView getIndicator() {
        return mIndicator;
    }

    public TextView getTextViewFileName() {
        return mTextViewFileName;
    }

}
