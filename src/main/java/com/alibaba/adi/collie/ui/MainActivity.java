/*
 * Lock screen activity: onCreate publishes itself and an unlock callback that finishes it through
 * CoreApplication, builds a two-page ViewPager with a blank page before the home page, starts a
 * wallpaper rotation on a Handler, and installs the normal view mode. Every touch goes first to
 * the home guide, then to the current view mode, and only then to normal dispatch. View modes
 * report changes through onChanged, and toolbox clicks wrap an Intent in an action passed to the
 * toolbox mode's forceHide; in any other mode the action is dropped.
 */
package com.alibaba.adi.collie.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.business.wallpaper.WallpaperConfigItem;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX;
import com.alibaba.adi.collie.business.wallpaper.WallpaperScheduling;
import com.alibaba.adi.collie.ui.gadgets.FlashlightWidget;
import com.alibaba.adi.collie.ui.home.HomeActivity;
import com.alibaba.adi.collie.ui.home.HomeUserGuide;
import com.alibaba.adi.collie.ui.huoyan.BaseModeDemoActivity;
import com.alibaba.adi.collie.ui.main.FragmentPagerActivityContext;
import com.alibaba.adi.collie.ui.main.action.IAction;
import com.alibaba.adi.collie.ui.main.action.IActionListener;
import com.alibaba.adi.collie.ui.main.layout.ToolBox;
import com.alibaba.adi.collie.ui.main.viewmode.AbsViewMode;
import com.alibaba.adi.collie.ui.main.viewmode.ViewModeLockPattern;
import com.alibaba.adi.collie.ui.main.viewmode.ViewModeNormal;
import com.alibaba.adi.collie.ui.main.viewmode.ViewModeToolBox;
import com.alibaba.adi.collie.ui.wallpaper.WallpaperActivity;

import java.io.IOException;

import unnamed.LogUtil;

/**
 * 锁屏主界面：首页所在的ViewPager、下拉工具箱和解锁面板
 */
public class MainActivity extends FragmentActivity implements AbsViewMode.OnViewModeChangeListener,
        ToolBox.ToolBoxItemClickListener, IActionListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * 工具箱高度，单位px
     */
    public static int TOOLBOX_HEIGHT_PIXEL;

    /**
     * 屏幕底部可以上滑解锁和单击的区域高度，单位px
     */
    public static int SLIDE_AREA_HEIGHT_PIXEL;

    private ViewPager mViewPager;
    private HomeActivity.HomeFragment mHomeFragment;
    private FragmentPagerActivityContext mPagerContext;
    private AbsViewMode mViewMode;
    /**
     * Last scroll state reported by the page listener; isViewPagerBusing reads it.
     */
    private int mPagerState = ViewPager.SCROLL_STATE_IDLE;

    private final Handler mHandler = new Handler();
    /**
     * Counts wallpapers shown so far; it is taken modulo the current list length, so it stays in
     * range when the selection changes between ticks.
     */
    private int mWallpaperIndex = 0;

    /**
     * 轮流显示选中的壁纸，每张显示WallpaperScheduling.getUpdateIntervalMillis()
     */
    private final Runnable mShowNextWallpaper = new Runnable() {
        @Override
        public void run() {
            // Rereads the USED list on each tick, so selections made elsewhere take effect at the
            // next change. With three wallpapers the index runs 0, 1, 2, 0 and so on; an empty
            // list shows nothing but keeps rescheduling.
            WallpaperConfigItem[] items =
                    WallpaperManagerX.getInstance().getWallpapers(WallpaperManagerX.WallpaperStatus.USED);
            if (items.length > 0) {
                showWallpaper(items[mWallpaperIndex % items.length]);
                mWallpaperIndex++;
            }
            // Reposts itself unconditionally, so the loop runs until onDestroy removes the
            // callback.
            mHandler.postDelayed(this, WallpaperScheduling.getUpdateIntervalMillis());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        TOOLBOX_HEIGHT_PIXEL = res.getDimensionPixelSize(R.dimen.toolbox_height);
        SLIDE_AREA_HEIGHT_PIXEL = res.getDimensionPixelSize(R.dimen.slide_area_height);
        setContentView(R.layout.activity_main);

        // Published before the pager is built, so other code can reach this screen and finish it
        // through unlockCallback.
        CoreApplication.mainActivity = this;
        CoreApplication.unlockCallback = new CoreApplication.UnlockCallback() {
            @Override
            public void onUnlocked() {
                finish();
            }
        };

        mHomeFragment = new HomeActivity.HomeFragment();
        // Page 0 is the blank page and page 1 the home fragment; the adapter and listener both
        // index this array, so its order defines page positions.
        final BaseFragment[] pages = {new PlainFragment(), mHomeFragment};
        mPagerContext = new FragmentPagerActivityContext(findViewById(R.id.RootLayout), mHomeFragment,
                FragmentPagerActivityContext.DEFAULT_PAGE_INDEX, res.getDimensionPixelSize(R.dimen.lock_layout_height));
        mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        mViewPager.setCurrentItem(FragmentPagerActivityContext.DEFAULT_PAGE_INDEX);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager context's index in step with the pager, then notifies the page
                // itself.
                mPagerContext.setPageIndex(position);
                pages[position].onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerState = state;
            }
        });

        // Normal mode starts with no pending action.
        mViewMode = new ViewModeNormal(mPagerContext, this, null);
        ((ToolBox) findViewById(R.id.ToolBox)).addItemClickListener(this);
        // Runs the first tick directly so a wallpaper shows at once; that tick schedules the rest.
        mShowNextWallpaper.run();
    }

    @Override
    protected void onDestroy() {
        // Stops the rotation loop; otherwise the Handler keeps posting and holding this activity
        // after it is destroyed.
        mHandler.removeCallbacks(mShowNextWallpaper);
        super.onDestroy();
    }

    /**
     * 不保存页面状态：重建时onCreate重新创建页面（support-v4 r7保存不可见且无状态的页面时抛NPE）
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void showWallpaper(WallpaperConfigItem item) {
        try {
            // Options are null, so this decodes at full size; a null bitmap leaves the current
            // background.
            Bitmap bitmap = WallpaperManagerX.getInstance().decode(item, null);
            if (bitmap != null) {
                findViewById(R.id.ContainerLayout).setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        } catch (IOException e) {
            LogUtil.warn(TAG, "load wallpaper failed: " + e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        HomeUserGuide guide = mHomeFragment.getUserGuide();
        // Either consumer returning true stops the event before the pager and its pages see it.
        if (guide != null && guide.dispatchTouchEvent(ev)) {
            return true;
        }
        if (mViewMode.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isCurrentHomePage() {
        return mPagerContext.isHomePageSelected();
    }

    /**
     * ViewPager是否正在拖动或滚动
     */
    public boolean isViewPagerBusing() {
        // True while dragging or settling, that is, in any state other than idle.
        return mPagerState != ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public void onChanged(int newViewMode, IAction action) {
        // Releases the old mode first; the pending action passes to the new mode's constructor,
        // and unknown mode values fall back to the normal mode.
        mViewMode.release();
        switch (newViewMode) {
            case AbsViewMode.VIEW_MODE_TOOBOX:
                mViewMode = new ViewModeToolBox(mPagerContext, this, action);
                break;
            case AbsViewMode.VIEW_MODE_LOCK_PATTERN:
                mViewMode = new ViewModeLockPattern(mPagerContext, this, action);
                break;
            default:
                mViewMode = new ViewModeNormal(mPagerContext, this, action);
                break;
        }
    }

    @Override
    public void onAction(IAction action) {
        // Only the toolbox mode takes an action; in other modes the action is ignored and never
        // run.
        if (mViewMode instanceof ViewModeToolBox) {
            ((ViewModeToolBox) mViewMode).forceHide(action, true);
        }
    }

    @Override
    public void onSettingClick() {
        onAction(new StartAction(new Intent(this, WallpaperActivity.class)));
    }

    @Override
    public void onLightClick() {
        ((FlashlightWidget) findViewById(R.id.toolbar_light_button)).toggle();
    }

    @Override
    public void onScanClick() {
        onAction(new StartAction(new Intent(this, BaseModeDemoActivity.class)));
    }

    @Override
    public void onCameraClick() {
        // Opens the system still-image camera by intent action.
        onAction(new StartAction(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)));
    }

    /**
     * 打开一个界面并结束锁屏
     */
    private class StartAction implements IAction {
        /**
         * Finishing right after starting removes the lock screen, so the opened screen shows
         * without it.
         */
        private final Intent mIntent;

        StartAction(Intent intent) {
            mIntent = intent;
        }

        @Override
        public void run() {
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * 首页之前的空白页
     */
    public static class PlainFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty layout with no children; selecting this page does nothing.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onPageSelected(int index) {
        }
    }
}
