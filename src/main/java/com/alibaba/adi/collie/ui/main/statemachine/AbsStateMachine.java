package com.alibaba.adi.collie.ui.main.statemachine;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.adi.collie.ui.main.action.IAction;

public abstract class AbsStateMachine {
    public static final int ID_PROCESSOR_NORMAL_AND_TOOLBOX = 1;
    public static final int ID_PROCESSOR_NORMAL_AND_LOCK = 2;

    public interface IStateTransitionCallback {
        void onStateTransitionToNormalViewMode();
        void onStateTransitionToNotNormalViewMode();
    }

    /**
     * Constructor
     * @param context required data for state machine building blocks.
     * @param stateTransitionCallback state transition callback for switching view mode from normal to something else and vice versa.
     */
    AbsStateMachine(StateMachineContext context, IStateTransitionCallback stateTransitionCallback) {
        mContext = context;
        mStateTransitionCallback = stateTransitionCallback;
    }

    protected StateMachineContext mContext;
    protected IStateTransitionCallback mStateTransitionCallback;
    protected IAction mNextAction = null;
    protected boolean isAnimMoving = false;

    public static class StateMachineContext{
        View rootView;
        /**
         * The view mode is stored as given and is not copied or checked here.
         */
        int currentViewMode;
        PointF touchDownPos;
        PointF firstMovePos;
        int lockLayoutHeight;


        public StateMachineContext(View rootView, int currentViewMode, PointF touchDownPos, PointF firstMovePos, int lockLayoutHeight) {
            this.rootView = rootView;
            this.currentViewMode = currentViewMode;

            // protect original value
            this.touchDownPos = new PointF(touchDownPos.x, touchDownPos.y);
            this.firstMovePos = new PointF(firstMovePos.x, firstMovePos.y);
            this.lockLayoutHeight=lockLayoutHeight;
        }
    }

    /**
     * Get the id of this state machine.
     * @return id
     */
    public abstract int getId();

    /**
     * Force to end the current working state and go back to normal view mode.
     * @param locking a boolean toggle safe lock mode
     * @return true for success, false for failure.
     */
    public abstract boolean forceHide(boolean locking);

    public abstract boolean forceHide();

    /**
     * Force to go into the working state of the state machine
     * @return true for success, false for failure.
     */
    public abstract boolean forceShow();

    /**
     * Force to go into the working state of the state machine
     * @return true for success, false for failure.
     */
    public abstract boolean forceShow(IAction action);

    /**
     * Handle various touch events.
     * @param event the touch event
     * @return whether an animation is currently moving.
     */
    public boolean handleMotionEvent(MotionEvent event)
    {
        // The base class only reports animation state; it consumes no event and creates no action.
        return isAnimMoving;
    }

    /**
     * Cancel the current working state and go back to normal view mode.
     */
    public void cancel(){
        // The pending action is dropped before the transition callback, so the callback never sees
        // a stale action.
        mNextAction = null;

        // operations that must be performed
        if (mStateTransitionCallback != null)
            mStateTransitionCallback.onStateTransitionToNormalViewMode();
    }

    /**
     * Default operation when state machine ends.
     */
    protected void finish(){
        // Despite the name, finish reports a transition to the not-normal view mode; cancel
        // reports the normal one.
        if (mStateTransitionCallback != null)
            mStateTransitionCallback.onStateTransitionToNotNormalViewMode();
    }
}
