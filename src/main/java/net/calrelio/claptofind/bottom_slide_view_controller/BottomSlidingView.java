/*
 * Controls a bottom panel that slides up into view and back down through a swipe, a tap or direct
 * calls. Each slide runs a TranslateAnimation on the panel's RelativeLayout and, when it ends,
 * sets the bottom margin to hold the final position. The state moves between SLIDEDOWN, SLIDING
 * and SLIDEUP. A second panel can be paired: sliding this one up hides it, and sliding down shows
 * it again. While the panel is up, an overlay view added to the content root slides it down when
 * tapped. Listeners are told each final state, plus a one-time end of a slide down.
 */
package net.calrelio.claptofind.bottom_slide_view_controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.logger.log.AppLogger;

import java.util.List;

import net.calrelio.claptofind.MainActivity;
import net.calrelio.claptofind.R;

public class BottomSlidingView implements OnClickListener, OnTouchListener {
    private static final String TAG = BottomSlidingView.class.getSimpleName();
    public static final int SLIDING = 0;
    public static final int SLIDEUP = 1;
    public static final int SLIDEDOWN = 2;

    /**
     * Raw screen Y of the last ACTION_DOWN on the click view, compared with the ACTION_UP Y to
     * find the swipe direction.
     */
    int starty;
    /**
     * Zero means not yet measured. Screen height comes from the display metrics. The panel's top Y
     * and height are taken on the first slide, after layout. Displacement is screen height minus
     * that top Y.
     */
    private int viewBottomDisplacement = 0, viewStartYLocation = 0,
            heightofScreen = 0, heightOfView = 0;

    private RelativeLayout.LayoutParams layoutParams;

    private int slideState = SLIDEDOWN;

    private MainActivity parentActivity;

    private RelativeLayout relativeLayoutBottomView;

    private View onclickview;

    BottomSlidingView lastSlideUpView;

    private TextView textView;

    private ViewGroup parentViewGroup;

    private BottomSlidingView alternateView;

    /**
     * Exists only while the panel is up; created when a slide up ends, and dropped when a slide
     * down ends.
     */
    private View dummyView;

    private View contentView;

    /**
     * The panel hideAll found slid up, so showAll brings back only that one.
     */
    private BottomSlidingView hiddenView;

    /**
     * One-time callback from slideDown(listener), cleared after it fires.
     */
    private AnimationEndListener animationEndListener;

    private boolean isContentViewHiddenAtDown = false;

    private BottomSlidingViewListener listener = null;

    private List<BottomSlidingView> alternateViews;

    /**
     * Throws if either argument is null. The activity is cast to MainActivity, so it must be one.
     * Screen height is read once here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public BottomSlidingView(RelativeLayout relativeLayout, Activity activity) {
        if (relativeLayout == null || activity == null) {
            throw new RuntimeException(TAG + ": Parameter to the Constructor should not be null ");
        }
        this.relativeLayoutBottomView = relativeLayout;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.parentActivity = (MainActivity) activity;
        // The activity's content root, where the overlay view is added and removed.
        this.parentViewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        this.relativeLayoutBottomView.setOnTouchListener(this);
        this.heightofScreen = metrics.heightPixels;
        this.slideState = SLIDEDOWN;
    }

    public void setAnotherViewHandling(BottomSlidingView view) {
        if (view == null) {
            throw new RuntimeException(TAG + ": view is null in setAlternateView()");
        }
        alternateView = view;
    }

    /**
     * Throws if the id is not inside the panel. onTouch slides only for the click view and returns
     * true for other views, which consumes their events.
     */
    public void setonDragListenerToView(int viewId) {
        View view = relativeLayoutBottomView.findViewById(viewId);
        if (view == null) {
            throw new RuntimeException(TAG + ": View is not set in the setonDragListener ");
        }
        view.setOnTouchListener(this);
    }

    /**
     * The view is cast to TextView, so it must be one. Both slide methods recolor it, so call this
     * before any slide.
     */
    public void setClickOnViewForPanelAction(int viewId) {
        onclickview = relativeLayoutBottomView.findViewById(viewId);
        textView = (TextView) onclickview;
        if (onclickview != null) {
            onclickview.setOnTouchListener(this);
        }
    }

    /**
     * true re-attaches only the click view's touch listener; false detaches both the panel's and
     * the click view's. Needs setClickOnViewForPanelAction first.
     */
    public void setOnSwipe(boolean slideup) {
        if (slideup) {
            onclickview.setOnTouchListener(this);
        } else {
            relativeLayoutBottomView.setOnTouchListener(null);
            onclickview.setOnTouchListener(null);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean returnVal = true;

        if (view == onclickview) {
            final int action = MotionEventCompat.getActionMasked(event);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-based, so they do not shift as the panel itself
                    // moves.
                    starty = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    int delY = (int) event.getRawY();
                    // A smaller Y on release means the finger moved up. For example, down at 900
                    // and up at 700 is a swipe up, which slides the panel up only if it is down.
                    if (starty > delY) {
                        if (getSlideState() == SLIDEDOWN) {
                            slideUp();
                        }
                    } else if (starty < delY) {
                        if (getSlideState() == SLIDEUP) {
                            slideDown();
                        }
                    } else {
                        // No vertical movement: treat as a tap and toggle the panel
                        if (getSlideState() == SLIDEDOWN) {
                            slideUp();
                        }
                        // State changes only when the animation starts on a later frame. So right
                        // after slideUp above, this is still not SLIDEUP, and only one branch acts
                        // per tap.
                        if (getSlideState() == SLIDEUP) {
                            slideDown();
                        }
                        // A tap returns false so the event can still reach other handlers such as
                        // click listeners.
                        returnVal = false;
                    }
                    break;
            }
        }
        return returnVal;
    }

    @Override
    public void onClick(View v) {
        // SLIDING counts as not up, so a click during either animation starts a slide up.
        if (slideState != SLIDEUP) {
            slideUp();
        } else {
            slideDown();
        }
    }

    /**
     * Top Y and height are kept once nonzero, so later calls only recompute the displacement.
     * Example: screen 1920, panel top at 1700, displacement 220.
     */
    private void setViewMeasurement() {

        int[] location = new int[2];

        relativeLayoutBottomView.getLocationOnScreen(location);

        if (viewStartYLocation == 0) {
            viewStartYLocation = location[1];
        }

        if (heightOfView == 0) {
            heightOfView = relativeLayoutBottomView.getHeight();
        }
        viewBottomDisplacement = heightofScreen - viewStartYLocation;

    }

    private void setViewMeasurementIfNotSet() {
        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }
    }

    public int getSlideState() {
        return slideState;
    }

    public void slideUp() {
        // A call while SLIDING still proceeds; clearAnimation then replaces the running animation.
        if (slideState != SLIDEUP) {
            if (alternateView != null) {
                alternateView.setViewMeasurementIfNotSet();
                alternateView.hideView();

            }

            if (viewStartYLocation == 0) {
                this.setViewMeasurement();
            }
            // Height is 0 before layout. Then nothing animates and the state stays as it was, with
            // only an error logged.
            if (heightOfView == 0) {
                AppLogger.e(TAG, "Unable to get the size of the view ");

            } else {
                // Distance from the panel's bottom to the screen bottom. Example: top 1700, height
                // 400, screen 1920 gives 1700+400-1920 = 180, so the panel moves up 180 px.
                int dely = viewStartYLocation + heightOfView - heightofScreen;

                final TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
                        dely * -1);


                translate.setDuration(250);
                translate.reset();
                translate.setFillEnabled(true);
                this.relativeLayoutBottomView.clearAnimation();
                this.relativeLayoutBottomView.startAnimation(translate);
                // Set after startAnimation but still in time, since the start callback fires when
                // the animation is first drawn.
                translate.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        slideState = SLIDING;
                        textView.setTextColor(parentActivity.getResources().getColor(
                                R.color.light_green));
                        if (BottomSlidingView.this.contentView != null) {
                            BottomSlidingView.this.contentView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        AppLogger.d(TAG, "Animation Repeat");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The translation is not kept once the animation ends, so a bottom margin
                        // of 0 holds the panel at the up position in the layout.
                        layoutParams = (LayoutParams) relativeLayoutBottomView.getLayoutParams();
                        layoutParams.bottomMargin = 0;
                        relativeLayoutBottomView.setLayoutParams(layoutParams);

                        slideState = SLIDEUP;

                        // Overlay above the panel; tapping it slides the panel back down
                        dummyView = new View(parentActivity);
                        // Height is the screen height minus the panel height, so the overlay
                        // matches the space outside the panel.
                        dummyView.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, heightofScreen
                                - relativeLayoutBottomView.getHeight()));
                        dummyView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                slideDown();
                            }
                        });
                        parentViewGroup.addView(dummyView);

                        if (listener != null) {
                            listener.bottomSlideViewChangeState(BottomSlidingView.this, SLIDEUP);

                        }
                    }
                });
            }
        }
    }

    /**
     * @param listener
     *            notified once when the slide down animation ends, or at once when the panel is
     *            already down
     */
    public void slideDown(AnimationEndListener listener) {
        // Drops any earlier one-time listener so it cannot fire for this call.
        if (animationEndListener != null) {
            animationEndListener = null;
        }
        // A panel already down would not animate, so the listener is called at once and not
        // stored.
        if (slideState == SLIDEDOWN) {
            // No animation runs, so the listener is not kept for a later, unrelated slide down.
            if (listener != null) {
                listener.animationEnd();
            }
            return;
        }
        animationEndListener = listener;
        slideDown();
    }

    public void slideDown() {
        // Runs while SLIDEUP or SLIDING.
        if (slideState != SLIDEDOWN) {

            if (alternateView != null) {
                alternateView.setViewMeasurementIfNotSet();
                alternateView.showView();
            }

            if (dummyView != null) {
                // The overlay stops reacting at once, though it is removed only when the animation
                // ends.
                dummyView.setOnClickListener(null);
            }

            // Moves down by heightOfView - viewBottomDisplacement. With height 400 and
            // displacement 220, that is 180, the same distance slideUp raised the panel.
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, (heightOfView - viewBottomDisplacement));

            translate.setDuration(250);
            translate.reset();
            translate.setFillEnabled(true);

            this.relativeLayoutBottomView.clearAnimation();
            this.relativeLayoutBottomView.startAnimation(translate);
            translate.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    slideState = SLIDING;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    AppLogger.d(TAG, "Animation Repeat");

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutParams = (LayoutParams) relativeLayoutBottomView.getLayoutParams();
                    // Negative margin pushes the panel below the screen edge. In the example, -180
                    // leaves 220 px showing, as before the slide up.
                    layoutParams.bottomMargin = (heightOfView - viewBottomDisplacement) * -1;
                    relativeLayoutBottomView.setLayoutParams(layoutParams);

                    slideState = SLIDEDOWN;

                    if (contentView != null) {
                        BottomSlidingView.this.contentView.setVisibility(View.INVISIBLE);
                    }

                    // Fires once, then is cleared so a later slide down does not repeat it.
                    if (animationEndListener != null) {
                        animationEndListener.animationEnd();
                        animationEndListener = null;
                    }

                    if (dummyView != null) {
                        // Index is read now. The removal is posted to the parent's queue, so it
                        // runs after this callback returns, while the field is cleared at once.
                        final int index = parentViewGroup.indexOfChild(dummyView);
                        BottomSlidingView.this.parentViewGroup.post(new Runnable() {

                            @Override
                            public void run() {
                                BottomSlidingView.this.parentViewGroup.removeViewAt(index);
                            }
                        });

                        dummyView = null;
                    }

                    textView.setTextColor(parentActivity.getResources().getColor(R.color.black));

                    if (listener != null) {

                        listener.bottomSlideViewChangeState(BottomSlidingView.this, SLIDEDOWN);
                    }
                }
            });
        }
    }

    private void hideView() {
        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }
        // Moves down by displacement plus top Y. That sum equals the screen height, so the panel
        // leaves the screen before being made invisible.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                (viewBottomDisplacement + viewStartYLocation));
        anim.reset();
        anim.setDuration(200);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                relativeLayoutBottomView.setVisibility(View.INVISIBLE);

            }
        });
        relativeLayoutBottomView.clearAnimation();
        relativeLayoutBottomView.startAnimation(anim);
    }

    /**
     * Pairs with hideView: makes the panel visible, then animates it up from below into place.
     */
    private void showView() {
        if (viewStartYLocation == 0) {
            setViewMeasurement();
        }
        relativeLayoutBottomView.setVisibility(View.VISIBLE);
        int i = viewBottomDisplacement;
        // Usually starts one screen height below. When displacement equals top Y, it starts only
        // that far below. For example, a screen of 1920 with the top at 960 starts 960 px below.
        if (viewBottomDisplacement != viewStartYLocation) {
            i = viewBottomDisplacement + viewStartYLocation;
        }

        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, i, Animation.ABSOLUTE, 0.0f);
        anim.reset();
        anim.setDuration(200);
        relativeLayoutBottomView.clearAnimation();
        relativeLayoutBottomView.startAnimation(anim);
    }

    /**
     * Hides this view and the alternate view, remembering which one was slid up.
     */
    public void hideAll() {
        // A panel that is up is remembered and hidden alone. If neither is up, both are hidden.
        if (getSlideState() == SLIDEUP) {
            hiddenView = this;
            hideView();
        } else if (alternateView != null && alternateView.getSlideState() == SLIDEUP) {
            hiddenView = alternateView;
            alternateView.hideView();
        } else {
            hideView();
            if (alternateView != null) {
                alternateView.hideView();
            }
        }
    }

    /**
     * Shows the remembered hidden view, or both views if none was remembered.
     */
    public void showAll() {
        // Cleared after use, so the next showAll with nothing remembered shows both panels.
        if (hiddenView != null) {
            hiddenView.showView();
            hiddenView = null;
        } else {
            showView();
            if (alternateView != null) {
                alternateView.showView();
            }

        }
    }

    /**
     * @param slideState
     *            pass true if yes needs to be hidden if not then false
     * @param view
     *            contentView for the particular slidup view
     */
    public void setContentViewHiddenAtDown(boolean slideState, View view) {
        // The given view is made visible when a slide up starts and invisible when a slide down
        // ends. false clears it, so slides no longer change any content view.
        if (slideState) {
            this.contentView = view;
        } else {
            this.contentView = null;
        }
        isContentViewHiddenAtDown = slideState;
    }

    /**
     * @return True if view is hidden else false
     */
    public boolean isContentViewHidden() {
        return isContentViewHiddenAtDown;
    }

    /**
     * Changes only visibility: no animation, state or margin change.
     */
    public void setHidden() {
        relativeLayoutBottomView.setVisibility(View.INVISIBLE);
    }

    /**
     * @return true if the visibility is INVISIBLE, else false
     */
    public boolean isHidden() {
        return relativeLayoutBottomView.getVisibility() == View.INVISIBLE;
    }

    public BottomSlidingView getAnotherSlidingView() {
        return alternateView;
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setListener(BottomSlidingViewListener listener) {
        this.listener = listener;
    }

    /**
     * One-time callback for the end of a slide down.
     */
    public interface AnimationEndListener {
        public void animationEnd();
    }
}
