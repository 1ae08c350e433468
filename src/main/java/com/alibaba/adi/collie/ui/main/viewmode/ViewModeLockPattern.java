/*
 * Lock-pattern view mode. Touches outside the lock layout are kept from the system, a quick tap
 * outside it hides smoothly, and a downward scroll that starts outside it hands the drag to the
 * lock state machine.
 */
package com.alibaba.adi.collie.ui.main.viewmode;

import com.alibaba.adi.collie.ui.main.FragmentPagerActivityContext;
import com.alibaba.adi.collie.ui.main.action.IAction;
import com.alibaba.adi.collie.ui.main.statemachine.AbsStateMachine;

/**
 * 锁屏状态
 */
public class ViewModeLockPattern extends AbsViewMode {
    public ViewModeLockPattern(FragmentPagerActivityContext context,
                               OnViewModeChangeListener onViewModeChangeListener, IAction action) {
        super(context, onViewModeChangeListener, action);
    }

    @Override
    int getId() {
        return VIEW_MODE_LOCK_PATTERN;
    }

    @Override
    public void onScrollUp() {
        // Both vertical directions start the lock state machine, the same one that forceHide uses.
        this.stateMachine = factory.createProcessor(buildCurrentContext(),
                AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK, this);
    }

    @Override
    public void onScrollDown() {
        this.stateMachine = factory.createProcessor(buildCurrentContext(),
                AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK, this);
    }

    @Override
    public void onHorizontalScroll() {
    }

    /**
     * Stores the action for the later transition callback, then drives a new lock machine straight
     * to hidden. needSmoothAnimation chooses between animating and jumping.
     */
    private void forceHide(IAction action, boolean needSmoothAnimation) {
        this.nextAction = action;

        this.stateMachine = factory.createProcessor(buildCurrentContext(),
                AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK, this);

        this.stateMachine.forceHide(needSmoothAnimation);
    }

    @Override
    public void cancel() {
        // Cancelling jumps to hidden without an action.
        forceHide(null, false);
    }

    @Override
    protected boolean isBlockSystemHandle(float currentYPoint) {
        if (context.inLockLayout(currentYPoint)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onSingleTap(int clientX, int clientY) {
        if (!context.inLockLayout(clientY)) {
            forceHide(null, true);
        }
    }

    @Override
    protected boolean onPreScrollUp() {
        return false;
    }

    @Override
    protected boolean onPreScrollDown() {
        // A downward scroll counts only if it started outside the lock layout, where the system is
        // kept from the touch.
        return !(context.inLockLayout(firstMovePoint.y));
    }

    @Override
    protected boolean onPreScrollHorizontal() {
        // Horizontal scrolls are allowed, but onHorizontalScroll does nothing.
        return true;
    }

}
