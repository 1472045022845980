/*
 * Builds the bar shown in edit mode: it inflates its layout into the parent it is given, binds a
 * left button, a right button and a title, and starts hidden. Taps on the two buttons go to an
 * ITitleBarSelectedModeListener, looked up at tap time so it can be set after construction.
 * AbstractTitleBar owns one instance, calls show and hide as edit mode changes, and passes
 * colours, title and right-button text through the setters.
 */
package com.cyviren.compass.ui.widget.titlebar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseApplication;

public class EditModeLayout {
    /**
     * Held directly rather than weakly; only the two colour setters use it to resolve resources.
     */
    private final Activity activity;
    private View container;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private ITitleBarSelectedModeListener selectedModeListener;

    public EditModeLayout(Activity activityRef, ViewGroup rootViewGroup) {
        this.activity = activityRef;
        LayoutInflater inflater = (LayoutInflater) activityRef.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // With a non-null parent the layout is attached and the parent itself is returned, so
        // bindViews searches the whole parent for the ids.
        View editModeRoot = inflater.inflate(R.layout.title_bar_edit_mode_layout, rootViewGroup);
        bindViews(editModeRoot);
    }

    private void bindViews(View rootContainer) {
        container = rootContainer.findViewById(R.id.edit_mode_layout);
        // Stays gone until show is called.
        container.setVisibility(View.GONE);
        leftButton = rootContainer.findViewById(R.id.edit_left_button);
        rightButton = rootContainer.findViewById(R.id.edit_right_button);
        // The same text resource that setSelectedCount picks when not every item is selected.
        rightButton.setText(2132282228);
        titleView = rootContainer.findViewById(R.id.edit_title);
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left button means cancel and the right button select all; both taps do
                    // nothing until a listener is set.
                    if (selectedModeListener != null) {
                        selectedModeListener.onCancelClick();
                    }
                }
            });
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedModeListener != null) {
                        selectedModeListener.onSelectAllClick();
                    }
                }
            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //空操作，防止点击穿透
                }
            });
        }
    }

    public void setBackgroundColor(int colorResId) {
        try {
            // Takes a colour resource id, not a colour value; a lookup that fails is printed and
            // the background is left as it was.
            container.setBackgroundColor(activity.getResources().getColor(colorResId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleTextColor(int colorID) {
        // Also takes a resource id; unlike the background setter, a failing lookup throws to the
        // caller.
        titleView.setTextColor(activity.getResources().getColor(colorID));
    }

    public void setRightButtonText(int resid) {
        rightButton.setText(resid);
    }

    public void setRightButtonVisible(boolean visible) {
        // Invisible rather than gone, so the button keeps its space and the title does not move.
        rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSelectedModeListener(ITitleBarSelectedModeListener listener) {
        this.selectedModeListener = listener;
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void show(final EditModeLayoutVisibleListener visibleListener) {
        // Made visible first so the push-in animation has something to draw; the callback reports
        // true only when the animation ends, and a null callback is allowed.
        container.setVisibility(View.VISIBLE);
        // Animations are loaded from the application context, not from the activity.
        Animation show = AnimationUtils.loadAnimation(BaseApplication.getInstance2(), R.anim.titlebar_push_top_in);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //ignore
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visibleListener != null) {
                    visibleListener.onVisibilityChanged(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //ignore
            }
        });
        container.startAnimation(show);
    }

    public void hide() {
        // The container is left gone and the push-out animation plays on it; no listener is told.
        container.setVisibility(View.GONE);
        Animation hiddenAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance2(),
                R.anim.titlebar_push_top_out);
        hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //ignore
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //ignore
            }
        });
        container.startAnimation(hiddenAnimation);
    }

    public interface EditModeLayoutVisibleListener {
        void onVisibilityChanged(boolean isVisibility);
    }
}
