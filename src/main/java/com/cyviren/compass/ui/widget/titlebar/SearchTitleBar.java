/*
 * A GeneralTitleBar for search pages. initViews inflates a search stub and binds the root, a
 * search box, the back image and a right search view, and sends both taps to the inherited click
 * listener. findViews is not called, so the other inherited views stay null and their
 * null-checking setters do nothing. applyDarkStyle recolours the bar and the edit bar for a dark
 * theme.
 */
package com.cyviren.compass.ui.widget.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnetec.drive.R;
import com.cyviren.compass.ui.widget.SearchBox;

public class SearchTitleBar extends GeneralTitleBar {
    private SearchBox searchBox;
    private View rightSearchView;

    /**
     * Only the activity is given, so lookups go through the activity.
     */
    public SearchTitleBar(Activity activity) {
        super(activity);
    }

    public SearchBox getSearchBox() {
        return searchBox;
    }

    public void applyDarkStyle() {
        // Must run while the activity is alive, since its reference is read below without a check;
        // the edit bar colours are passed as resource ids.
        setBackgroundColorRes(R.color.black);
        findViewById(R.id.divider).setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_0fffffff));
        ((LinearLayout)findViewById(R.id.ll_search_container)).setBackgroundResource(R.drawable.bg_dn_search_background_round_rect_dark);

        leftButton.setColorFilter(0xFFFFFFFF);
        searchBox.setTextColor(0xFFFFFFFF);
        editModeLayout.setTitleTextColor(R.color.color_FFFFFF);
        editModeLayout.setBackgroundColor(R.color.color_09162e);
    }

    /** Whether the search box takes focus; false also ends the current input (after a search). */
    public void setSearchBoxFocusable(boolean focusable) {
        if (searchBox == null) {
            return;
        }
        searchBox.setFocusable(focusable);
        searchBox.setFocusableInTouchMode(focusable);
        if (!focusable) {
            searchBox.clearFocus();
        }
    }

    /**
     * The Boolean is unboxed, so null must not be passed.
     */
    public void setRightSearchClickable(Boolean b){
        rightSearchView.setClickable(b);
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return titleBarRoot;
    }

    @Override
    protected void initViews() {
        ViewStub stub = (ViewStub) findViewById(R.id.viewstub_search_title);
        // The stub must exist in the activity's layout, since the lookup result is used without a
        // check.
        stub.inflate();

        titleBarRoot = (ViewGroup) findViewById(R.id.search_title_bar);
        searchBox = (SearchBox) findViewById(R.id.search_text);

        leftButton = (ImageView) findViewById(R.id.left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBackButtonClicked();
                }
            }
        });

        rightSearchView = findViewById(R.id.tv_right_search);
        rightSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRightButtonClicked(v);
                }
            }
        });
    }

    @Override
    public void setExtraVisible(boolean visible) {

    }
}
