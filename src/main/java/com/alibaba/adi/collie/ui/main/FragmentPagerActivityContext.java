/*
 * Holds the shared state of the main pager screen (root view, home fragment, current page index
 * and lock area height) and answers hit tests that compare a touch's y coordinate against bands of
 * the screen height read from CoreApplication.screenSize[1]. Callers keep pageIndex current
 * through setPageIndex, so isHomePageSelected reflects the page last set.
 */
package com.alibaba.adi.collie.ui.main;

import android.view.View;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.ui.MainActivity;
import com.alibaba.adi.collie.ui.home.HomeActivity;

public class FragmentPagerActivityContext {
    public static final int DEFAULT_PAGE_INDEX = 1;

    private static final int HOME_PAGE_INDEX = 1;

    // 单击指令，点击位置应低于屏幕高度*(1-ALLOW_SINGLE_TAP_HEIGH_RATE)
    private static final float ALLOW_SINGLE_TAP_HEIGH_RATE = 0.2f;

    private final View rootView;
    // 当前所在界面Index
    private int pageIndex = DEFAULT_PAGE_INDEX;
    // Home Fragment引用
    private final HomeActivity.HomeFragment homeFragment;
    // 主界面锁页高度
    private final int lockLayoutHeight;

    /**
     * The pageIndex argument replaces the DEFAULT_PAGE_INDEX initializer, so a caller can start on
     * a page other than home.
     */
    public FragmentPagerActivityContext(View rootView, HomeActivity.HomeFragment homeFragment, int pageIndex, int lockLayoutHeight){
        this.rootView = rootView;
        this.homeFragment = homeFragment;
        this.pageIndex = pageIndex;
        this.lockLayoutHeight = lockLayoutHeight;
    }

    public void setPageIndex(int index){
        pageIndex = index;
    }

    public int getPageIndex(){
        return pageIndex;
    }

    public int getLockLayoutHeight(){
        return lockLayoutHeight;
    }

    public HomeActivity.HomeFragment getHomeFragmentReference(){
        return homeFragment;
    }

    public boolean isHomePageSelected(){
        return (HOME_PAGE_INDEX == pageIndex);
    }

    /**
     * Both bounds are exclusive, so a y of exactly 0 or exactly TOOLBOX_HEIGHT_PIXEL is outside
     * the toolbox.
     */
    public boolean inToolbox(float y){
        return (y > 0 && y < MainActivity.TOOLBOX_HEIGHT_PIXEL);
    }

    public boolean inBottomArea(float y){
        return (y > CoreApplication.screenSize[1] - MainActivity.SLIDE_AREA_HEIGHT_PIXEL);
    }

    public boolean inLockLayout(float y){
        int screenHeight = CoreApplication.screenSize[1];
        // The band is open at both ends: with a 1920 pixel screen and a lock height of 300, only y
        // from just above 1620 to just below 1920 counts.
        return (y > (screenHeight - lockLayoutHeight) && y < screenHeight);
    }

    public boolean inTriggerHomeTap(float y){
        int screenHeight = CoreApplication.screenSize[1];
        // With the 0.2 rate and a 1920 pixel screen, only y above 1536 counts, which is the bottom
        // fifth of the screen.
        return (y > (screenHeight * (1 - ALLOW_SINGLE_TAP_HEIGH_RATE)));
    }

    public View getRootView(){
        return rootView;
    }
}
