/*
 * Base activity for a full-screen landing page. It inflates a shared layout and plays an optional
 * entrance animation chosen by an intent extra. It then leaves content loading to subclasses
 * through doInitData. A network check runs in a ThreadManager task. If there is no connection and
 * isNotOfflineAd returns true, a connect-network prompt is shown instead, and a connectivity
 * listener, registered in onCreate and removed in onDestroy, can load the content later. The door
 * animation also drives back navigation, closing the door before finish. Failures in the lifecycle
 * methods are caught and passed to GaeaExceptionCatcher.
 */
package com.jallevio.land;

import aft.action.ActionHandler;
import aft.event.ChangeListenerManager;
import aft.event.ChangedListener;
import aft.network.NetworkStatus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Property;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jallevio.ads.DelayRunnableWork;
import com.jallevio.ads.ThreadManager;
import com.jallevio.land.widget.AnimatedDoorLayout;
import com.valnetec.drive.R;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLandingPageActivity extends FragmentActivity {
    /**
     * Adapter that lets ObjectAnimator drive the door layout's progress through setProgress and
     * getProgress; it is built in the static block at the end of the class.
     */
    private static final Property<AnimatedDoorLayout, Float> ANIMATED_DOOR_LAYOUT_FLOAT_PROPERTY;

    /**
     * Intent extra read in onCreate to set mAnimationType; when it is missing the value is 1,
     * which matches neither animated branch in doActivityAnimation.
     */
    public static final String EXTRA_ANIMATION = "animation_type";

    protected Button mLeftButton;
    protected TextView mTitleView;
    protected TextView mRootViewBg;
    protected LinearLayout mGpVideoContainer;
    private LinearLayout mContainer;
    private boolean mIsNetWorkAvailable;
    private TextView mConnectView;
    private AnimatedDoorLayout mRootDoorView;
    private int mAnimationType = 1; // 2:circle enter, 3:door open
    /**
     * Shared by all instances: doActivityAnimation sets it when the GP check matches, and
     * onDestroy clears it.
     */
    public static volatile boolean mIsGpLandingShowed = false;
    private FrameLayout mRootView;
    /**
     * Lets the circular reveal start only on the first global layout pass, because the listener
     * stays registered and fires again on later layouts.
     */
    private final AtomicBoolean mAnimationFinished = new AtomicBoolean(false);
    private View mConnectNetView;
    /**
     * Keeps connectivity changes from calling initData more than once.
     */
    private boolean isInitFromNet;
    /**
     * Compared with the intent's isGpLanding flag; it starts false and no method here reassigns
     * it, so the door close on back stays enabled.
     */
    private boolean mIsGpAnimate = false;

    public boolean isAutoOpenGpPage = false;

    /**
     * Reacts only to the connectivity_change key; any other key is ignored.
     */
    private final ChangedListener mChangedListener = new ChangedListener() {
        @Override
        public void onListenerChange(String key, Object value) {
            if (TextUtils.equals(key, "connectivity_change")) {
                ThreadManager.getInstance().run(new DelayRunnableWork.UICallBackDelayRunnableWork() {
                    @Override
                    public void callBackOnUIThread() {
                        // mConnectView is set only after onCreate has shown the offline prompt, so
                        // a connection change on a page that loaded normally does nothing here.
                        if (mIsNetWorkAvailable && mConnectView != null && !isInitFromNet) {
                            initData();
                            isInitFromNet = true;
                        }
                    }

                    @Override
                    public void execute() {
                        // Stores the availability that callBackOnUIThread above reads.
                        mIsNetWorkAvailable = NetworkStatus.isNetworkAvailable(BaseLandingPageActivity.this);
                    }
                });
            }
        }
    };

    public LinearLayout getContainerView() {
        return mContainer;
    }

    /**
     * Subclass hook that loads the page content; initData calls it right after hiding the connect
     * prompt.
     */
    public abstract void doInitData();

    public FrameLayout getRootView() {
        return mRootView;
    }

    private void doActivityAnimation() {
        Intent intent = getIntent();

        boolean isGp = intent.getBooleanExtra("isGpLanding", false);
        // When the isGpLanding extra equals mIsGpAnimate, for example false and false, the page is
        // marked as shown and no entrance animation runs.
        if( mIsGpAnimate == isGp ) {
            mIsGpLandingShowed = true;
            return;
        }

        // The circular reveal needs API 21 and both reveal coordinates; otherwise type 2 also
        // fails the type 3 test, and nothing plays.
        if (mAnimationType == 2 && Build.VERSION.SDK_INT >= 21 && intent.hasExtra("revealX") && intent.hasExtra("revealY")) {
            final int revealX = intent.getIntExtra("revealX", 0);
            final int revealY = intent.getIntExtra("revealY", 0);

            final ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // The view stays hidden until the first layout supplies the real width and height
                // that the radius depends on.
                mRootView.setVisibility(View.INVISIBLE);
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mAnimationFinished.compareAndSet(false, true)) {
                            // reveal radius slightly larger than the longer side of the root view
                            float radius = (float) (Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.1);

                            // Example: a 1080 by 1920 root gives a radius of 1920 times 1.1, which
                            // is 2112, so the circle grows from 0 to 2112 around (revealX,
                            // revealY) over one second.
                            Animator animator = ViewAnimationUtils.createCircularReveal(mRootView, revealX, revealY, 0f, radius);
                            animator.setDuration(1000);
                            animator.setInterpolator(new AccelerateInterpolator());
                            mRootView.setVisibility(View.VISIBLE);
                            animator.start();
                        }
                    }
                });
            }

            return;
        }

        if (mAnimationType == 3) {
            // The door starts closed at 0 and opens to 1 over 600 ms; door type 2 is passed to the
            // layout as given.
            mRootDoorView.setProgress(0f);
            mRootDoorView.setDoorType(2);

            ObjectAnimator animator = ObjectAnimator.ofFloat(mRootDoorView, ANIMATED_DOOR_LAYOUT_FLOAT_PROPERTY, 1f);
            animator.setDuration(600);
            animator.start();
            return;
        }
    }

    private void initBaseView() {
        mContainer = findViewById(R.id.container);
        mGpVideoContainer = findViewById(R.id.gp_video_container);
        mTitleView = findViewById(R.id.title_text);
        mLeftButton = findViewById(R.id.return_view);
        mRootViewBg = findViewById(R.id.root_view_background);
        mRootView = findViewById(R.id.root_view);
        mRootDoorView = findViewById(R.id.root_door_view);
        mConnectNetView = findViewById(R.id.layout_connect_network);

        // The door starts at 1, the value the opening animation ends on and the closing animation
        // starts from.
        mRootDoorView.setProgress(1f);
    }

    private void initData() {
        // Hides the connect prompt whether or not it was shown.
        mConnectNetView.setVisibility(View.GONE);

        doInitData();
    }

    private void initListener() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLandingPageActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Door pages animate progress back to 0 and call finish only when that animation ends;
        // every other page uses the default back behaviour.
        if (mAnimationType == 3 && ! mIsGpAnimate ) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mRootDoorView, ANIMATED_DOOR_LAYOUT_FLOAT_PROPERTY, 0f);
            animator.setDuration(600);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    finish();
                }
            });
            animator.start();
            return;
        }

        super.onBackPressed();
    }

    private void registNetBroadcastReceiver() {
        ChangeListenerManager.getInstance().addListener("connectivity_change", mChangedListener);
    }

    private void setFullscreen() {
        // Applied again from onWindowFocusChanged each time focus changes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // From API 28 the window may also extend into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    private void unregistNetBroadcastReceiver() {
        ChangeListenerManager.getInstance().removeListener("connectivity_change", mChangedListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.aft_base_landingpage_activity);

            // If an extra is missing, the page does not auto open and uses animation type 1.
            if( getIntent() != null ) {
                isAutoOpenGpPage = getIntent().getBooleanExtra("isAutoOpenGpPage", false);
                mAnimationType = getIntent().getIntExtra(EXTRA_ANIMATION, 1);
            }

            // The views must be bound first, because doActivityAnimation uses mRootView and
            // mRootDoorView.
            initBaseView();
            doActivityAnimation();
            // Registered before the network check, so a connection change while the offline prompt
            // is showing reaches mChangedListener.
            registNetBroadcastReceiver();
            initListener();

            ThreadManager.getInstance().run(new DelayRunnableWork.UICallBackDelayRunnableWork() {
                @Override
                public void callBackOnUIThread() {
                    // Content loads when the device is online or when isNotOfflineAd returns
                    // false; otherwise the connect prompt is shown.
                    if (mIsNetWorkAvailable || !isNotOfflineAd()) {
                        initData();
                    } else {
                        mConnectNetView.setVisibility(View.VISIBLE);
                        mConnectView = findViewById(R.id.tv_connect_network);
                        mConnectView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap opens the network settings while the label matches the
                                // connect_network_text string; with any other label it calls
                                // initData directly.
                                if (getResources().getString(R.string.connect_network_text).equals(mConnectView.getText())) {
                                    NetworkStatus.openNetworkSettings(BaseLandingPageActivity.this);
                                } else {
                                    initData();
                                }
                            }
                        });
                    }
                }

                @Override
                public void execute() {
                    mIsNetWorkAvailable = NetworkStatus.isNetworkAvailable(BaseLandingPageActivity.this);
                }
            });
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Resets the shared flag so the next landing page starts unmarked.
            mIsGpLandingShowed = false;
            unregistNetBroadcastReceiver();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            setFullscreen();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public abstract boolean isNotOfflineAd();

    static {
        ANIMATED_DOOR_LAYOUT_FLOAT_PROPERTY = new Property<AnimatedDoorLayout, Float>(Float.class, "ANIMATED_DOOR_LAYOUT_FLOAT_PROPERTY") {
            @Override
            public void set(AnimatedDoorLayout object, Float value) {
                object.setProgress(value);
            }

            @Override
            public Float get(AnimatedDoorLayout object) {
                return object.getProgress();
            }
        };
    }

}
