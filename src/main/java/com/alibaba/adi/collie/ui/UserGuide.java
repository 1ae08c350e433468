/*
 * Shows a full-screen guide overlay, inflated from a layout and added straight to the window
 * manager, and removes it through finish. When a guide id is given, it is looked up in GuideStore
 * so that a finished guide is not shown again, and finish then writes false under that id. All the
 * show overloads funnel into the five-argument show, which stores the id and the two callbacks as
 * tags on the root layout. finish reads those tags back, so they carry the state from show to
 * finish. Taps on the root layout reach onClick, while a tap on the chosen confirm view finishes
 * with CONFIRM.
 */
package com.alibaba.adi.collie.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.alibaba.adi.collie.R;

import unnamed.GuideStore;

/**
 * 新手引导浮层
 */
public class UserGuide implements OnClickListener {

    /**
     * Stops show from adding the layout to the window twice; it is cleared at the start of finish
     * even when the view stays attached.
     */
    private boolean isShowing = false;

    /**
     * 点击确认以后关闭
     */
    static public final int CONFIRM = 0;
    /* else case*/
    static public final int OTHERS = 1;

    private WindowManager mWindowManager;

    private RelativeLayout mGuideLayout;

    private View mClickedView;

    /**
     * When true, finish without forceFinish leaves the overlay attached and visible, yet still
     * marks the guide done and fires the callbacks; a later finish with forceFinish true is then
     * needed to remove it.
     */
    public boolean useCustomerEnd = false;

    /**
     * Only the three-argument show(String, Integer, OnClickListener) sets this field, and onClick
     * compares it with the home id, so the other overloads never get the stepped home behaviour.
     */
    private String guideId;


    /**
     * 新建的一个引导页
     *
     * @param activity 当前的Activity
     * @param id       布局文件的id
     */
    public UserGuide(Activity activity, Integer id) {
        init(activity, id, null, null, null, null);
    }


    /**
     * 新建引导页
     *
     * @param activity        当前Activity
     * @param id              布局id
     * @param useCustomerEnd  是否自定义关闭
     */
    public UserGuide(Activity activity, Integer id, Boolean useCustomerEnd) {
        // Unboxing here throws NullPointerException if the Boolean argument is null.
        this.useCustomerEnd = useCustomerEnd;
        init(activity, id, null, null, null, null);
    }

    /**
     * 新建引导页
     *
     * @param activity 当前Activity
     * @param id       布局ID
     * @param left     左padding
     * @param top      上padding
     * @param right    右padding
     * @param bottom   下padding
     */
    public UserGuide(Activity activity, Integer id, Integer left, Integer top, Integer right, Integer bottom) {
        init(activity, id, left, top, right, bottom);
    }

    public RelativeLayout getGuideLayout() {
        return mGuideLayout;
    }


    public void setClickable(boolean b) {
        if (mGuideLayout != null) {
            mGuideLayout.setClickable(b);
        }
        if (mClickedView != null) {
            mClickedView.setClickable(b);
        }
    }

    public boolean showing() {
        return isShowing;
    }

    /**
     * 获取GuideID
     */
    public String getGuideId() {
        return guideId;
    }

    /**
     * Counts steps of the stepped guide and is shared by onClick and setGuideVisibility, so mixing
     * the two advances one sequence; it is never reset, so once it passes 2 neither method changes
     * anything.
     */
    private int guideCount;
    public int getGuideCount() {
        return guideCount;
    }

    private void init(Activity activity, Integer id, Integer paddingLeft, Integer paddingTop, Integer paddingRight, Integer paddingBottom) {
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mGuideLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(id.intValue(), null);
        // A null padding keeps the value from the inflated layout; for example, left 20 with the
        // rest null sets left to 20 and keeps the XML top, right and bottom.
        paddingLeft = (paddingLeft == null) ? mGuideLayout.getPaddingLeft() : paddingLeft;
        paddingRight = (paddingRight == null) ? mGuideLayout.getPaddingRight() : paddingRight;
        paddingTop = (paddingTop == null) ? mGuideLayout.getPaddingTop() : paddingTop;
        paddingBottom = (paddingBottom == null) ? mGuideLayout.getPaddingBottom() : paddingBottom;
        mGuideLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mGuideLayout.setVisibility(View.GONE);
        mGuideLayout.setOnClickListener(this);
    }

    /**
     * 根据是否有guideId 来检测,是否需要加载新手引导
     */
    private boolean checkGuide(String guideId) {
        // With no id the guide is always allowed; with an id, a missing entry defaults to true, so
        // only an id already stored as false blocks it.
        boolean ischecked = true;
        if (guideId != null) {
            ischecked = GuideStore.getBoolean(guideId, true);
        }
        return ischecked;
    }

    
    /**
     * @param guideId        引导ID
     * @param clickedViewId  点击以后跳关闭新手引导的View
     * @param listener       点击其他区域关闭时的回调
     */
    public void show(String guideId, Integer clickedViewId, OnClickListener listener) {
    	this.guideId = guideId;
        // The listener goes into the others slot and no confirm callback is set, so it runs only
        // when finish is called with OTHERS, such as after a tap on the background.
        show(guideId, 0, clickedViewId, null, listener);
    }
    
    /**
     * @param listener  点击其他区域关闭时的回调
     */
    public void show(OnClickListener listener) {
        show(null, 0, null, null, listener);
    }

    /**
     * @param clickedId  点击以后跳关闭新手引导的View
     */
    public void show(Integer clickedId, OnClickListener listener) {
        // Here the listener is the confirm callback, and no others callback is set.
        show(null, 0, clickedId, listener, null);
    }

    /**
     * @param clickedId  点击以后跳关闭新手引导的View
     */
    public void show(Integer clickedId, OnClickListener listener, OnClickListener others) {
        show(null, 0, clickedId, listener, others);
    }

    /**
     * @param backPicId       背景,可以是 0
     * @param clickedViewId      点击以后跳关闭新手引导的View
     */
    public void show(int backPicId, Integer clickedViewId, OnClickListener listener) {
        show(null, backPicId, clickedViewId, listener, null);
    }

    /**
     * @param backPicId       背景,可以是 0
     * @param clickedViewId      点击以后跳关闭新手引导的View
     */
    public void show(String guideId, int backPicId, Integer clickedViewId, OnClickListener listener, OnClickListener others) {
        // Both checks return before anything is attached, so a finished guide, or a second call
        // while showing, leaves the window untouched.
        if (!checkGuide(guideId)) {
            return;
        }

        if (isShowing) {
            return; //已经显示了.
        }
        LayoutParams lp = new LayoutParams(1026, 0, PixelFormat.TRANSLUCENT);
        if (guideId != null) {
            //保存guide的"id"到Tag当中
        	
            mGuideLayout.setTag(R.id.guide_tag_key_id, guideId);
            // FLAG_NOT_TOUCHABLE replaces the zero flags, so the home guide window receives no
            // touch events.
            if(guideId.equals("home_show_guide")){
                //只有home页面的使用 直接设置即可
                lp.flags = LayoutParams.FLAG_NOT_TOUCHABLE;
            }
        }
        // The view is attached before its background and visibility are set; a null listener
        // stored below overwrites a tag left from an earlier show.
        mWindowManager.addView(mGuideLayout, lp);

        if (backPicId != 0) {
            mGuideLayout.setBackgroundResource(backPicId);
        }
        mGuideLayout.setVisibility(View.VISIBLE);
        //保存监听
        mGuideLayout.setTag(R.id.guide_tag_key_confirmed_listener, listener);
        mGuideLayout.setTag(R.id.guide_tag_key_others_listener, others);

        // The confirm view finishes with forceFinish false, so with useCustomerEnd set the overlay
        // stays attached.
        if (clickedViewId != null) {
            mClickedView = mGuideLayout.findViewById(clickedViewId);
            mClickedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish(UserGuide.CONFIRM, false);
                }
            });
        }
        isShowing = true;

    }

    /**
     * 退出引导
     *
     * @param type       参考两个常量 UserGuide.CONFIRM  或者  UserGuide.OTHERS
     * @param forceFinish 写了点击确认,才能关闭引导么,这个是可以直接关闭的选项
     */
    public void finish(int type, boolean forceFinish) {
        isShowing = false;
        // The overlay is removed only when forced or when custom ending is off, but the background
        // is dropped in every case.
        if (forceFinish || !useCustomerEnd) {
            mWindowManager.removeView(mGuideLayout);
            mGuideLayout.setVisibility(View.GONE);
        }
        mGuideLayout.setBackgroundDrawable(null);
        // The id is read from the tag rather than the field, so an id passed through any show
        // overload is marked finished.
        String guideId = (String) mGuideLayout.getTag(R.id.guide_tag_key_id);
        if (guideId != null) {
            guideFinish(guideId);
        }
        // A type other than CONFIRM or OTHERS fires no callback.
        if (type == CONFIRM) {
            OnClickListener confirmedlistener = (OnClickListener) mGuideLayout.getTag(R.id.guide_tag_key_confirmed_listener);
            if (confirmedlistener != null) {
                // Callbacks receive a null view, so they must not use their argument.
                confirmedlistener.onClick(null);
            }
        } else if (OTHERS == type) {
            OnClickListener othersListener = (OnClickListener) mGuideLayout.getTag(R.id.guide_tag_key_others_listener);
            if (othersListener != null) {
                othersListener.onClick(null);
            }
        }
    }


    /**
     * 新手引导结束
     */
    private void guideFinish(String guideId) {
        if (guideId != null) {
            GuideStore.putBoolean(guideId, false);
        }
    }

    @Override
    public void onClick(View v) {
        // The home guide takes three taps: tap 0 hides the guide_one view, tap 1 the guide_two
        // view, tap 2 finishes with OTHERS. guideCount keeps counting after that and is never reset.
        if(guideId != null && guideId.equals("home_show_guide")){
            switch (guideCount){
                case 0 :
                    RelativeLayout guide0 = (RelativeLayout)mGuideLayout.findViewById(R.id.guide_one);
                    guide0.setVisibility(View.GONE);
                    break;
                case 1 :
                    RelativeLayout guide1 = (RelativeLayout)mGuideLayout.findViewById(R.id.guide_two);
                    guide1.setVisibility(View.GONE);
                    break;
                case 2 :
                    finish(OTHERS, false);
                    break;
            }
            guideCount++;
        } else {
            finish(OTHERS, false);
        }
    }

    /**
     * 按显示次数切换引导页
     */
    public void setGuideVisibility() {
        // Runs the same three-step sequence as onClick, without the home id check, so it can drive
        // any guide whose layout has guide_one and guide_two.
        switch (guideCount){
            case 0 :
                RelativeLayout guide0 = (RelativeLayout)mGuideLayout.findViewById(R.id.guide_one);
                guide0.setVisibility(View.GONE);
                break;
            case 1 :
                RelativeLayout guide1 = (RelativeLayout)mGuideLayout.findViewById(R.id.guide_two);
                guide1.setVisibility(View.GONE);
                break;
            case 2 :
                finish(OTHERS, false);
                break;
        }
        guideCount++;
    }
}
