/*
 * Handles gestures while the toolbox is shown: taps and drags outside the toolbox area close it,
 * and touches inside it are left alone. Each close creates a normal-and-toolbox state machine and
 * asks it to hide, after first storing any follow-up action in nextAction.
 */
package com.alibaba.adi.collie.ui.main.viewmode;

import com.alibaba.adi.collie.ui.main.FragmentPagerActivityContext;
import com.alibaba.adi.collie.ui.main.action.IAction;
import com.alibaba.adi.collie.ui.main.statemachine.AbsStateMachine;

public class ViewModeToolBox extends AbsViewMode {
    public ViewModeToolBox(FragmentPagerActivityContext context, OnViewModeChangeListener onViewModeChangeListener, IAction action) {
        super(context, onViewModeChangeListener, action);
    }

    @Override
    int getId() {
        return VIEW_MODE_TOOBOX;
    }

    @Override
    public void onScrollUp() {
        // Acts only when no machine exists yet. An upward scroll hides the toolbox smoothly, while
        // a downward one only creates the machine.
        if (stateMachine == null) {
            stateMachine = factory.createProcessor(buildCurrentContext(), AbsStateMachine.ID_PROCESSOR_NORMAL_AND_TOOLBOX, this);
            stateMachine.forceHide(true);
        }
    }

    @Override
    public void onScrollDown() {
        if (stateMachine == null) {
            stateMachine = factory.createProcessor(buildCurrentContext(), AbsStateMachine.ID_PROCESSOR_NORMAL_AND_TOOLBOX, this);
        }
    }

    @Override
    public void onHorizontalScroll() {

    }

    public void forceHide(final IAction action, boolean smooth) {
        nextAction = action;
        // A new machine replaces any existing one on every call.
        stateMachine = factory.createProcessor(buildCurrentContext(), AbsStateMachine.ID_PROCESSOR_NORMAL_AND_TOOLBOX, this);
        stateMachine.forceHide(smooth);
    }

    @Override
    public void cancel() {
        forceHide(null, false);
    }

    @Override
    protected boolean isBlockSystemHandle(float y) {
        // System handling is blocked only for touches outside the toolbox.
        return !context.inToolbox(y);
    }

    @Override
    protected void onSingleTap(int x, int y) {
        if (!context.inToolbox(y)) {
            forceHide(null, true);
        }
    }

    @Override
    protected boolean onPreScrollUp() {
        // Drags are accepted only when their first point lies outside the toolbox area.
        return !context.inToolbox(firstMovePoint.y);
    }

    @Override
    protected boolean onPreScrollDown() {
        return !context.inToolbox(firstMovePoint.y);
    }

    @Override
    protected boolean onPreScrollHorizontal() {
        return true;
    }
}
