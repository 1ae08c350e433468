/*
 * Base class for view modes. It classifies a touch sequence that arrives with no state machine as
 * a tap or a horizontal, upward or downward scroll, and asks the subclass whether to act on it. On
 * ACTION_DOWN it records the point and asks the subclass whether to keep the system from the
 * event. The first ACTION_MOVE that drifts more than 10 px vertically fixes the direction through
 * doPredicate, whose onScroll* hooks may create a state machine. Once stateMachine is set,
 * onTouchEvent sends later events to it first. The machine reports back through the transition
 * callbacks, which pass the new mode and pending action to the listener and then drop the action.
 */
package com.alibaba.adi.collie.ui.main.viewmode;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.ui.home.HomeActivity;
import com.alibaba.adi.collie.ui.main.FragmentPagerActivityContext;
import com.alibaba.adi.collie.ui.main.action.IAction;
import com.alibaba.adi.collie.ui.main.statemachine.AbsStateMachine;
import com.alibaba.adi.collie.ui.main.statemachine.StateMachineFactory;

import unnamed.LogUtil;

/**
 *
 * 表示当前Viewpager中当前view的模式。
 *
 * 使用技术： 状态机 | 类封装 | 策略模式
 *
 * 手势分类： 上下左右
 */
public abstract class AbsViewMode implements
        AbsStateMachine.IStateTransitionCallback {

    /**
     * A view mode: TOOBOX-----
     * <p/>
     * 在开启联系人页面和设置页面之后，最底层View：
     */
    public static final int VIEW_MODE_TOOBOX = 2;

    /**
     * A view mode: Normal-----
     * <p/>
     * 界面停留在LockView，HomePage，ListPage
     * <p/>
     * 能够做的事情：向其某些方向滑动
     */
    public static final int VIEW_MODE_NORMAL = 1;
    // A view mode: lock pattern
    public static final int VIEW_MODE_LOCK_PATTERN = 3;
    public static final String TAG = AbsViewMode.class.getSimpleName();
    /**
     * Points and times of the current touch sequence. reset() zeroes all of them after a gesture
     * is classified or on ACTION_UP.
     */
    protected PointF actionDownPoint = new PointF(0f, 0f);
    protected PointF actionUpPoint = new PointF(0f, 0f);
    /**
     * 该属性从ACTON_DOWN事件触发，意图灵敏度高，也就是能够迅速记录下这次触摸的值。下面的属性secondMovePoint也是同理。
     */
    protected PointF firstMovePoint = new PointF(0f, 0f);
    /**
     * First move after the down point whose vertical distance from firstMovePoint exceeds 10 px.
     * Together the two points decide the direction.
     */
    protected PointF secondMovePoint = new PointF(0f, 0f);
    protected final FragmentPagerActivityContext context;
    protected final OnViewModeChangeListener onViewModeChangeListener;
    /**
     * Action passed to the listener on the next mode change. Both transition callbacks clear it
     * afterwards, so it is used at most once.
     */
    protected IAction nextAction;
    private boolean waitFirstMove = false;
    /**
     * Set when the down lands while the view pager is busy. Moves are then ignored until reset().
     */
    private boolean isViewPagerWorking = false;
    /**
     * Set when a normal-mode down hits a clickable home component. Moves are then ignored so the
     * component keeps the gesture.
     */
    private boolean hasPressedClickableCompoments = false;
    /**
     * 初始化为false，但在ViewPager工作之前，先Touch Down一下，这会走到waitSecondMove = true的条件块中。于是进入查找secondMovePoint的逻辑。
     * <p/>
     * 通过判断secondMovePoint和firstMovePoint纵轴距离，来确定好手势
     */
    private boolean waitSecondMove = false;
    /**
     * Returned by blockSystemHandle. It is decided on ACTION_DOWN by isBlockSystemHandle and
     * cleared by reset().
     */
    private boolean needBlockSystemHandle = false;

    /**
     * 状态机生成工厂
     */
    protected StateMachineFactory factory = StateMachineFactory.getInstance();

    /**
     * 当前状态机引用。
     */
    protected AbsStateMachine stateMachine = null;
    /**
     * 模拟单击消息判断真假的时间界限： 当按下手指到抬起时间小于SIMULATE_SINGLE_TAP_TIME，便认为是单击事件
     */
    private final long SIMULATE_SINGLE_TAP_TIME = 180;
    private long actionDownTime = 0;
    private long actionUpTime = 0;
    /**
     * Set when a move stays within 10 px vertically. An up within SIMULATE_SINGLE_TAP_TIME then
     * counts as a tap.
     */
    private boolean isLikeClickDistance = false;

    /**
     * Construction
     */
    public AbsViewMode(FragmentPagerActivityContext context,
                       OnViewModeChangeListener onViewModeChangeListener, IAction action) {
        LogUtil.info(TAG, this.debugViewMode() + " init.. with action " + action);
        this.context = context;
        this.onViewModeChangeListener = onViewModeChangeListener;
        this.nextAction = action;
    }

    /**
     * Whether the system should be kept from handling the current touch event.
     */
    public boolean blockSystemHandle() {
        LogUtil.info(TAG, "need block system handle: " + (needBlockSystemHandle ? "YES" : "NO"));
        return needBlockSystemHandle;
    }

    /**
     * Drops the pending action and the state machine reference.
     */
    public void release() {
        nextAction = null;
        stateMachine = null;
    }

    abstract int getId();

    protected abstract boolean isBlockSystemHandle(float currentYPoint);

    /**
     * Runs from the constructor, so the subclass getId() must return a value that needs none of
     * the subclass's own fields.
     */
    private String debugViewMode() {
        String strMode;
        switch (getId()) {
            case VIEW_MODE_NORMAL:
                strMode = "Nomal";
                break;
            case VIEW_MODE_TOOBOX:
                strMode = "Toolbox";
                break;
            case VIEW_MODE_LOCK_PATTERN:
                strMode = "Lock";
                break;
            default:
                strMode = "";
        }

        return strMode;
    }

    /**
     * 以当前的数据，构造一个新的StateMachineContext对象。
     *
     * @return the new context
     */
    public AbsStateMachine.StateMachineContext buildCurrentContext() {
        // Passes the firstMovePoint and secondMovePoint objects themselves. The onScroll* callers
        // run inside doPredicate, before reset() zeroes those points.
        return new AbsStateMachine.StateMachineContext(context.getRootView(), this.getId(), firstMovePoint,
                secondMovePoint, context.getLockLayoutHeight());
    }

    /**
     * To handle the touch event
     *
     * @param event
     * @return whether the system should not handle the event
     */
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.error(TAG, "touch event " + event.getAction());
        // Without a machine, the event is only classified and the blocking flag is returned. The
        // move that triggers doPredicate returns false, because reset() has already cleared the
        // flag. With a machine, a true from it skips the flag.
        if (null == stateMachine) {
            handleMotionEvent(event);
            return blockSystemHandle();
        }

        return stateMachine.handleMotionEvent(event) || blockSystemHandle();
    }

    @Override
    public void onStateTransitionToNormalViewMode() {
        // Passes the pending action along with the change, then clears it.
        this.onViewModeChangeListener.onChanged(VIEW_MODE_NORMAL, nextAction);
        nextAction = null;
    }

    @Override
    public void onStateTransitionToNotNormalViewMode() {
        if (null != stateMachine) {
            int id = stateMachine.getId();
            switch (id) {
                // The toolbox machine opens toolbox mode without an action. The lock machine opens
                // lock-pattern mode and passes the pending action on.
                case AbsStateMachine.ID_PROCESSOR_NORMAL_AND_TOOLBOX:
                    this.onViewModeChangeListener.onChanged(VIEW_MODE_TOOBOX, null);
                    break;
                case AbsStateMachine.ID_PROCESSOR_NORMAL_AND_LOCK:
                    this.onViewModeChangeListener.onChanged(VIEW_MODE_LOCK_PATTERN, nextAction);
                    break;
            }
        } else {
            LogUtil.debug(TAG, "intent to slide unlock, so state machine has released in the end.");
        }
        // Cleared in every case, including when no machine remains.
        nextAction = null;
    }

    /**
     * Handle motion event.
     */
    public boolean handleMotionEvent(MotionEvent event) {
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_CANCEL does not call reset(), so a fresh down clears the tap hint and
                // overwrites the recorded time and point.
                isLikeClickDistance = false;

                actionDownTime = System.currentTimeMillis();
                actionDownPoint.set(currentX, currentY);

                HomeActivity.HomeFragment homeFragment = context.getHomeFragmentReference();
                // Checked in order. A normal-mode press on a home component (tolerance 4) lets the
                // system handle the touch. A busy view pager makes later moves ignored. Otherwise
                // the down point becomes firstMovePoint and the subclass decides blocking from its
                // y.
                if (this instanceof ViewModeNormal && homeFragment != null &&
                        homeFragment.inClickableCompomentsArea(currentX, currentY,
                                4)) {
                    LogUtil.warn(TAG, "[Press Button]pressed home page compoments.");
                    needBlockSystemHandle = false;
                    hasPressedClickableCompoments = true;

                    waitFirstMove = true;
                    waitSecondMove = false;
                } else if (CoreApplication.mainActivity.isViewPagerBusing()) {
                    isViewPagerWorking = true;
                } else {
                    LogUtil.warn(TAG, "[Press Button]Down point is the First move.");
                    firstMovePoint.set(currentX, currentY);

                    waitFirstMove = false;
                    waitSecondMove = true;

                    if (isBlockSystemHandle(currentY)) {
                        LogUtil.info(TAG, "not allow system handle");
                        needBlockSystemHandle = true;
                    } else {
                        LogUtil.info(TAG, "allow system handle");
                        needBlockSystemHandle = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (hasPressedClickableCompoments) {
                    LogUtil.debug(TAG, "[Press Button]User [pressed] clickable compoment. "
                            + "Just return false.");
                    break;
                }

                if (isViewPagerWorking) {
                    LogUtil.debug(TAG, "[View Pager dragging]User [dragging] view pager. "
                            + "Just return false.");
                    break;
                }

                // Example: after a down at y 500, a move to 506 only marks a possible tap, while a
                // move to 489 (distance 11) records the second point and classifies the gesture
                // once.
                if (waitSecondMove) {
                    LogUtil.warn(TAG, "[Press Button]need wait second move point.");
                    float deltaY = Math.abs(currentY - firstMovePoint.y);
                    if (deltaY > 10.0f) {
                        LogUtil.warn(TAG, "[Press Button]Found second move point.");
                        waitSecondMove = false;
                        secondMovePoint.set(currentX, currentY);

                        // Runs before reset() because the subclass hooks read both move points and
                        // may build a state machine context from them.
                        doPredicate();

                        // 重置所有的状态标志
                        reset();
                    } else {
                        LogUtil.warn(TAG, "vertical speed is slow, so we just return.");
                        isLikeClickDistance = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.verbose(TAG, "action up point=(" + currentX + "," + currentY + ")");
                actionUpTime = System.currentTimeMillis();
                actionUpPoint.set(currentX, currentY);
                LogUtil.info(TAG, "actionUpTime - actionDownTime=" + (actionUpTime - actionDownTime));
                LogUtil.info(TAG, "isLikeClickDistance=" + isLikeClickDistance);
                // A tap needs under 180 ms from down to up, plus either a small move or no move
                // while still waiting. For example, 120 ms without moving taps at the down point,
                // but 200 ms does not. Downs on components or on a busy pager leave both flags
                // false, so they never tap.
                if (actionUpTime - actionDownTime < SIMULATE_SINGLE_TAP_TIME) {
                    if (isLikeClickDistance || waitSecondMove) {
                        // 处理单击的情况。
                        onSingleTap((int) actionDownPoint.x, (int) actionDownPoint.y);
                    }
                }
                // 重置所有的状态标志
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only logged. This sequence's flags stay set until reset() runs on a later
                // classification or up.
                LogUtil.debug(TAG, "[Press Button]cancel press button.");
                break;
        }

        // 未找到符合条件的可消费者，让系统继续处理该事件
        return false;
    }

    protected abstract void onSingleTap(int x, int y);

    private void reset() {
        // Returns every flag and point to its initial value, including needBlockSystemHandle, so
        // blockSystemHandle reports false until the next down decides again.
        isLikeClickDistance = false;
        actionDownTime = 0;
        actionUpTime = 0;
        actionDownPoint.set(0, 0);
        actionUpPoint.set(0, 0);

        firstMovePoint.set(0, 0);
        secondMovePoint.set(0, 0);

        isViewPagerWorking = false;
        hasPressedClickableCompoments = false;
        waitFirstMove = false;
        waitSecondMove = false;

        needBlockSystemHandle = false;
    }

    /**
     * 需要预判断
     */
    private void doPredicate() {
        // Example: first (100,500) and second (104,488) give horizontal 4 < vertical 12, and y
        // decreases, so it is an upward scroll. Ties go to the vertical branch. Each direction
        // acts only if its onPreScroll* check allows it.
        float horizontalDisplacement =
                Math.abs(secondMovePoint.x - firstMovePoint.x);
        float verticalDisplacement =
                Math.abs(secondMovePoint.y - firstMovePoint.y);

        if (horizontalDisplacement > verticalDisplacement) {
            // 左右手势
            if (this.onPreScrollHorizontal()) {
                LogUtil.info(TAG, "[Allow] scroll horizontal");
                this.onHorizontalScroll();
            } else {
                LogUtil.info(TAG, "[Not allow] scroll horizontal");
            }
        } else {
            // 上下手势
            if (secondMovePoint.y > firstMovePoint.y) {
                if (this.onPreScrollDown()) {
                    LogUtil.info(TAG, "[Allow] scroll down");
                    this.onScrollDown();
                } else {
                    LogUtil.info(TAG, "[Not allow] scroll down");
                }
            } else {
                if (this.onPreScrollUp()) {
                    LogUtil.info(TAG, "[Allow] scroll up");
                    this.onScrollUp();
                } else {
                    LogUtil.info(TAG, "[Not allow] scroll up");
                }
            }
        }
    }

    /**
     * 左右手势：是否允许
     */
    protected abstract boolean onPreScrollHorizontal();

    /**
     * 上滑手势：是否允许
     */
    protected abstract boolean onPreScrollUp();

    /**
     * 下滑手势：是否允许
     */
    protected abstract boolean onPreScrollDown();

    /**
     * 左右手势
     */
    public abstract void onHorizontalScroll();

    /**
     * 上滑手势
     */
    public abstract void onScrollUp();

    /**
     * 下滑手势
     */
    public abstract void onScrollDown();

    /**
     * 取消手势
     */
    public abstract void cancel();

    /**
     * A callback to ViewMode changing.
     */
    public interface OnViewModeChangeListener {
        /**
         * A callback to ViewMode changing.
         */
        public void onChanged(int newViewMode, IAction action);
    }

}
