/*
 * Drives the lock screen's vertical panel: motion events the parent state machine does not consume
 * reach executeMotionEvent, which passes MOVE and UP events to the inner GestureHook. GestureHook
 * sets a drag range on one MoveAnimation shared by the container and lock layouts, and on release
 * uses intentToHide to pick a hide or show animation, whose end callbacks report view-mode changes
 * through mStateTransitionCallback. chooseLockLayout shows the number pad, the pattern or neither
 * (slide), depending on the unlock type. Pattern or number success starts doUnlockAnim, which runs
 * the pending mNextAction or reports the unlock. GestureHook moves from TOUCH_START to
 * TOUCH_MOVE_LOCK_PATTERN on the first move and to TOUCH_WAIT through resetStateMachine.
 */
package com.alibaba.adi.collie.ui.main.statemachine;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.ui.MoveAnimation;
import com.alibaba.adi.collie.ui.lock.view.LockNumViewLinearLayout;
import com.alibaba.adi.collie.ui.lock.view.LockPatternUtils;
import com.alibaba.adi.collie.ui.lock.view.LockPatternViewLinearLayout;
import com.alibaba.adi.collie.ui.main.action.IAction;
import com.alibaba.adi.collie.ui.main.viewmode.AbsViewMode;
import com.alibaba.adi.collie.ui.view.MyRelativeLayout;

import unnamed.LogUtil;

public class StateMachineNormalAndLock extends AbsStateMachine {
    public static final String TAG = "StateMachine_NormalAndLock";

    /* state of the state machine */
    private static final int TOUCH_WAIT = 0; // waiting for touch down
    private static final int TOUCH_START = 1; // catch touch down
    /**
     * State after the first ACTION_MOVE; in this state and on that first move, moves are forwarded
     * to mMoveAnimation, while in TOUCH_WAIT they are consumed but ignored.
     */
    private static final int TOUCH_MOVE_LOCK_PATTERN = 21; // handle gesture of
                                                           // panel moving
                                                           // animation

    /* state machine, it will be initialized in constructor */
    private GestureHook mGesture = null;

    /* layout for menu, it will be initialized in constructor */
    private final View mContainerLayout, mContentContainerLayout;
    private final LockPatternViewLinearLayout mLockPatternLayout;
    private final LockNumViewLinearLayout mLockNumLayout;
    private final MyRelativeLayout mLockLayout;

    /* menu layout geometry specification */
    private final int sLockLayoutHeight;
    /**
     * Float copy of the lock height, so thresholds such as height / 10 in intentToHide keep their
     * fraction instead of using integer division.
     */
    private final float mLockLayoutHeightFloat;

    /* animation move motion */
    private final MoveAnimation mMoveAnimation;

    /* only remember for once */
    private static int screenWidth;
    /**
     * Static, so every new instance overwrites these from CoreApplication.screenSize and all
     * instances share the latest values.
     */
    private static int screenHeight;

    /* ratio for animation interpolator */
    private static final float INTERPOLATOR_PARAMETER_PERCENT_20 = 0.2f;
    private static final float INTERPOLATOR_PARAMETER_PERCENT_10 = 0.1f;

    StateMachineNormalAndLock(StateMachineContext context,
            IStateTransitionCallback stateTransitionCallback) {
        super(context, stateTransitionCallback);

        // To remember screen width & height
        screenWidth = CoreApplication.screenSize[0];
        // Screen size is read before the parameter checks below; the rest of the constructor lays
        // views out against it.
        screenHeight = CoreApplication.screenSize[1];

        // check input parameters
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (context.rootView == null) {
            throw new IllegalArgumentException("rootView is null");
        }
        if (context.touchDownPos == null) {
            throw new IllegalArgumentException("touchDownPos is null");
        }
        // A zero height is only warned about; outside slide mode the drag range then collapses to
        // {0, 0}, and the intentToHide thresholds all become 0.
        if (context.lockLayoutHeight == 0) {
            LogUtil.warn(TAG, "jdoe: lockLayoutHeight == 0");
        }

        // get menu layout
        mContainerLayout = context.rootView.findViewById(R.id.ContainerLayout);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContainerLayout
                .getLayoutParams();
        // The container is forced to the full screen height; the cast requires its parent to be a
        // RelativeLayout.
        params.height = screenHeight;
        mContentContainerLayout = context.rootView
                .findViewById(R.id.ContentContainerLayout);
        mLockPatternLayout = (LockPatternViewLinearLayout) context.rootView
                .findViewById(R.id.LockPatternLayout);
        mLockNumLayout = (LockNumViewLinearLayout) context.rootView
                .findViewById(R.id.LockNumLayout);
        mLockLayout = (MyRelativeLayout) context.rootView
                .findViewById(R.id.LockLayout);

        // save geometry information from context
        sLockLayoutHeight = context.lockLayoutHeight;
        mLockLayoutHeightFloat = sLockLayoutHeight;
        LogUtil.info(TAG, "sLockLayoutHeight=" + sLockLayoutHeight);

        // build state machine to process touch motion event
        mGesture = new GestureHook(context.touchDownPos);

        // if the lock layout sits at the top or at the bottom edge of the
        // screen, lay it out just below the screen
        final int top = mLockLayout.getTop();
        // Example: screenHeight 1920 and lock height 600 place the lock layout at 1920..2520,
        // fully below the visible area, ready to slide up.
        if (top == 0 || top == screenHeight) {
            mLockLayout.layout(0, screenHeight, screenWidth, screenHeight
                    + sLockLayoutHeight);
        }

        // Both layouts are moved together by one MoveAnimation, so the lock layout follows the
        // container's vertical offset; the container must be a MyRelativeLayout for this cast.
        final MyRelativeLayout[] containerList = {
                (MyRelativeLayout) mContainerLayout, mLockLayout };
        mMoveAnimation = new MoveAnimation(containerList,
                MoveAnimation.VERTICAL_MOVEMENT, new boolean[] { true, true });

        // Slide mode only: as the container moves, the root view's black background alpha tracks
        // the container's top.
        if (LockPatternUtils.getUnlockType() == LockPatternUtils.UnlockType.SLIDE) {
            mMoveAnimation.setMoveCallback(new MoveAnimation.MoveCallback() {

                @Override
                public void onMoveingCallback(int offsetY) {
                    View v = mContainerLayout.getRootView();
                    if (v != null) {
                        // alpha = top * 191 / screenHeight + 191; with screenHeight 1920, top 0
                        // gives 191, top -960 gives -95 + 191 = 96, and top -1920 gives 0, so the
                        // backdrop fades out as the panel slides up.
                        int alpha = mContainerLayout.getTop() * (255 - 64)
                                / screenHeight + 255 - 64;
                        v.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                        Log.e("msg", "alpha" + alpha);
                    }
                }

            });
        }

    }

    @Override
    public int getId() {
        return ID_PROCESSOR_NORMAL_AND_LOCK;
    }

    @Override
    public boolean handleMotionEvent(MotionEvent event) {
        // let the parent state machine handle the event first; only if it
        // does not consume it, handle it here
        return super.handleMotionEvent(event) || executeMotionEvent(event);
    }

    /**
     * ACTION_DOWN is ignored because the touch-down point was already captured from the context
     * when GestureHook was built; the result of onActionUp is dropped, so UP always returns false
     * here.
     */
    private boolean executeMotionEvent(MotionEvent event) {
        boolean result = false;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            result = mGesture.onActionMove(event);
            break;
        case MotionEvent.ACTION_UP:
            mGesture.onActionUp(event);
            break;
        default:
            break;
        }

        return result;
    }

    /* 解锁之后的动画播放 */
    private void doUnlockAnim() {
        // Lock layout slides 1200 px down with acceleration while the container (below) slides
        // 1200 px up with deceleration; both take 400 ms, and fillAfter keeps them at their end
        // positions.
        Animation animFadeOut = new TranslateAnimation(0, 0, 0, 1200);
        animFadeOut.setInterpolator(new AccelerateInterpolator());
        animFadeOut.setDuration(400);
        animFadeOut.setFillEnabled(true);
        animFadeOut.setFillAfter(true);
        mLockLayout.startAnimation(animFadeOut);
        animFadeOut = new TranslateAnimation(0, 0, 0, -1200);
        animFadeOut.setInterpolator(new DecelerateInterpolator());
        animFadeOut.setDuration(400);
        animFadeOut.setFillEnabled(true);
        animFadeOut.setFillAfter(true);
        // Only the container animation has a listener, so the completion work below runs once per
        // unlock.
        animFadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides both layouts and returns the gesture to TOUCH_WAIT; a pending action takes
                // the place of the unlock callback and is cleared so it runs only once.
                mGesture.resetStateMachine();
                mContainerLayout.setVisibility(View.INVISIBLE);
                mLockLayout.setVisibility(View.INVISIBLE);

                // run the pending action and clear it, otherwise report the
                // unlock
                if (mNextAction != null) {
                    mNextAction.run();
                    mNextAction = null;
                } else if (CoreApplication.unlockCallback != null) {
                    CoreApplication.unlockCallback.onUnlocked();
                }
            }
        });
        mContainerLayout.startAnimation(animFadeOut);
    }

    @Override
    public boolean forceShow() {
        // Shows the lock layout over its full height, whatever the current drag offset.
        mGesture.forceShowLockPattern();
        return true;
    }

    @Override
    public boolean forceShow(IAction action) {
        // Stored action is run by doUnlockAnim after a successful pattern or number entry, instead
        // of the unlock callback.
        mNextAction = action;
        return forceShow();
    }

    @Override
    public boolean forceHide() {
        // Non-smooth hide: the panel jumps down and hideCallback runs immediately.
        mGesture.forceHideLockPattern(false);
        return true;
    }

    @Override
    public boolean forceHide(boolean smooth) {
        mGesture.forceHideLockPattern(smooth);
        return true;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void finish() {
        super.finish();
    }

    // expose this method to let detailed view could use the same way to
    // perform animation while they want to show the menu
    public void forceShowSingleTapAnim() {
        mGesture.onSingleTapAnim();
    }

    /**
     * Per-gesture tracker; it holds the touch-down point and the drag state, and it drives
     * mMoveAnimation together with the hide and show callbacks.
     */
    public class GestureHook {
        private int state = TOUCH_WAIT;
        private final float startTouchX, startTouchY;

        public GestureHook(PointF touchDownPos) {
            // Starts in TOUCH_START rather than TOUCH_WAIT because the touch-down has already
            // happened when the state machine is created.
            state = TOUCH_START;
            startTouchX = touchDownPos.x;
            startTouchY = touchDownPos.y;
        }

        /**
         * Returns true for any ACTION_UP, including one ignored while an animation is playing.
         */
        public boolean onActionUp(MotionEvent event) {
            boolean result = true;
            final int action = event.getAction();

            if (MotionEvent.ACTION_UP == action) { // touch up
                // ignore the touch up while an animation is already playing
                if (!mMoveAnimation.isPlayAnimation()) {
                    // onMoveEnd is called before the offsets are read, so getOffset,
                    // getOffsetToEnd and getOffsetToStart reflect the finished drag.
                    mMoveAnimation.onMoveEnd();

                    /* should the animation play hide or show ? */
                    boolean isHide = intentToHide(mMoveAnimation.getOffset());
                    // s is the remaining distance to the chosen end position.
                    final int s;
                    if (isHide) {
                        // if hiding then using offsetToEnd
                        s = mMoveAnimation.getOffsetToEnd();
                    } else {
                        // if showing then using offsetToStart
                        s = mMoveAnimation.getOffsetToStart();
                    }
                    Log.d("msg", "mMoveAnimation.getOffsetToStart()"
                            + mMoveAnimation.getOffsetToStart()
                            + "mMoveAnimation.getOffsetToEnd()"
                            + mMoveAnimation.getOffsetToEnd());

                    /* play the last animation automatically */
                    if (s != 0) {
                        // When s is 0 the panel is already at its target, so the end callback is
                        // called directly without an animation.
                        playMoveEndAnimation(isHide, s);
                    } else {
                        if (isHide) {
                            // hide if the motion is not play
                            hideCallback();
                        } else {
                            // show if the motion is not play
                            showCallback();
                        }
                    }
                }

            } else {
                // continue to return false if we run to here
                result = false;
            }
            return result;
        }

        public boolean onActionMove(MotionEvent event) {
            boolean result = false;
            final int action = event.getAction();

            if (MotionEvent.ACTION_MOVE == action) { // touch move
                if (TOUCH_START == state) {
                    // Dragging above the touch-down point prepares the lock view (pad, pattern or
                    // none) before the panel starts moving.
                    if (event.getY() < mContext.touchDownPos.y) {
                        chooseLockLayout();
                    }
                    // Range of allowed offset: normal mode drags up by at most the lock height
                    // (e.g. {-600, 0}); slide mode can drag up a full screen ({-1920, 0});
                    // lock-pattern mode already shows the panel, so it only drags down ({0, 600}).
                    int[] range = { -sLockLayoutHeight, 0 };
                    if (LockPatternUtils.getUnlockType() == LockPatternUtils.UnlockType.SLIDE) {
                        range[0] = -screenHeight;
                    }
                    if (mContext.currentViewMode == AbsViewMode.VIEW_MODE_LOCK_PATTERN) {
                        range[0] = 0;
                        range[1] = sLockLayoutHeight;
                    }
                    // The range is measured from the original touch-down point, so the first move
                    // already counts the whole distance since touch-down.
                    mMoveAnimation.onStartMove(startTouchX, startTouchY, range);
                    mMoveAnimation.onMove(event);
                    state = TOUCH_MOVE_LOCK_PATTERN;
                    result = true;
                } else if (TOUCH_MOVE_LOCK_PATTERN == state) {
                    mMoveAnimation.onMove(event); // TOUCH_START and
                                                    // TOUCH_MOVE_LOCK_PATTERN
                                                    // will all call onMove
                                                    // method
                    result = true;
                } else {
                    // TOUCH_WAIT
                    result = true;
                }
            }
            return result;
        }

        /**
         * Prepares the lock view first, so the panel shows the pad or pattern as it animates up by
         * the full lock height.
         */
        public void forceShowLockPattern() {
            chooseLockLayout();
            playMoveEndAnimation(false, sLockLayoutHeight);
        }

        public void forceHideLockPattern(boolean smooth) {
            // if force hide, the offset is taken from the lock layout
            if (smooth) {
                // Smooth hide drops the panel by the lock layout's current height.
                final int s = mLockLayout.getHeight();
                playMoveEndAnimation(true, s);
            } else {
                // Instant hide moves down by the distance from the layout's top to the screen
                // bottom; e.g. top 1320 on a 1920 screen moves it 600 px.
                mMoveAnimation.onMoveTo(screenHeight - mLockLayout.getTop(),
                        MoveAnimation.MOVE_DOWN);
                hideCallback();
            }
        }

        /**
         * Number and pattern modes register the listeners that lead to doUnlockAnim; slide mode
         * hides all three views, and its unlock is reported from showCallback instead.
         */
        private void chooseLockLayout() {
            LockPatternUtils.UnlockType type = LockPatternUtils.getUnlockType();
            switch (type) {
            case NUMBER:
                mLockLayout.setVisibility(View.VISIBLE);
                mLockNumLayout.setVisibility(View.VISIBLE);
                mLockNumLayout.setOnLockNumStatusListener(mLockNumStatusListener);
                mLockNumLayout.setCheckLockPwd(true);
                mLockPatternLayout.setVisibility(View.INVISIBLE);
                break;
            case PATTERN:
                mLockLayout.setVisibility(View.VISIBLE);
                mLockNumLayout.setVisibility(View.INVISIBLE);
                mLockPatternLayout.setOnLockPatternStatusListener(mLockPatternStatusListener);
                mLockPatternLayout.startLockPatternStatusMachine(true);
                mLockPatternLayout.setVisibility(View.VISIBLE);
                break;
            case SLIDE:
                mLockLayout.setVisibility(View.INVISIBLE);
                mLockNumLayout.setVisibility(View.INVISIBLE);
                mLockPatternLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }

        private void resetStateMachine() {
            // No code here sets TOUCH_START again except the constructor, so after a reset later
            // moves are consumed without moving the panel.
            state = TOUCH_WAIT;
        }

        private void playMoveEndAnimation(boolean isHide, int s) {
            // isAnimMoving stays true until hideCallback or showCallback clears it at the end of
            // the animation.
            isAnimMoving = true;

            // Four cases: slide hide uses a rebound, other hides a free fall, slide show a free
            // fall, and other shows a deceleration; each ends in the matching callback.
            if (isHide) { // hide
                if (LockPatternUtils.getUnlockType() == LockPatternUtils.UnlockType.SLIDE) {
                    mMoveAnimation
                            .inRebound(2f, s, 1f, MoveAnimation.MOVE_DOWN, -3.5f, 1.5f);
                    mMoveAnimation.setReboundCallback(new MoveAnimation.ReboundCallback() {
                        @Override
                        public void onMoveingCallback(int offsetY) {
                        }

                        @Override
                        public void onMoveEndCallback(int offsetY) {
                            hideCallback();
                        }
                    });
                } else {
                    mMoveAnimation
                            .inFreefall(7f, s, 1f, MoveAnimation.MOVE_DOWN);
                    mMoveAnimation.setFreefallCallback(new MoveAnimation.FreefallCallback() {

                        @Override
                        public void onMoveingCallback(int offsetY) {
                        }

                        @Override
                        public void onMoveEndCallback(int offsetY, float speed) {
                            hideCallback();
                        }
                    });
                }
            } else { // show
                if (LockPatternUtils.getUnlockType() == LockPatternUtils.UnlockType.SLIDE) {
                    mMoveAnimation.inFreefall(8f, s, 1f, MoveAnimation.MOVE_UP);
                    mMoveAnimation.setFreefallCallback(new MoveAnimation.FreefallCallback() {

                        @Override
                        public void onMoveingCallback(int offsetY) {
                        }

                        @Override
                        public void onMoveEndCallback(int offsetY, float speed) {
                            showCallback();
                        }
                    });
                } else {
                    mMoveAnimation
                            .inDecelerate(100f, s, 1f, MoveAnimation.MOVE_UP);
                    mMoveAnimation.setDecelerateCallback(new MoveAnimation.DecelerateCallback() {

                        @Override
                        public void onMoveingCallback(int offsetY) {
                        }

                        @Override
                        public void onMoveEndCallback(int offset) {
                            showCallback();
                        }
                    });
                }
            }
        }

        public void onSingleTapAnim() {
            // Throws IllegalArgumentException if mMoveAnimation is null.
            if (mMoveAnimation == null) {
                throw new IllegalArgumentException(
                        "move animation object is null");
            }

            if (!mMoveAnimation.isPlayAnimation()) { // no matter what, cannot
                // repeat auto-move animation
                chooseLockLayout();
                // Hint bounce: the panel rises by 10% of the screen height (192 px on a 1920 px
                // screen), then rebounds down the same distance and ends hidden.
                final float s = CoreApplication.screenSize[1] * 0.10f;
                mMoveAnimation.inDecelerate(30f, s, 1f, MoveAnimation.MOVE_UP);
                mMoveAnimation.setDecelerateCallback(new MoveAnimation.DecelerateCallback() {

                    @Override
                    public void onMoveingCallback(int offsetY) {
                    }

                    @Override
                    public void onMoveEndCallback(int offset) {
                        // The rebound starts only when the rise finishes, so both legs use the
                        // same distance s.
                        mMoveAnimation.inRebound(2f,
                                s, 1f, MoveAnimation.MOVE_DOWN, -3.5f, 1.5f);
                        mMoveAnimation.setReboundCallback(new MoveAnimation.ReboundCallback() {
                            @Override
                            public void onMoveingCallback(int offsetY) {
                            }

                            @Override
                            public void onMoveEndCallback(int offsetY) {
                                hideCallback();
                            }
                        });

                    }
                });
            }
        }

        private void hideCallback() {
            // Returns the gesture to TOUCH_WAIT, then reports the move back to the normal view
            // mode.
            isAnimMoving = false;
            LogUtil.info(TAG, "[AutoMoving] ANIM_HIDE finished, invoke stateTransitionCallback");
            resetStateMachine();
            if (mStateTransitionCallback != null) {
                mStateTransitionCallback.onStateTransitionToNormalViewMode();
            }

            // to refresh automatically
            mContainerLayout.requestLayout();
        }

        private void showCallback() {
            isAnimMoving = false;
            LogUtil.info(TAG, "[AutoMoving] ANIM_SHOW finished, invoke stateTransitionCallback");
            if (mStateTransitionCallback != null) {
                resetStateMachine();
                if (mStateTransitionCallback != null) {
                    mStateTransitionCallback
                            .onStateTransitionToNotNormalViewMode();
                }
            }

            // slide unlock: report the unlock at once and move the lock layout
            // back off screen; otherwise just refresh the layouts
            if (LockPatternUtils.getUnlockType() == LockPatternUtils.UnlockType.SLIDE) {
                if (CoreApplication.unlockCallback != null) {
                    CoreApplication.unlockCallback.onUnlocked();
                }
                forceHideLockPattern(false);
            } else {
                mContainerLayout.requestLayout();
                mLockLayout.requestLayout();
            }
        }

        /*
         * decides from the drag offset whether the panel should end up hidden
         */
        private boolean intentToHide(int offsetY) {
            // Thresholds, with lock height 600: normal slide hides when |offset| < 133.3 (600 /
            // 4.5); normal pattern or number hides when |offset| < 60; lock-pattern mode hides
            // when |offset| > 60. Any other view mode returns false, so the panel is shown.
            boolean result = false;

            switch (mContext.currentViewMode) {
            case AbsViewMode.VIEW_MODE_NORMAL:

                if (LockPatternUtils.getUnlockType() == LockPatternUtils.UnlockType.SLIDE) {
                    if (Math.abs(offsetY) < mLockLayoutHeightFloat / 4.5) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    if (Math.abs(offsetY) < mLockLayoutHeightFloat / 10) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;

            case AbsViewMode.VIEW_MODE_LOCK_PATTERN:
                if (Math.abs(offsetY) > mLockLayoutHeightFloat / 10) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
            LogUtil.info(TAG, "intent to hide = " + result);
            return result;
        }

    }

    // 检验密码的时候，解锁图案的监听
    private final LockPatternViewLinearLayout.OnLockPatternStatusListener mLockPatternStatusListener = new LockPatternViewLinearLayout.OnLockPatternStatusListener() {
        @Override
        public void onStatusInit() {
        }

        @Override
        public void onStatusInitInputError() {
        }

        @Override
        public void onStatusInitInputSuccess() {
        }

        @Override
        public void onStatusConfirmInit() {
        }

        @Override
        public void onStatusConfirmInputError() {
        }

        @Override
        public void onStatusConfirmInputSuccess() {
        }

        @Override
        public void onStatusConfirmLastPassword() {
        }

        // Among these pattern states, only confirming the saved password acts; it starts the
        // unlock animation.
        @Override
        public void onStatusConfirmPasswordSuccess() {
            doUnlockAnim();
        }
    };

    // 检验密码的时候，数字锁定界面的监听
    private final LockNumViewLinearLayout.OnLockNumStatusListener mLockNumStatusListener = new LockNumViewLinearLayout.OnLockNumStatusListener() {
        @Override
        public void onStatusLockSuccess() {
            // Correct number entry runs the same unlock animation as the pattern.
            doUnlockAnim();
        }

        @Override
        public void onStatusCancel() {
            // Cancelling the number pad slides the panel back down smoothly, and the hide ends in
            // hideCallback.
            mGesture.forceHideLockPattern(true);
        }

        @Override
        public void onStatusConfirmInputSuccess() {
        }
    };

}
