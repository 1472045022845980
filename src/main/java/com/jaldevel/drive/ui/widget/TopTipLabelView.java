/*
 * Shows a tip label with fixed text and a close area, built from an inflated layout in every
 * constructor. Taps on the close area go to this view's own click handler, which passes them to
 * the one listener set through setCloseClickListener. The view never hides itself, so the listener
 * must do that.
 */
package com.jaldevel.drive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevel.drive.R;

public class TopTipLabelView extends RelativeLayout implements View.OnClickListener {

    private TextView mLabelTV;

    private LinearLayout mCloseLayout;

    private OnViewCloseClickListener mCloseClickListener;

    public TopTipLabelView(Context context) {
        super(context);
        init(context);
    }

    public TopTipLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopTipLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The layout must be attached to this view first, because both findViewById lookups below
        // search its inflated children.
        LayoutInflater.from(context).inflate(R.layout.top_tip_label_view, this, true);

        mLabelTV = findViewById(R.id.label_tv);
        mLabelTV.setText(R.string.accounting_top_tip_label);

        mCloseLayout = findViewById(R.id.close_layout);
        mCloseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_layout) {
            // If no listener is set, the tap is ignored.
            if (mCloseClickListener != null) {
                mCloseClickListener.onViewClose();
            }
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops close taps from being reported.
     */
    public void setCloseClickListener(OnViewCloseClickListener listener) {
        mCloseClickListener = listener;
    }

    public interface OnViewCloseClickListener {
        void onViewClose();
    }
}
