/*
 * Adds a one-time guide view to a given container and removes it when its jump button is tapped.
 * Whether it appears is read from GuideStore under the same home key that UserGuide uses. Hiding
 * writes false under that key, so after one dismissal showGuide does nothing. mShowed tracks
 * whether the view is attached and visible, and dispatchTouchEvent passes touches to the view
 * while reporting that flag.
 */
package com.alibaba.adi.collie.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.R;

import unnamed.GuideStore;

public class HomeUserGuide implements View.OnClickListener {

    private static final int USER_GUIDE_HIDE_DELAY_TIME = 1300;

    private final ViewGroup mContainer;
    private final Context mContext;

    private View mGuideView;
    private View mJumpButton;

    private Boolean mShowed = false;

    public HomeUserGuide(ViewGroup container) {
        mContainer = container;
        mContext = CoreApplication.instance.getApplicationContext();
    }

    private void initContentView() {
        // Inflates only when a container exists and no view is attached; hideGuide nulls
        // mGuideView, so a later show can inflate again.
        if (mContainer != null && mGuideView == null) {
            assert mContext != null;
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mGuideView = inflater.inflate(R.layout.layout_user_guide, null);
            mContainer.addView(mGuideView);

            mJumpButton = mGuideView.findViewById(R.id.jump_but);
            mJumpButton.setOnClickListener(this);

            // showGuide calls back into this method, but mGuideView is already set, so the inner
            // call does not inflate again and the recursion stops after one level.
            showGuide();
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

    /**
     * 检测首页新手引导是否需要显示
     */
    private boolean checkGuide() {
        return GuideStore.getBoolean("home_show_guide", true);
    }

    public Boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGuideView != null) {
            mGuideView.dispatchTouchEvent(ev);
        }
        return mShowed;
    }

    public void showGuide() {
        if (checkGuide()) {
            initContentView();

            if (mGuideView != null) {
                mGuideView.setVisibility(View.VISIBLE);
                mShowed = true;
            }
        }
    }


    public void hideGuide() {
        // The stored flag is cleared first, so it becomes false even when the view was never
        // attached or is already hidden.
        if (checkGuide()) {
            guideFinish("home_show_guide");
        }
        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            mGuideView.setVisibility(View.GONE);
            mContainer.removeView(mGuideView);
            mGuideView = null;
            mShowed = false;
        }
    }

    public boolean isShowed() {
        return mShowed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jump_but:
                hideGuide();
                break;
        }
    }
}
