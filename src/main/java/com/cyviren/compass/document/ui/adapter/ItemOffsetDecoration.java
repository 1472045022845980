/*
 * Gives every item the same spacing on its left and right sides, so neighbouring items sit twice
 * that far apart (spacing 8 leaves a 16-pixel gap).
 */
package com.cyviren.compass.document.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemOffsetDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
