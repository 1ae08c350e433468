/*
 * A pull-down tool bar with settings, flashlight, scan and camera buttons inflated from a layout
 * resource; onClick routes each button press to one method of a single ToolBoxItemClickListener.
 * moveToolBox and moveContentLayout are both driven by a vertical offset: the tool box is laid out
 * so its bottom edge sits at that offset, while the content container is pushed down by the same
 * amount and faded. Screen size and tool box height are copied into static fields during
 * inflation, so every instance shares the values read by the most recent construction. The buttons
 * start out not clickable until setLayoutClickable(true) is called.
 */
package com.alibaba.adi.collie.ui.main.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.ui.MainActivity;
import com.alibaba.adi.collie.ui.gadgets.FlashlightWidget;
import com.alibaba.adi.collie.ui.view.MyRelativeLayout;

import unnamed.LogUtil;
import unnamed.AlphaUtil;

public class ToolBox extends MyRelativeLayout implements View.OnClickListener {
    /**
     * Log Tag
     */
    public static final String TAG = ToolBox.class.getSimpleName();

    /**
     * screen size
     */

    private static int screenWidth;

    /**
     * Static, like the other size fields, so each new instance overwrites the value for all
     * instances.
     */
    private static int screenHeight;

    private static int HEIGHT_PIXEL_INT;
    /**
     * Views
     */
    private ImageView mSettingView;
    private FlashlightWidget mLightView;
    private ImageView mScanView;
    private ImageView mCameraView;

    /**
     * listener for toolbox in click
     */
    private ToolBoxItemClickListener mToolBoxItemClickListener = null;

    public ToolBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors run the same setup, so the buttons are found and wired whichever one
        // the inflater or caller uses.
        initContentView(context);
    }
    public ToolBox(Context context) {
        super(context);
        initContentView(context);
    }

    /**
     * Init the layout from xml file, findViewById and others.
     */
    private void initContentView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated buttons children of the tool box, which is what
        // lets the findViewById calls below find them.
        layoutInflater.inflate(R.layout.layout_toolbox, this, true);

        mSettingView = ((ImageView)findViewById(R.id.toolbar_setting_button));
        mSettingView.setOnClickListener(this);

        mLightView = ((FlashlightWidget)findViewById(R.id.toolbar_light_button));
        mLightView.setOnClickListener(this);

        mScanView = ((ImageView)findViewById(R.id.toolbar_scan_button));
        mScanView.setOnClickListener(this);

        mCameraView = ((ImageView)findViewById(R.id.toolbar_camera_button));
        mCameraView.setOnClickListener(this);

        HEIGHT_PIXEL_INT =MainActivity.TOOLBOX_HEIGHT_PIXEL;

        screenWidth = CoreApplication.screenSize[0];
        screenHeight = CoreApplication.screenSize[1];

        // Must run after the four views are found, because setLayoutClickable dereferences each of
        // them.
        setLayoutClickable(false);
    }

    /**
     * set views status in response to click and touch event
     * @param status true - clickable;false - not clickable;
     */
    public void setLayoutClickable(boolean status) {
        setClickable(status);
        mSettingView.setClickable(status);
        mLightView.setClickable(status);
        mScanView.setClickable(status);
        mCameraView.setClickable(status);

    }

    /**
     * set listener for toolbox in click
     * @param listener in click
     */
    public void addItemClickListener ( ToolBoxItemClickListener listener){
        // Only one listener is held; a second call replaces the first rather than adding another.
        this.mToolBoxItemClickListener = listener;
    }

    /**
     * remove listener of toolbox .
     */
    public void removeItemClickListener (){
        this.mToolBoxItemClickListener = null;
    }

    public  void  moveToolBox (final int toolBoxHeight ,int offsetY){
        // With toolBoxHeight 300 and offsetY 100, top is -200, so the box spans -200 to 100 and
        // its lower 100 pixels show as it slides down from above the screen.
        int top = -toolBoxHeight + offsetY;
        LogUtil.info(TAG, "moveSelf() top = " +top);

        LogUtil.error(TAG, "[ZhouPing] " + "(0," + top + "," + screenWidth + "," + (top + HEIGHT_PIXEL_INT) + ")");
        // The bottom edge is offsetY itself, so the laid-out height always equals toolBoxHeight.
        layout(0, top, screenWidth, offsetY, true);
        Log.e("msg","offsetY" +offsetY);




    }

    @SuppressLint("NewApi")
    public  void moveContentLayout (int offsetY,MyRelativeLayout mContentContainer){

        LogUtil.info(TAG, "moveContentLayout() mContentContainer top = " + offsetY);
        if (mContentContainer != null) {
            int right = screenWidth;
            // Keeps the full screen height while shifting down by offsetY, so the content's top
            // meets the tool box's bottom edge.
            int bottom = offsetY + screenHeight ;
            int left = 0;
            mContentContainer.layout(left, offsetY, right, bottom, false);

            // For offsetY 200, alpha is 0.9 - 0.5 = 0.4; for offsetY 400 it would be -0.1 and is
            // raised to 0.1 below, while offsetY 0 resets it to fully opaque.
            float alpha = 0.9f-(float) offsetY/400;
            if(offsetY==0)
            {
                alpha=1f;
            }
            else
            {
                if(alpha<0.1f)
                    alpha=0.1f;
            }

            AlphaUtil.setAlpha(mContentContainer,alpha);
        }

    }
    /**
     * click event
     * @param v click view
     */
    //for toolbar
    @Override
    public void onClick(View v) {
        // With no listener set, every click falls through without effect; ids other than the four
        // buttons reach default and are ignored.
        switch (v.getId()) {

            case R.id.toolbar_setting_button:
                if (mToolBoxItemClickListener != null){
                    mToolBoxItemClickListener.onSettingClick();
                }
                break;

            case R.id.toolbar_light_button:
                if (mToolBoxItemClickListener != null){
                    mToolBoxItemClickListener.onLightClick();
                }
                break;

            case R.id.toolbar_scan_button:
                if (mToolBoxItemClickListener != null) {
                    mToolBoxItemClickListener.onScanClick();
                }
                break;

            case R.id.toolbar_camera_button:
                if (mToolBoxItemClickListener != null){
                    mToolBoxItemClickListener.onCameraClick();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Listener for toolbox in click.
     */
    public interface ToolBoxItemClickListener {
        /**
         * click setting view callback
         */
        void onSettingClick();

        /**
         * click light view callback
         */
        void onLightClick();

        /**
         * click scan view callback
         */
        void onScanClick();

        /**
         * click camera view callback
         */
        void onCameraClick();
    }
}
