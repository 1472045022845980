/*
 * Row view that inflates item_no_checkable into itself and exposes the icon, the file name text
 * and a second image through getters. The net list adapter fills these getters for each row.
 */
package com.cyviren.compass.files.ui.localfile.baseui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.drive.R;

public class NoCheckableItemView extends RelativeLayout {
    private ImageView mIcon;
    private TextView mTextViewFileName;
    private ImageView mIndicator;

    public NoCheckableItemView(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, this view becomes the parent, so findViewById below finds
        // the children. If an id is missing from the layout, its getter returns null.
        inflater.inflate(R.layout.item_no_checkable, this, true);
        mIcon = (ImageView) findViewById(R.id.image1);
        mTextViewFileName = (TextView) findViewById(R.id.text1);
        mIndicator = (ImageView) findViewById(R.id.image2);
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
