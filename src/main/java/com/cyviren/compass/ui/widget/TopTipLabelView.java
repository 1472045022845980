/*
 * A tip banner that inflates view_top_tip_label into itself, sets its label text and routes clicks
 * on the close area to an optional listener. Each of the three constructors calls init, so
 * inflation and wiring happen however the view is created.
 */
package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.drive.R;

public class TopTipLabelView extends RelativeLayout implements View.OnClickListener {
    private TextView mLabelTV;
    private OnViewCloseClickListener mCloseClickListener;
    private LinearLayout mCloseLayout;
    public interface OnViewCloseClickListener{
        void onClose();
    }
    public TopTipLabelView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutFactory = LayoutInflater.from(context);
        layoutFactory.inflate(R.layout.view_top_tip_label, this, true);

        mLabelTV = (TextView)findViewById(R.id.tv_label);
        // The label text comes from a numeric resource id passed directly.
        mLabelTV.setText(2132280161);
        mCloseLayout = (LinearLayout) findViewById(R.id.ll_iv_close);
        mCloseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setCloseClickListener supplies a listener, and only the close
        // container's id triggers onClose.
        if(v.getId() == R.id.ll_iv_close && mCloseClickListener != null){
            mCloseClickListener.onClose();
        }
    }

    public TopTipLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TopTipLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }
    public void setCloseClickListener(OnViewCloseClickListener listener){
        // Passing null stops close clicks from being reported.
        mCloseClickListener = listener;
    }

}
