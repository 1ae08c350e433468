/*
 * Moves one or more MyRelativeLayout containers along one axis by a signed offset from their
 * recorded base position. The offset comes either from touch drags (call onStartMove, then onMove
 * for each move event) or from time-stepped motion formulas started by the in* methods. Every move
 * is sent as a message to mHandler, whose move() lays out each container at its base edges plus
 * the offset from arg2. The animation runnables share the instance fields currentIndex, mMaxIndex,
 * acceleration, initialVelocity, distance and scaleFactor, which each in* method resets. Each
 * runnable reposts itself with zero delay until its final step, then sends an end message that
 * clears isPlayAnimation and notifies the matching listener.
 */
package com.alibaba.adi.collie.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.alibaba.adi.collie.ui.view.MyRelativeLayout;

/**
 * 自定义View弹性滑动。 基于自定义容器布局： com.alibaba.adi.collie.ui.view.MyRelativeLayout
 */
public class MoveAnimation {

    /**
     * Gets the offset at each free-fall step. At the end it gets the final offset and a speed
     * equal to acceleration times the step count.
     */
    public interface FreefallCallback {
        public void onMoveingCallback(int currentOffsetY);

        public void onMoveEndCallback(int currentOffsetY, float currentV);
    }

    /**
     * Gets the offset at each step and, at the end, the final offset without a speed.
     */
    public interface ThrowUpCallback {
        public void onMoveingCallback(int currentOffsetY);

        public void onMoveEndCallback(int currentOffsetY);
    }

    /**
     * Its end method is called by both inAccelerate and inHooke, with speed initialVelocity +
     * acceleration * steps.
     */
    public interface AccelerateCallback {
        public void onMoveingCallback(int currentOffsetY);

        public void onMoveEndCallback(int currentOffsetY, float currentV);
    }

    /**
     * Only the end method is called from the handler, on the decelerate end message, with the
     * final offset.
     */
    public interface DecelerateCallback {
        public void onMoveingCallback(int currentOffsetY);

        public void onMoveEndCallback(int currentOffsetY);
    }

    /**
     * Called from move() after every layout, for both drag and animation moves, with the signed
     * offset just applied.
     */
    public interface MoveCallback {
        public void onMoveingCallback(int currentOffsetY);
    }

    /**
     * inRebound calls only the end method, with the offset at which the throw-up phase stopped.
     */
    public interface ReboundCallback {
        public void onMoveingCallback(int currentOffsetY);

        public void onMoveEndCallback(int currentOffsetY);
    }

    private ReboundCallback reboundListener;

    /**
     * ANIM_MSG_MOVE and MSG_ON_MOVE both lead to move(), but ANIM_MSG_MOVE also notifies the
     * free-fall and throw-up listeners. The EXECUTE_ codes mark the last step of each animation.
     */
    private final int ANIM_MSG_MOVE = 1;
    private final int MSG_ON_MOVE = 8;
    private final static int EXECUTE_FREEFALL_CALLBACK = 11;
    private final static int EXECUTE_THROWUP_CALLBACK = 12;
    private final static int EXECUTE_DECELERATE_CALLBACK = 13;
    private final static int EXECUTE_ACCELERATE_CALLBACK = 14;

    // 一次只处理一个子控件或者一组子View
    private MyRelativeLayout[] mContainerLayout;
    /**
     * Passed to layout() for the container at the same index, so it needs at least as many entries
     * as mContainerLayout.
     */
    private boolean[] mIsRemeberLayout;

    /**
     * mDirection picks which axis move() shifts. Any other value leaves the current edge arrays
     * unchanged.
     */
    public static final int VERTICAL_MOVEMENT = 2; // 2表示垂直方向
    public static final int HORIZONTAL_MOVEMENT = 1; // 1表示水平方向
    private int mDirection;

    /**
     * Motion parameters that the in* methods set and the runnables read on every step.
     */
    private float acceleration;
    private float distance;
    private float initialVelocity;
    private float scaleFactor;

    /**
     * Step counter. Each runnable increments it before computing, so step n uses n as the time in
     * the formulas.
     */
    private int currentIndex = 0;
    /**
     * Step at which an animation sends its end message.
     */
    private int mMaxIndex; // 点的总数
    private int currentS;
    /**
     * Offset handed to listeners, clamped and signed by the runnables.
     */
    private int mOffsetY;

    /**
     * Read once in the constructor. move() adds these to the base left or top, so containers keep
     * their size while moving.
     */
    private int[] mViewWidth; // 子View（或第一个View）的长
    private int[] mViewHeight; // 子View（或第一个View）的宽

    /**
     * Base edges, re-read from the containers by onRestore. Offsets are measured from these.
     */
    private int[] mLeft; // 分别表示原始View的左、上、右和底部
    private int[] mTop;
    private int[] mRight;
    private int[] mBottom;
    /**
     * Two entries, lower and upper bound. Drag offsets are clamped into them, and
     * getOffsetToStart/End measure from them.
     */
    private int[] mMovableRange = { 0, 0 };// 可以移动的范围

    private int[] mCurrentLeft; // 分别表示实时的View的左、上、右和底部
    private int[] mCurrentTop;
    private int[] mCurrentRight;
    private int[] mCurrentBottom;
    private int mMontainerCount = 0;
    private int mOffset = 0;
    /**
     * Signed offset most recently applied by move(). mOffset holds its absolute value.
     */
    private int mOffsetVector = 0;

    private int mStartMotioneventX;
    private int mStartMotioneventY;
    /**
     * Y of the last touch event that produced a move. Moves under the threshold leave it
     * unchanged, so small steps add up.
     */
    private int mPeviousMotioneventY;
    private int mCurrentMotioneventY;
    private int mDiff;
    /**
     * Offset most recently sent by moveOffset(). Slow mode builds on it incrementally.
     */
    private int mPeviousQueueOffset;
    private int mQueueOffset;
    /**
     * True from an in* call until its end step. While it is set, onMove ignores touches.
     */
    private boolean isPlayAnimation = false;
    private FreefallCallback freefallListener;
    private ThrowUpCallback throwUpListener;
    private AccelerateCallback accelerateListener;
    private DecelerateCallback decelerateListener;
    private MoveCallback moveListener;

    private int allQueueCount = 0;
    private int pastQueueCount = 0;

    // 正常移动
    public static final int NORMAL_MOVE_MODE = 1;
    // 下拉阻默，即滑动超过一定位置后，阻力加大
    public static final int SLOW_MOVE_MODE = 2;
    // 滑动方向，上、下、左、右
    public static final int MOVE_UP = 4;
    public static final int MOVE_DOWN = 5;
    public static final int MOVE_LEFT = 6;
    public static final int MOVE_RIGHT = 7;

    private int mMoveMode = NORMAL_MOVE_MODE;
    private float mMoveFactor = 1f;
    /**
     * Offset beyond which slow mode damps the drag.
     */
    private int mStartSlowMoveValue;
    /**
     * Drag direction that counts as pulling further. Drags the other way past the threshold are
     * not damped.
     */
    private int mSlowMoveDirection = MOVE_DOWN;

    /**
     * @param containerLayoutList
     *            支持控件的数组 由com.alibaba.adi.collie.ui.view.MyRelativeLayout
     *            构成
     * @param direction
     *            表示滑动的类型(是水平的横向滑动还是垂直方向滑动):
     *            MoveAnimation.HORIZONTAL_MOVEMENT 或者
     *            MoveAnimation.VERTICAL_MOVEMENT
     * @param isRemeberLayout
     *            每个容器在layout时使用的记住布局标志。
     */
    public MoveAnimation(MyRelativeLayout[] containerLayoutList,
            int direction, boolean[] isRemeberLayout) {

        // Both arrays are used as given. Every per-container array is sized by the container
        // count.
        mContainerLayout = containerLayoutList;
        mIsRemeberLayout = isRemeberLayout;
        mMontainerCount = mContainerLayout.length;
        mDirection = direction;
        mViewWidth = new int[mMontainerCount];
        mViewHeight = new int[mMontainerCount];

        mLeft = new int[mMontainerCount];
        mTop = new int[mMontainerCount];
        mRight = new int[mMontainerCount];
        mBottom = new int[mMontainerCount];

        mCurrentLeft = new int[mMontainerCount];
        mCurrentTop = new int[mMontainerCount];
        mCurrentRight = new int[mMontainerCount];
        mCurrentBottom = new int[mMontainerCount];

        // Sizes are read once here. A container that has not been laid out yet reports 0, and
        // move() would then place it with zero width and height.
        for (int i = 0; i < mMontainerCount; i++) {
            mViewWidth[i] = mContainerLayout[i].getWidth();
            mViewHeight[i] = mContainerLayout[i].getHeight();
        }
        // Records the containers' current edges as the base for later offsets.
        onRestore();
    }

    private void move(Message msg) {
        int direction = msg.arg1;
        // arg2 is the signed offset from the base position. arg1 is not read here.
        mOffsetVector = msg.arg2;
        mOffset = Math.abs(mOffsetVector);
        for (int i = 0; i < mMontainerCount; i++) {
            // Bottom is derived from top plus height. For example, base top 100, height 50 and
            // offset -30 give top 70 and bottom 120.
            if (mDirection == VERTICAL_MOVEMENT) { // 垂直移动
                mCurrentTop[i] = mTop[i] + mOffsetVector;
                mCurrentBottom[i] = mTop[i] + mViewHeight[i] + mOffsetVector;
                mCurrentLeft[i] = mLeft[i];
                mCurrentRight[i] = mRight[i];
            } else if (mDirection == HORIZONTAL_MOVEMENT) { // 水平移动
                mCurrentLeft[i] = mLeft[i] + mOffsetVector;
                mCurrentRight[i] = mLeft[i] + mViewWidth[i] + mOffsetVector;
                mCurrentTop[i] = mTop[i];
                mCurrentBottom[i] = mBottom[i];
            }

            mContainerLayout[i].layout(mCurrentLeft[i], mCurrentTop[i], mCurrentRight[i],
                    mCurrentBottom[i], mIsRemeberLayout[i]);
        }

        if (moveListener != null) {
            moveListener.onMoveingCallback(mOffsetVector);
        }
    }

    /**
     * 设置可以移动的范围。
     *
     * @param movableRange
     *            移动的范围。参数表示移动范围的上边界和下边界，如：int[]{-mViewHeight, 0}。
     */
    public void setMovableRange(int[] movableRange) {
        // Stores the array itself. It must have a lower bound at index 0 and an upper bound at
        // index 1.
        mMovableRange = movableRange;
    }

    /**
     * 移除尚未处理的移动消息。
     */
    public void onMoveEnd() {
        // Drops drag positions still queued, so they are not laid out after the gesture ends.
        // Animation messages stay queued.
        mHandler.removeMessages(MSG_ON_MOVE);
    }

    /**
     * 判断是否在执行动画。
     */
    public boolean isPlayAnimation() {
        return isPlayAnimation;
    }

    /**
     * 开始移动时调用，记录起始位置和移动范围。
     *
     * @param movableRange
     *            移动的范围。参数表示移动范围的上边界和下边界，如：int[]{-mViewHeight, 0}。
     */
    public void onStartMove(float x, float y, int[] movableRange) {
        // Leaves mMoveMode and the slow-mode settings from any earlier call in place.
        mStartMotioneventX = (int) x;
        mStartMotioneventY = (int) y;
        mPeviousMotioneventY = mStartMotioneventY;
        mMovableRange = movableRange;
    }

    public void onStartMove(MotionEvent e, int moveMode,
            int startSlowMoveValue, int slowMoveDirection, float moveFactor,
            int[] movableRange) {
        onStartMove(e.getX(), e.getY(), moveMode, startSlowMoveValue,
                slowMoveDirection, moveFactor, movableRange);
    }

    /**
     * 开始移动时调用，记录起始位置、滑动模式和移动范围。
     *
     * @param moveMode
     *            滑动模式: MoveAnimation.NORMAL_MOVE_MODE 或者
     *            MoveAnimation.SLOW_MOVE_MODE
     * @param startSlowMoveValue
     *            开始阻力滑动的位置
     * @param slowMoveDirection
     *            滑动方向: MoveAnimation.MOVE_UP 或者 MoveAnimation.MOVE_DOWN
     * @param moveFactor
     *            滑动因子
     * @param movableRange
     *            移动的范围。参数表示移动范围的上边界和下边界，如：int[]{-mViewHeight, 0}。
     */
    public void onStartMove(float x, float y, int moveMode,
            int startSlowMoveValue, int slowMoveDirection, float moveFactor,
            int[] movableRange) {
        // Both the start and previous Y are set to the touch Y, so the first onMove diff is
        // measured from this point.
        mStartMotioneventX = (int) x;
        mStartMotioneventY = (int) y;
        mMoveMode = moveMode;
        mMoveFactor = moveFactor;
        mStartSlowMoveValue = startSlowMoveValue;
        mPeviousMotioneventY = mStartMotioneventY;
        mMovableRange = movableRange;
        mSlowMoveDirection = slowMoveDirection;
    }

    /**
     * 获取当前位置距离FROM的位置
     */
    public int getOffsetToStart() {
        // With range {-200, 0} and offset -50, the result is 150.
        return mOffsetVector - mMovableRange[0];
    }

    /**
     * 获取当前位置距离TO的位置
     */
    public int getOffsetToEnd() {
        // With range {-200, 0} and offset -50, the result is 50.
        return mMovableRange[1] - mOffsetVector;
    }

    /**
     * 获取当前位置
     */
    public int getOffset() {
        return mOffsetVector;
    }

    public void onMoveTo(int moveY, int direction) {
        // onRestore zeroes mOffsetVector and re-reads the base edges first. So MOVE_UP gives
        // -moveY, MOVE_DOWN gives moveY, and any other direction passes moveY as is, all relative
        // to the current position and not clamped to mMovableRange.
        onRestore();
        int offset = moveY;
        if (direction == MOVE_UP) {
            offset = mOffsetVector - moveY;
        } else if (direction == MOVE_DOWN) {
            offset = moveY + mOffsetVector;
        }
        Message msg = new Message();
        msg.what = MSG_ON_MOVE;
        msg.arg1 = direction;
        msg.arg2 = offset;
        mHandler.sendMessage(msg);
    }

    /**
     * 可以移动多个（MyRelativeLayout）子容器。在每次Touch-Move事件发送时（一般在onTouchEvent()中处理），
     * <strong>务必</strong>调用该方法。
     */
    public void onMove(MotionEvent e) {
        // While an animation plays, drag events are dropped entirely, and the previous Y is not
        // updated either.
        if (!isPlayAnimation) { // 没有在属性移动
            mCurrentMotioneventY = (int) e.getY();
            int diff = mCurrentMotioneventY - mPeviousMotioneventY;
            // Finger moves smaller than 3 pixels since the last applied event are ignored.
            if (Math.abs(diff) >= 3) { // 不小于3的偏移量则处理
                if (mMoveMode == NORMAL_MOVE_MODE) {
                    // Normal mode follows the finger's total displacement since onStartMove.
                    mQueueOffset = mCurrentMotioneventY - mStartMotioneventY;
                } else if (mMoveMode == SLOW_MOVE_MODE) {
                    mQueueOffset = mCurrentMotioneventY - mStartMotioneventY;

                    // Below the threshold, slow mode advances the last sent offset by this event's
                    // diff, not by the total displacement.
                    int realOffset = mPeviousQueueOffset + diff;
                    if (realOffset > mStartSlowMoveValue) {
                        // Moving back against the damped direction is applied 1:1 from the last
                        // sent offset.
                        boolean reverse = (mSlowMoveDirection == MOVE_DOWN && diff < 0)
                                || (mSlowMoveDirection == MOVE_UP && diff > 0);
                        if (reverse) {
                            mQueueOffset = mPeviousQueueOffset + diff;
                        } else {
                            // Damping works in 50-pixel bands past the threshold. Band i adds
                            // max((0.9 - 0.06i) * 50, 0), about 45, 42, 39 and so on, and from
                            // band 15 on it adds nothing, so the extra travel stays under about
                            // 360 pixels. For example, threshold 100 and finger offset 220 give df
                            // 120 and bands 0 to 2, about 126, so the offset is about 226. The
                            // band being entered counts fully, so the offset jumps in steps.
                            float df = mQueueOffset - mStartSlowMoveValue;
                            // 系数在1->0之间改变
                            int ii = (int) (df / 50f);
                            int addOffset = 0;
                            for (int i = 0; i <= ii; ++i) {
                                int stepOffset = (int) Math.max(
                                        (0.9f - (i * 0.06f)) * 50f, 0f);
                                addOffset += stepOffset;
                            }
                            mQueueOffset = mStartSlowMoveValue + addOffset;
                        }
                    } else {
                        mQueueOffset = realOffset;
                    }
                }
                moveOffset();
            }
        }
    }

    /**
     * Clamps the pending offset into mMovableRange, queues it for move(), and records it and the
     * touch Y as the new previous values.
     */
    private void moveOffset() {
        // 控制边界
        if (mQueueOffset < mMovableRange[0]) {
            mQueueOffset = mMovableRange[0];
        } else if (mQueueOffset > mMovableRange[1]) {
            mQueueOffset = mMovableRange[1];
        }

        // The layout happens later, when the handler processes the message on its looper thread.
        Message msg = new Message();
        msg.what = MSG_ON_MOVE;
        msg.arg1 = mDirection;
        msg.arg2 = mQueueOffset;
        mHandler.sendMessage(msg);
        mPeviousQueueOffset = mQueueOffset;
        mPeviousMotioneventY = mCurrentMotioneventY;
    }

    /**
     * 在自由落体运动过程中监听控件位置和运动结束时的监听器
     */
    public void setFreefallCallback(FreefallCallback listener) {
        freefallListener = listener;
    }

    /**
     * 在竖直上抛运动过程中监听控件位置和运动结束时的监听器
     */
    public void setThrowUpCallback(ThrowUpCallback listener) {
        throwUpListener = listener;
    }

    /**
     * 在匀减速运动过程中监听控件位置和运动结束时的监听器
     */
    public void setDecelerateCallback(DecelerateCallback listener) {
        decelerateListener = listener;
    }

    /**
     * 在匀加速运动过程中监听控件位置和运动结束时的监听器
     */
    public void setAccelerateCallback(AccelerateCallback listener) {
        accelerateListener = listener;
    }

    /**
     * 在弹跳运动结束时的监听器
     */
    public void setReboundCallback(ReboundCallback listener) {
        reboundListener = listener;
    }

    /**
     * 常规移动中的监听器
     */
    public void setMoveCallback(MoveCallback listener) {
        moveListener = listener;
    }

    /**
     * 重置当前Layout（即标记运动开始前的位置）。
     */
    public void onRestore() {
        // Every in* method calls this, so animations start from where the containers currently
        // are, and their offsets are measured from there.
        mOffsetVector = 0;
        mOffset = 0;
        for (int i = 0; i < mMontainerCount; i++) {
            mLeft[i] = mContainerLayout[i].getLeft();
            mTop[i] = mContainerLayout[i].getTop();
            mRight[i] = mContainerLayout[i].getRight();
            mBottom[i] = mContainerLayout[i].getBottom();
        }
    }

    /**
     * 自由落体运动
     *
     * @param acceleration
     *            重力加速度。
     * @param distance
     *            落体的总路程。
     * @param scaleFactor
     *            缩放因子。该参数的作用是控制view移动的速度，值越大速度越快。
     */
    public void inFreefall(float acceleration, float distance,
            float scaleFactor, int direction) {
        Log.d("msg", "inFreefallinFreefallinFreefallinFreefallinFreefall");
        this.isPlayAnimation = true;
        onRestore();
        // Starting at the full distance means an end before any step would report the total
        // distance.
        mOffsetY = (int) distance;

        this.acceleration = acceleration;
        this.initialVelocity = 0;
        this.distance = distance;
        this.scaleFactor = scaleFactor;
        currentIndex = 0;
        // For example, acceleration 2, distance 100 and scale 1 give sqrt(100) = 10, so mMaxIndex
        // is 12. Steps 1 to 11 move the containers to 1, 4, … 100, clamped to 100 at step 11. Step
        // 12 ends with speed 2 * 12 = 24.
        mMaxIndex = (int) (Math.sqrt(2 * distance / acceleration) / scaleFactor) + 2;

        // With zero delay, the first step still runs on a later handler pass, after this method
        // returns, so listeners set right after the call are in place.
        mHandler.postDelayed(new RunnableOfFreefall(direction), 0);
    }

    /**
     * 竖直上抛运动
     *
     * @param acceleration
     *            重力加速度
     * @param initialVelocity
     *            初速度
     * @param scaleFactor
     *            缩放因子。该参数的作用是控制view移动的速度，值越大速度越快。
     */
    public void inThrowUp(float acceleration, float initialVelocity,
            float scaleFactor, int direction) {
        this.isPlayAnimation = true;
        onRestore();
        mOffsetY = 0;

        this.acceleration = acceleration;
        this.initialVelocity = initialVelocity;
        this.scaleFactor = scaleFactor;
        currentIndex = 0;
        // For example, velocity 20 and acceleration -2 give 10 * 2 + 3 = 23 steps. The
        // displacement 20n - n² rises to 100 at step 10 and returns to 0 at step 20, and negative
        // values after that are shown as 0.
        mMaxIndex = Math.abs((int) (initialVelocity / acceleration)) * 2 + 3;

        mHandler.postDelayed(new RunnableOfThrowUp(direction), 0);
    }

    /**
     * 匀减速直线运动
     *
     * @param initialVelocity
     *            初速度
     * @param distance
     *            位移
     * @param scaleFactor
     *            缩放因子。该参数的作用是控制view移动的速度，值越大速度越快。
     */
    public void inDecelerate(float initialVelocity, float distance,
            float scaleFactor, int direction) {
        Log.d("msg", "inDecelerateinDecelerateinDecelerateinDecelerate"
                + distance);
        this.isPlayAnimation = true;
        onRestore();
        mOffsetY = (int) distance;

        // Derives the time and constant deceleration that bring the velocity to 0 exactly at the
        // distance. For example, velocity 10 and distance 100 give t = 20 and acceleration -0.5,
        // and at scale 1 mMaxIndex is 22.
        float t = 2 * distance / initialVelocity;
        acceleration = -(initialVelocity / t);
        this.initialVelocity = initialVelocity;

        this.distance = distance;
        this.scaleFactor = scaleFactor;
        currentIndex = 0;
        mMaxIndex = (int) (t / scaleFactor) + 2;

        mHandler.postDelayed(new RunnableOfDecelerate(direction), 0);
    }

    /**
     * 匀加速直线运动
     *
     * @param initialVelocity
     *            初速度
     * @param distance
     *            位移
     * @param acceleration
     *            加速度
     * @param scaleFactor
     *            缩放因子。该参数的作用是控制view移动的速度，值越大速度越快。
     */
    public void inAccelerate(float initialVelocity, float distance,
            float acceleration, float scaleFactor, int direction) {
        this.isPlayAnimation = true;
        onRestore();

        this.acceleration = acceleration;
        this.initialVelocity = initialVelocity;

        this.distance = distance;
        this.scaleFactor = scaleFactor;
        currentIndex = 0;
        // 1000 is only a step cap. The runnable lowers mMaxIndex to end one step after the
        // distance is passed.
        mMaxIndex = 1000;

        mHandler.postDelayed(new RunnableOfAccelerate(direction), 0);
    }

    /**
     * Uses the same formula as inAccelerate, but the runnable has no direction. It sends unsigned
     * offsets and calls the accelerate listener directly at the end.
     */
    public void inHooke(float initialVelocity, float distance,
            float acceleration, float scaleFactor, int direction) {
        this.isPlayAnimation = true;
        onRestore();
        this.acceleration = acceleration;
        this.initialVelocity = initialVelocity;

        this.distance = distance;
        this.scaleFactor = scaleFactor;
        currentIndex = 0;
        mMaxIndex = 1000;

        mHandler.postDelayed(new RunnableOfHooke(), 0);
    }

    class RunnableOfFreefall implements Runnable {
        private int moveDirection;

        public RunnableOfFreefall(int direction) {
            moveDirection = direction;
        }

        @Override
        public void run() {
            currentIndex++;
            // Displacement a * n² / 2, scaled. It starts from rest, so no initial velocity term is
            // used.
            currentS = (int) (acceleration * currentIndex * currentIndex / 2f * scaleFactor);
            mOffsetY = currentS;

            if (currentIndex != mMaxIndex) {
                // Never moves past the distance, even if steps remain.
                if (currentS > distance) {
                    mOffsetY = (int) distance;
                }
                Message msg = new Message();
                msg.what = ANIM_MSG_MOVE;
                msg.arg1 = moveDirection;
                // Upward and leftward moves use negative offsets, so the containers move toward
                // smaller coordinates.
                if (moveDirection == MOVE_UP || moveDirection == MOVE_LEFT) {
                    mOffsetY = -mOffsetY;
                }
                msg.arg2 = mOffsetY;
                mHandler.sendMessage(msg);

                mHandler.postDelayed(this, 0);
            } else {
                // The end message reports the same clamped, signed offset that the last move used.
                mOffsetY = (int) Math.min(currentS, distance);
                if (moveDirection == MOVE_UP || moveDirection == MOVE_LEFT) {
                    mOffsetY = -mOffsetY;
                }
                mHandler.sendEmptyMessage(EXECUTE_FREEFALL_CALLBACK);
            }
        }
    }

    class RunnableOfThrowUp implements Runnable {
        private int moveDirection;

        public RunnableOfThrowUp(int direction) {
            moveDirection = direction;
        }

        @Override
        public void run() {
            currentIndex++;
            // Displacement v0 * n + a * n² / 2, scaled. With opposite signs it rises, then falls.
            currentS = (int) ((initialVelocity * currentIndex + acceleration
                    * currentIndex * currentIndex / 2f) * scaleFactor);
            mOffsetY = currentS;

            if (currentIndex != mMaxIndex) {
                // Offsets below the starting point are held at 0.
                if (currentS < 0) {
                    mOffsetY = 0;
                }
                Message msg = new Message();
                msg.what = ANIM_MSG_MOVE;
                msg.arg1 = moveDirection;
                mHandler.sendMessage(msg);
                if (moveDirection == MOVE_UP || moveDirection == MOVE_LEFT) {
                    mOffsetY = -mOffsetY;
                }
                msg.arg2 = mOffsetY;
                mHandler.postDelayed(this, 0);
            } else {
                // On the final step mOffsetY keeps the unclamped, unsigned formula value, and that
                // value is what the end listener receives.
                mHandler.sendEmptyMessage(EXECUTE_THROWUP_CALLBACK);
            }
        }
    }

    class RunnableOfDecelerate implements Runnable {
        private int moveDirection;

        public RunnableOfDecelerate(int direction) {
            moveDirection = direction;
        }

        @Override
        public void run() {
            currentIndex++;
            // s=v0*t+a*t^2/2
            currentS = (int) ((initialVelocity
                    * currentIndex
                    + acceleration * currentIndex * currentIndex / 2f)
                    * scaleFactor);
            mOffsetY = currentS;

            // The less-than check also ends the animation if currentIndex has already passed
            // mMaxIndex.
            if (currentIndex != mMaxIndex && currentIndex < mMaxIndex) {
                // 速度减到0以下时停在终点
                if (initialVelocity + acceleration * currentIndex < 0) {
                    mOffsetY = (int) distance;
                }

                Message msg = new Message();
                msg.what = ANIM_MSG_MOVE;
                msg.arg1 = moveDirection;
                if (moveDirection == MOVE_UP || moveDirection == MOVE_LEFT) {
                    mOffsetY = -mOffsetY;
                }
                msg.arg2 = mOffsetY;
                mHandler.sendMessage(msg);

                mHandler.postDelayed(this, 0);
            } else {
                mHandler.sendEmptyMessage(EXECUTE_DECELERATE_CALLBACK);
            }
        }
    }

    class RunnableOfAccelerate implements Runnable {
        private int moveDirection;

        public RunnableOfAccelerate(int direction) {
            moveDirection = direction;
        }

        @Override
        public void run() {
            currentIndex++;
            // Displacement v0 * n + a * n² / 2, scaled, with the same shape as the decelerate
            // formula.
            currentS = (int) ((initialVelocity
                    * currentIndex
                    + acceleration * currentIndex * currentIndex / 2f)
                    * scaleFactor);
            mOffsetY = currentS;

            if (currentIndex == mMaxIndex) {
                mOffsetY = (int) Math.min(currentS, distance);
                if (moveDirection == MOVE_UP || moveDirection == MOVE_LEFT) {
                    mOffsetY = -mOffsetY;
                }
                mHandler.sendEmptyMessage(EXECUTE_ACCELERATE_CALLBACK);
            } else {
                // On the first step past the distance, the offset is clamped and the end is
                // scheduled for the very next run.
                if (mOffsetY > distance) {
                    mOffsetY = (int) distance;
                    mMaxIndex = currentIndex + 1;
                }

                Message msg = new Message();
                msg.what = ANIM_MSG_MOVE;
                msg.arg1 = moveDirection;
                if (moveDirection == MOVE_UP || moveDirection == MOVE_LEFT) {
                    mOffsetY = -mOffsetY;
                }
                msg.arg2 = mOffsetY;
                mHandler.sendMessage(msg);

                mHandler.postDelayed(this, 0);
            }
        }
    }

    class RunnableOfHooke implements Runnable {

        @Override
        public void run() {
            currentIndex++;
            currentS = (int) ((initialVelocity * currentIndex + (acceleration
                    * currentIndex * currentIndex) / 2f) * scaleFactor);
            mOffsetY = currentS;

            // Ends inline, without an end message: it clears isPlayAnimation, notifies the
            // accelerate listener, and resets the step counter itself.
            if (currentIndex == mMaxIndex) {
                mOffsetY = (int) Math.min(currentS, distance);
                isPlayAnimation = false;
                if (accelerateListener != null) {
                    accelerateListener.onMoveEndCallback(mOffsetY,
                            initialVelocity + acceleration * currentIndex);
                }
                currentIndex = 0;
            } else {
                if (mOffsetY > distance) {
                    mOffsetY = (int) distance;
                    mMaxIndex = currentIndex + 1;
                }

                // arg1 is 0, and the offset is never negated, so containers move only toward
                // larger coordinates.
                mHandler.sendMessage(mHandler.obtainMessage(ANIM_MSG_MOVE, 0, mOffsetY));

                mHandler.postDelayed(this, 0);
            }
        }
    }

    public void inRebound(float accelerate, float distance, float scaleFactor,
            int direction, float rebounda, float speedk) {
        Log.d("msg", "inReboundinReboundinReboundinRebound" + distance);
        // Starts the fall first. Its first step is only posted, so the listener assigned below is
        // in place before the fall ends.
        inFreefall(accelerate, distance, scaleFactor, direction);

        final float reboundA = rebounda;
        final float accelerateFactor = 1.0f;
        final float speedK = speedk;
        // Replaces any free-fall listener the caller set, and the nested code replaces the
        // throw-up listener. Both listeners stay set after the rebound.
        freefallListener = new FreefallCallback() {
            @Override
            public void onMoveingCallback(int currentOffsetY) {
            }

            @Override
            public void onMoveEndCallback(int currentOffsetY, float currentV) {
                // The bounce always goes upward with scale 1. Its initial speed is the fall's end
                // speed divided by speedK, and reboundA is its acceleration.
                MoveAnimation.this.inThrowUp(reboundA, currentV / speedK,
                        accelerateFactor, MOVE_UP);
                // Assigned after inThrowUp, which only posts its first step, so it is set before
                // the throw-up end message.
                throwUpListener = new ThrowUpCallback() {

                    @Override
                    public void onMoveingCallback(int currentOffsetY) {
                    }

                    @Override
                    public void onMoveEndCallback(int currentOffsetY) {
                        if (reboundListener != null) {
                            reboundListener.onMoveEndCallback(mOffsetY);
                        }
                    }
                };
            }

        };
    }

    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs
     * MoveAnimation, and all layouts and callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIM_MSG_MOVE:
                    move(msg);
                    // Both listeners are notified if both are set, which is the case after a
                    // rebound has run once.
                    if (freefallListener != null) {
                        freefallListener.onMoveingCallback(mOffsetY);
                    }
                    if (throwUpListener != null) {
                        throwUpListener.onMoveingCallback(mOffsetY);
                    }
                    break;
                case MSG_ON_MOVE:
                    move(msg);
                    break;
                case EXECUTE_FREEFALL_CALLBACK:
                    isPlayAnimation = false;
                    if (freefallListener != null) {
                        // Free fall starts from rest, so the end speed is acceleration times the
                        // number of steps.
                        freefallListener.onMoveEndCallback(mOffsetY, acceleration
                                * currentIndex);
                    }
                    break;
                case EXECUTE_THROWUP_CALLBACK:
                    isPlayAnimation = false;
                    if (throwUpListener != null) {
                        throwUpListener.onMoveEndCallback(mOffsetY);
                    }
                    break;
                case EXECUTE_DECELERATE_CALLBACK:
                    isPlayAnimation = false;
                    if (decelerateListener != null) {
                        decelerateListener.onMoveEndCallback(mOffsetY);
                    }
                    break;
                case EXECUTE_ACCELERATE_CALLBACK:
                    isPlayAnimation = false;
                    if (accelerateListener != null) {
                        accelerateListener.onMoveEndCallback(mOffsetY,
                                initialVelocity + acceleration * currentIndex);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
