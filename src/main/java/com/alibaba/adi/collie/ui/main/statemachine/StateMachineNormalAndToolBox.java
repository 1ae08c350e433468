/*
 * Drives the vertical drag between normal mode and toolbox mode: the toolbox and the content
 * container move together under one MoveAnimation, and the content fades as the drag grows. The
 * constructor looks up both views and, when the context carries a touch-down point, starts the
 * move at once, since executeMotionEvent ignores ACTION_DOWN. Later moves feed the animation
 * through GestureHook. On ACTION_UP the hook chooses hide or show from the offset reached, plays a
 * decelerating finish when distance is left, and then reports normal or not-normal view mode to
 * the transition callback.
 */
package com.alibaba.adi.collie.ui.main.statemachine;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.ui.MoveAnimation;
import com.alibaba.adi.collie.ui.main.action.IAction;
import com.alibaba.adi.collie.ui.main.layout.ToolBox;
import com.alibaba.adi.collie.ui.main.viewmode.AbsViewMode;
import com.alibaba.adi.collie.ui.view.MyRelativeLayout;

import unnamed.AlphaUtil;
import unnamed.LogUtil;

/**
 * 整体界面之间的拖动状态
 */
public class StateMachineNormalAndToolBox extends AbsStateMachine {

	public static final String TAG = StateMachineNormalAndToolBox.class.getSimpleName();

    private static final int TOUCH_WAIT = 0;
    /**
     * Measured toolbox height, and the drag distance that counts as fully shown (two bottom
     * paddings plus the camera button height). Both stay 0 until onDown measures them.
     */
    private int mToolBoxHeight = 0;  //toolbox
    private int mMoveHeight = 0; //toolbutton button area + toolbox 文字预留高度
    //layout
    private ToolBox mToolBoxLayout = null;
    private MyRelativeLayout mContentContainerLayout = null;

    /**
     * Copy of the context's view mode taken in the constructor, and still -1 only when the context
     * is null. It selects the hide/show arithmetic in onActionUp.
     */
    private int mCurrentViewMode = -1;

    /**
     * Created only when the context has a root view. GestureHook calls it on every touch.
     */
    private MoveAnimation mMoveAnimation;
    private final GestureHook mToolBoxGesture = new GestureHook();

    //for test.
    private long tagTime = 0;

    StateMachineNormalAndToolBox(StateMachineContext context, IStateTransitionCallback stateTransitionCallback) {
        super(context, stateTransitionCallback);
        LogUtil.info(TAG, "init S1");
        // The creation time prefixes this instance's log lines, so one machine's construct, show
        // and finish entries can be matched.
        tagTime = System.currentTimeMillis();
        LogUtil.error(TAG, tagTime + ":construct() reset state machine...");
        mToolBoxGesture.resetStateMachine();

        if (context != null) {
        	mCurrentViewMode = context.currentViewMode;
            if(context.rootView != null){
                mToolBoxLayout = (ToolBox)context.rootView.findViewById(R.id.ToolBox);
                mContentContainerLayout = ((MyRelativeLayout)context.rootView.findViewById(R.id.ContentContainerLayout));
                MyRelativeLayout[] containerList = {mToolBoxLayout, mContentContainerLayout};
                mMoveAnimation = new MoveAnimation(containerList, MoveAnimation.VERTICAL_MOVEMENT
                , new boolean[]{true, false} );
                mMoveAnimation.setMoveCallback(new MoveAnimation.MoveCallback() {

                    @Override
                    public void onMoveingCallback(int offsetY) {
                        // Fades the content as the toolbox moves. A globalOffset of 200 gives 0.9
                        // - 0.5 = 0.4, 400 or more clamps to 0.1, and exactly 0 restores full
                        // opacity. Before onDown measures it, mToolBoxHeight is 0, so only the top
                        // counts.
                        int globalOffset = mToolBoxHeight + mToolBoxLayout.getTop();
                        float per = ((float)globalOffset) / 400.0f;
                        float alph = 0.9f - per;
                        if(globalOffset == 0) alph = 1.0f;
                        else if(alph < 0.1f) alph = 0.1f;
                        AlphaUtil.setAlpha(mContentContainerLayout, alph);
                    }
                });
            }

            // The touch-down happened before this machine existed, so the drag is started here
            // from the recorded point.
            if(context.touchDownPos != null){
                //handle touch action down from the warper method.
                mToolBoxGesture.onDown(context.touchDownPos);
            }
        }

    }

    @Override
    public int getId() {
        return ID_PROCESSOR_NORMAL_AND_TOOLBOX;
    }

	@Override
	protected void finish() {
        super.finish();
        LogUtil.error(TAG, tagTime + ":finish() reset state machine...");
        mToolBoxGesture.resetStateMachine();
	}

	/**
	 * Restores full opacity in case a drag faded the content before the machine was cancelled.
	 */
	@Override
	public void cancel() {
        super.cancel();
        if (mContentContainerLayout != null) {
            AlphaUtil.setAlpha(mContentContainerLayout, 1.0f);
        }

    }

    @Override
    public boolean handleMotionEvent(MotionEvent event) {
        switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		LogUtil.info(TAG, "Get motion event: ACTION_DOWN");
        		break;
            case MotionEvent.ACTION_UP:
            	LogUtil.info(TAG, "Get motion event: ACTION_UP");
            	break;
            case MotionEvent.ACTION_MOVE:
            	LogUtil.info(TAG, "Get motion event: ACTION_MOVE");
            	break;
        }

        // The superclass sees the event first. When it returns true, the || skips
        // executeMotionEvent, so the gesture hook never sees that event.
        return super.handleMotionEvent(event) || executeMotionEvent(event);
    }

    private boolean executeMotionEvent(MotionEvent event) {
    	boolean result = false;
    	
    	int action = event.getAction();
    	// Only moves are reported as consumed. The up is handled, but false is returned.
    	switch (action) {
    		case MotionEvent.ACTION_DOWN:
    			break;
    		case MotionEvent.ACTION_MOVE:
    			result = mToolBoxGesture.onActionMove(event);
    			break;
    		case MotionEvent.ACTION_UP:
    			// the up gesture is handled, but its result is not reported
    			mToolBoxGesture.onActionUp(event);
    			break;
    		default:
    			break;
    	}
    	return result;
    }

    @Override
    public boolean forceShow() {
        // This machine cannot show on demand, so both overloads report false.
        return false;
    }

    @Override
    public boolean forceShow(IAction newAction) {
        return false;
    }

    @Override
    public boolean forceHide() {
    	mToolBoxGesture.forceHide(true);
    	return true;
    }

    @Override
    public boolean forceHide(boolean smooth) {
        mToolBoxGesture.forceHide(smooth);
        return true;
    }

    /**
     * Inner class that reads the machine's layouts, sizes and animation directly. It turns touches
     * into MoveAnimation calls and ends each gesture in hideCallback or showCallback.
     */
    public class GestureHook {

        private boolean onDown(PointF pointF) {
        	LogUtil.info(TAG, "onDown()...");

            // Measured lazily because the layout has no size before it is laid out. While either
            // value is still 0, measurement is retried on the next touch-down.
            if (mToolBoxHeight == 0 || mMoveHeight == 0) { //获取一次，获取后可以重复使用
                ImageView cameraButton = (ImageView) mToolBoxLayout.findViewById(R.id.toolbar_camera_button);
                mToolBoxHeight = mToolBoxLayout.getHeight();
                mMoveHeight = mToolBoxLayout.getPaddingBottom() * 2 + cameraButton.getHeight();
                LogUtil.info(TAG, "mToolBoxHeight : " + mToolBoxHeight + ", mMoveHeight : " + mMoveHeight);
            }

            // In normal mode the range is 0 to 2400, with mMoveHeight as the movable offset. In
            // toolbox mode the range starts at -mMoveHeight so the shown toolbox can be pushed
            // back up, and the offset is 0.
            int[] ranage = {0 , 2400};
            int toolBoxCanMoveOffset = mMoveHeight;
            //根据不同的view mode严格限定可运动的范围.
            //如果toolbox是显示状态

            if(mContext.currentViewMode == AbsViewMode.VIEW_MODE_TOOBOX){
                ranage[0] = -mMoveHeight;
                ranage[1] = 2400;
                toolBoxCanMoveOffset = 0;
            }

            mMoveAnimation.onStartMove(pointF.x, pointF.y, MoveAnimation.SLOW_MOVE_MODE,
                    toolBoxCanMoveOffset, MoveAnimation.MOVE_DOWN, 0.3f, ranage);
            return false;
        }

        public boolean onActionUp(MotionEvent event)
        {
            boolean result = false;
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                     {
                        // If the animation is still playing after onMoveEnd, it is left to finish.
                        // The up is reported as handled without choosing hide or show.
                        mMoveAnimation.onMoveEnd();

                        if (mMoveAnimation.isPlayAnimation()) {
                            return true;
                        }
                        //判断意图：
                        result = true;
                        // Example with mMoveHeight 120 in normal mode: offset 30 is below 60, so
                        // it hides with playOffset 30. Offset 80 shows with |80-120| = 40 moving
                        // down, and offset 150 shows with 30 moving up. In toolbox mode, offset 2
                        // hides with 122 and offset 50 shows with 50.
                        int playOffset = mMoveAnimation.getOffset();
                        boolean isCurrentIsShow;
                        isCurrentIsShow = intentToHide(playOffset);
                        
                        //判断播放动画的方式：是自动隐藏还是自动显示
                        if (isCurrentIsShow) { //播放隐藏动画
                            playOffset = mMoveAnimation.getOffset();
                            if(mCurrentViewMode == AbsViewMode.VIEW_MODE_TOOBOX){
                                playOffset += mMoveHeight;
                            }
                        } else { //播放显示动画
                            playOffset = Math.abs(mMoveAnimation.getOffset() - mMoveHeight);
                            if(mCurrentViewMode == AbsViewMode.VIEW_MODE_TOOBOX){
                                playOffset = mMoveAnimation.getOffset();
                            }
                        }

                        // A distance of zero means the toolbox already rests at its target, so the
                        // final callback runs directly.
                        if (playOffset != 0) {
                            playMoveEndAnimation(isCurrentIsShow, playOffset);
                        } else { 
                            if (isCurrentIsShow) {
                                hideCallback();
                            } else {
                                showCallback();
                            }
                        }
                    }
                    break;
            }
            return result;
        }
        
        /**
         * 意图显示/隐藏toolbox
         * @return true if the toolbox should be hidden
         */
        private boolean intentToHide(int playOffset) {
        	// Normal mode hides below half of mMoveHeight, using integer division (121 gives 60).
        	// Toolbox mode hides only below 5. Any other mode keeps false and takes the show path.
        	boolean faceToHide = false;
            switch (mCurrentViewMode) {
                case AbsViewMode.VIEW_MODE_NORMAL:
                	int normalComp = (mMoveHeight / 2);
                    if (playOffset <  normalComp) //隐藏toolbox
                    	faceToHide = true;
                    else 
                    	faceToHide = false;
                    break;
                case AbsViewMode.VIEW_MODE_TOOBOX:
                    if (playOffset < 5)
                    	faceToHide = true;
            }
            return faceToHide;
        }

        private void playMoveEndAnimation(boolean isCurrentIsShow, int playOffset) {
            // Stays true until the end callback's hideCallback or showCallback clears it.
            isAnimMoving = true;
            if (isCurrentIsShow) {
                // Hiding always uses speed 35 and direction MOVE_UP.
                mMoveAnimation.inDecelerate(35, playOffset, 1.0f, MoveAnimation.MOVE_UP);
                mMoveAnimation.setDecelerateCallback(new MoveAnimation.DecelerateCallback() {
                    @Override
                    public void onMoveingCallback(int offsetY) {
                    	
                    }

                    @Override
                    public void onMoveEndCallback(int offsetY) {
                        hideCallback();
                    }
                });
            } else { //播放显示动画
                float maxVelocityDecelerate = 30;
                int direction = MoveAnimation.MOVE_DOWN;
                // The show animation reverses to MOVE_UP in toolbox mode or after an overshoot past
                // mMoveHeight. Otherwise it uses MOVE_DOWN.
                if(mCurrentViewMode == AbsViewMode.VIEW_MODE_TOOBOX || mMoveAnimation.getOffset() > mMoveHeight){
                    direction = MoveAnimation.MOVE_UP;
                }
                mMoveAnimation.inDecelerate(maxVelocityDecelerate, playOffset, 1.0f, direction);
                mMoveAnimation.setDecelerateCallback(new MoveAnimation.DecelerateCallback() {
                    @Override
                    public void onMoveingCallback(int offsetY) {
                    	
                    }

                    @Override
                    public void onMoveEndCallback(int offsetY) {
                        showCallback();
                    }

                });
            }
        }

        /**
         * Ends a hide. The toolbox stops taking clicks, the mode returns to normal, and the drag's
         * fade is undone before both layouts are laid out again.
         */
        private void hideCallback() {
        	resetStateMachine();
        	setToolboxClickable(false);
            
            if(mStateTransitionCallback != null){
                mStateTransitionCallback.onStateTransitionToNormalViewMode();
            }
            //force background to full alpha.
            if (mContentContainerLayout != null) {
                AlphaUtil.setAlpha(mContentContainerLayout, 1.0f);
            }

            isAnimMoving = false;

            mToolBoxLayout.requestLayout();
            mContentContainerLayout.requestLayout();
        }

        /**
         * Ends a show. The toolbox becomes clickable and the callback moves to a non-normal mode.
         * Unlike hideCallback, it leaves the content alpha where the drag left it.
         */
        private void showCallback() {
        	LogUtil.error(TAG, tagTime + ":run() show finish. reset state machine...");

        	resetStateMachine();
        	setToolboxClickable(true);
            
            //transition to next state machine.
            if(mStateTransitionCallback != null){
                mStateTransitionCallback.onStateTransitionToNotNormalViewMode();
            }
            LogUtil.error(TAG, tagTime+":animation show finish...reset state machine...");

            isAnimMoving = false;
            mToolBoxLayout.requestLayout();
            mContentContainerLayout.requestLayout();
        }

        public boolean onActionMove(MotionEvent event) {
        	mMoveAnimation.onMove(event);
        	return true;
        }

        private void resetStateMachine()
        {

        }

        private void setToolboxClickable(boolean canClick) {
            if (mToolBoxLayout != null) {
                mToolBoxLayout.setLayoutClickable(canClick);
            }
        }

        private void forceHide(boolean isSmooth) {
            // The distance left to hide is the toolbox height minus how far its top already sits
            // from 0. For example, height 300 with top -100 leaves 200.
            int playOffset = mToolBoxHeight - Math.abs(mToolBoxLayout.getTop());
            if(isSmooth) {
                playMoveEndAnimation(true, playOffset);

            } else {
                // Without smoothing, the layouts jump by that distance and hideCallback runs at
                // once.
                mMoveAnimation.onMoveTo(playOffset, MoveAnimation.MOVE_UP);
                hideCallback();
            }
        }
    }
}
