package com.cyviren.compass.files.ui.widget.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar;

/**
 * Title bar for the recycle bin screen. Its views come from a ViewStub that initViews inflates, so
 * every view field stays null until initViews has run.
 */
public class RecycleBinTitleBar extends GeneralTitleBar {
    private ViewGroup rightButtonGroup;
    private Button clearButton;
    private Button switchPageButton;

    private Button selectTypeButton;

    private IRecycleBinSelectPageListener selectPageListener;

    private IRecycleBinSelectTypeListener selectTypeListener;

    public RecycleBinTitleBar(Activity activity) {
        super(activity);
    }

    @Override
    public void setRightButtonText(int text) {
        // The guard means a call before initViews changes nothing. After init, the clear button is made
        // visible even if select mode had hidden it.
        if (clearButton != null) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setText(text);
        }

    }

    public void setSelectPageListener(
            final IRecycleBinSelectPageListener selectPageListener) {
        this.selectPageListener = selectPageListener;
    }

    /**
     * Select mode swaps the clear button for the select-type button, so after this call only one
     * of them is visible. Both fields are used without a null check, so initViews must have run first.
     */
    public void setSelectMode(boolean isSelect) {
        clearButton.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        selectTypeButton.setVisibility(isSelect ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initViews() {
        // The stub must be inflated before any findViewById below, or none of these ids exist in
        // the view hierarchy yet.
        ViewStub stub = (ViewStub) findViewById(R.id.viewstub_recycle_title);
        stub.inflate();
        // titleBarRoot, middleTitleText and leftButton are inherited fields. They are assigned here
        // from the inflated recycle bin layout.
        titleBarRoot = (ViewGroup) findViewById(R.id.title_bar_recyclebin);
        rightButtonGroup = (ViewGroup) findViewById(R.id.right_button);

        clearButton = (Button) findViewById(R.id.clear_recyclebin);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click is dropped when no title bar listener has been set.
                if (clickListener != null) {
                    clickListener.onRightButtonClicked(v);
                }
            }
        });

        switchPageButton = (Button) findViewById(R.id.switch_page);
        switchPageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPageListener.selectPage();
            }
        });

        selectTypeButton = (Button) findViewById(R.id.item_selected_type);
        selectTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectTypeListener != null) {
                    selectTypeListener.onTypeSelected();
                }
            }
        });

        middleTitleText = (TextView) findViewById(R.id.middle_title_text);
        leftButton = (ImageView) findViewById(R.id.left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBackButtonClicked();
                }
            }
        });

    }

    public interface IRecycleBinSelectPageListener {
        void selectPage();
    }

    public interface IRecycleBinSelectTypeListener {
        void onTypeSelected();
    }
}
