/*
 * Builds the recycle-bin title bar by inflating the selection stub, looking up its buttons and
 * title views, and routing clicks to the shared click listener or to the two selection listeners.
 * initViews must run before setSelectMode or setRightButtonText can have any effect, since both
 * work on the views it binds.
 */
package com.jaldevel.drive.files.ui.widget.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2;

/**
 * 回收站页面 titleBar
 * 选择模式下，titleBar 上的选择框通过xml的viewstub加进来。
 */
public class RecycleBinTitleBar extends TitleBar2 {

    private Button rightButton;
    private ViewGroup selectContainer;
    private IRecycleBinSelectTypeListener selectTypeListener;
    private Button selectTypeButton;
    /**
     * Stored by setSelectPageListener and called directly by the select-page button's click
     * handler, so it must be set before that button can be tapped.
     */
    private IRecycleBinSelectPageListener selectPageListener;
    private Button selectPageButton;

    public RecycleBinTitleBar(Activity activity) {
        super(activity);
    }

    /**
     * The stub is inflated before any lookup so that the views it adds can be found below; a
     * ViewStub removes itself once inflated, so this method is meant to run only once.
     */
    @Override
    protected void initViews() {
        ((ViewStub)findViewById(R.id.select_stub)).inflate();//选择框
        mTitleLayout = (ViewGroup) findViewById(R.id.title_controls);
        selectContainer = (ViewGroup) findViewById(R.id.search_host_anchor);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right-button and back-button clicks are dropped while no click listener has been
                // set.
                if (mClickListener != null) {
                    mClickListener.onRightButtonClicked(v);
                }
            }
        });

        selectPageButton = (Button) findViewById(R.id.btn_select_page);
        selectPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPageListener.selectPage();
            }
        });
        selectTypeButton = (Button) findViewById(R.id.select_type_btn);
        selectTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null unless assigned elsewhere, in which case type-selection clicks do
                // nothing.
                if (selectTypeListener != null) {
                    selectTypeListener.onSelectTypeClicked();
                }
            }
        });
        mTitleText = (TextView) findViewById(R.id.title_tv);
        mBackButton = (ImageView) findViewById(R.id.left_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onBackButtonClicked();
                }
            }
        });
    }

    @Override
    public void setRightButtonText(int textId) {
        // Making the button visible here means setting its text also shows it, even if select mode
        // had hidden it.
        if (rightButton != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(textId);
        }
    }

    /**
     * Toggles only the right button and the type-selection button; the select-page button and the
     * selection container keep their current visibility.
     */
    public void setSelectMode(boolean isSelect) {
        //选择模式下，隐藏 rightBtn，显示类型选择按钮
        rightButton.setVisibility(isSelect ? View.GONE : View.VISIBLE);
        selectTypeButton.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }

    public void setSelectPageListener(IRecycleBinSelectPageListener selectPageListener) {
        this.selectPageListener = selectPageListener;
    }

    public interface IRecycleBinSelectTypeListener {
        void onSelectTypeClicked();
    }

    public interface IRecycleBinSelectPageListener {
        void selectPage();
    }
}
