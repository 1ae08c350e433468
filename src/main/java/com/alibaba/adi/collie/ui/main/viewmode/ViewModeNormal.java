/*
 * Handles gestures in the normal view mode. It decides which scrolls are allowed and builds the
 * matching state machine in the shared stateMachine field. Scrolling up or a qualifying tap starts
 * the normal-and-lock machine; scrolling down on page index 1 starts the normal-and-toolbox
 * machine. A pending nextAction is handled once, when the mode is built.
 */
package com.alibaba.adi.collie.ui.main.viewmode;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.ui.lock.view.LockPatternUtils;
import com.alibaba.adi.collie.ui.main.FragmentPagerActivityContext;
import com.alibaba.adi.collie.ui.main.action.IAction;
import com.alibaba.adi.collie.ui.main.statemachine.AbsStateMachine;
import com.alibaba.adi.collie.ui.main.statemachine.StateMachineFactory;
import com.alibaba.adi.collie.ui.main.statemachine.StateMachineNormalAndLock;

import unnamed.LogUtil;

public class ViewModeNormal extends AbsViewMode {

    public ViewModeNormal(FragmentPagerActivityContext context, OnViewModeChangeListener onViewModeChangeListener, IAction action) {
        super(context, onViewModeChangeListener, action);
        // In slide-unlock mode the action runs at once; otherwise the lock page is forced open
        // with it. Clearing nextAction afterwards keeps it from being handled a second time.
        if (nextAction != null) {
            LogUtil.info(TAG, "do action");
            if (LockPatternUtils.isSlideUnlockMode()) {
                action.run();
            } else {
                forceShowLockPage(action);
            }
            nextAction = null;
        }
    }

    @Override
    int getId() {
        return VIEW_MODE_NORMAL;
    }

    @Override
    public void onScrollUp() {
        LogUtil.error(TAG, "ViewModeNormal.onScrollUp()");
        stateMachine = factory.createProcessor(buildCurrentContext(), AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK, this);
        LogUtil.error(TAG, "create state machine of lock pattern...success");
    }

    @Override
    public void onScrollDown() {
        // Only page index 1 opens the toolbox; on other pages a downward scroll creates no
        // machine.
        if (1 == context.getPageIndex()) {
            stateMachine = factory.createProcessor(buildCurrentContext(), AbsStateMachine.ID_PROCESSOR_NORMAL_AND_TOOLBOX, this);
        }
    }

    @Override
    public void onHorizontalScroll() {

    }

    public void forceShowLockPage(IAction action) {
        LogUtil.info(TAG, "force show with action " + action);
        stateMachine = factory.createProcessor(buildCurrentContext(), AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK, this);
        stateMachine.forceShow(action);
    }

    @Override
    public void cancel() {
        // Hides with no follow-up action and without smoothing; if no machine exists, nothing is
        // hidden.
        forceHide(null);
    }

    private void forceHide(final IAction action) {
        LogUtil.info(TAG, "force hide with action " + action);
        nextAction = action;
        if (stateMachine != null) {
            stateMachine.forceHide(false);
        }
    }

    @Override
    protected boolean isBlockSystemHandle(float y) {
        return false;
    }

    @Override
    protected void onSingleTap(int x, int y) {
        // A non-null machine means a transition is already under way, so the tap is ignored.
        if (stateMachine != null) {
            LogUtil.debug(TAG, "animation is playing, so ignore.");
        } else if ((CoreApplication.mainActivity.isCurrentHomePage() && context.inTriggerHomeTap(y)) || context.inBottomArea(y)) {
            stateMachine = StateMachineFactory.getInstance().createProcessor(buildCurrentContext(), AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK, this);
            ((StateMachineNormalAndLock) stateMachine).forceShowSingleTapAnim();
        }
    }

    @Override
    protected boolean onPreScrollUp() {
        boolean allow;
        // On the home page any upward drag is allowed; on other pages only one whose first point
        // lies in the bottom area.
        if (context.isHomePageSelected()) {
            allow = true;
        } else {
            allow = context.inBottomArea(firstMovePoint.y);
        }
        return allow;
    }

    @Override
    protected boolean onPreScrollDown() {
        return context.isHomePageSelected();
    }

    @Override
    protected boolean onPreScrollHorizontal() {
        return true;
    }
}
