/*
 * Shows a list of wallpaper images in a swipeable pager, lets the user mark or unmark each one and
 * returns the edited list to the caller. A caller builds the launch intent with makeIntent, and
 * onCreate reads the items, start index, asset flag and selected count back from it. Taps on a
 * page go to myCheckImage, which keeps mSelectedNum between 1 and 24 and flips the item's selected
 * flag. On back, the list is sent back as the result, and getResult unpacks it for the caller.
 */
package com.alibaba.adi.collie.ui.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.model.WallpaperViewEntity;
import com.alibaba.adi.collie.ui.view.AnimationCheckbox;
import com.alibaba.adi.collie.ui.view.AsyncLoadImage;
import com.alibaba.adi.collie.ui.view.BounceBackViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.LogUtil;

public class WallpaperViewActivity extends Activity {
    private static final String INTENT_KEY_CUR_INDEX = "com.alibaba.adi.collie.ui.wallpaper.CUR_INDEX";
    private static final String INTENT_KEY_IS_ASSETS = "com.alibaba.adi.collie.ui.wallpaper.IS_ASSETS";
    private static final String INTENT_KEY_VIEW_ITEMS = "com.alibaba.adi.collie.ui.wallpaper.VIEW_ITEMS";
    private static final String INTENT_KEY_ALREADY_SELECTED_NUM = "com.alibaba.adi.collie.ui.wallpaper.SELECTED_NUM";
    private static final String KEY_INDEX_BEFORE_CFG_CHANGE = "KEY.INDEX_BEFORE_CFG_CHANGE";
    private static final String TAG = "WallpaperViewActivity";
    private ArrayList<WallpaperViewEntity> mItems;
    private boolean mIsAssets;
    private int mSelectedNum;
    private AnimationCheckbox mImgCheckbox;
    protected boolean mIsFullScreen = false;
    protected TextView mIndexTextView;
    private RelativeLayout mVewHeader;
    private TextView mViewFooter;
    private LinearLayout mviewpagerContainer;
    protected ViewPager mViewPager;
    protected Button mbackButton;
    protected TextView mTitleTextView;

    /**
     * Packs the arguments under the same keys onCreate reads, so the two must stay in step;
     * currentPos should be a valid index into items.
     */
    public static Intent makeIntent(final Context context, final ArrayList<WallpaperViewEntity> items,
            final int currentPos, final boolean isAssets, final int alreadySelectedNum) {
        Intent intent = new Intent(context, WallpaperViewActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_VIEW_ITEMS, items);
        intent.putExtra(INTENT_KEY_CUR_INDEX, currentPos);
        intent.putExtra(INTENT_KEY_IS_ASSETS, isAssets);
        intent.putExtra(INTENT_KEY_ALREADY_SELECTED_NUM, alreadySelectedNum);
        return intent;
    }

    /**
     * Reads the result that onBackPressed set: the result must carry the item list, because
     * ArrayList.addAll throws on a null collection. The asset flag defaults to false here, while
     * onCreate defaults it to true.
     */
    public static boolean getResult(final Context context, final Intent resultIntent,
            final ArrayList<WallpaperViewEntity> outItems) {
        ArrayList<WallpaperViewEntity> items = resultIntent.getParcelableArrayListExtra(INTENT_KEY_VIEW_ITEMS);
        outItems.addAll(items);
        return resultIntent.getBooleanExtra(INTENT_KEY_IS_ASSETS, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, after onCreate has found the container, and makes the pager
        // one pixel wider than the container; each page image also gets a one-pixel right padding
        // in instantiateItem.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                mviewpagerContainer.getWidth() + 1, LinearLayout.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_view);

        Intent intent = getIntent();
        mItems = intent.getParcelableArrayListExtra(INTENT_KEY_VIEW_ITEMS);
        final int curIndex = intent.getIntExtra(INTENT_KEY_CUR_INDEX, 0);
        // A missing asset flag means images are loaded from assets, not files.
        mIsAssets = intent.getBooleanExtra(INTENT_KEY_IS_ASSETS, true);
        mSelectedNum = intent.getIntExtra(INTENT_KEY_ALREADY_SELECTED_NUM, 0);
        ImagePagerAdapter adapter = new ImagePagerAdapter(mItems, mIsAssets);

        mTitleTextView = (TextView) findViewById(R.id.BackImageView);
        setWallpaperViewerTitle(mSelectedNum);

        mImgCheckbox = (AnimationCheckbox) findViewById(R.id.btn_setting_checked);
        mbackButton = (Button) findViewById(R.id.BackImageView);
        mVewHeader = (RelativeLayout) findViewById(R.id.wallpaper_view_header);
        mViewFooter = (TextView) findViewById(R.id.wallpaper_view_indexer);
        mviewpagerContainer = (LinearLayout) findViewById(R.id.viewpager_container);

        mbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Chooses mViewPager before anything else touches it; the adapter, listener and
        // setCurrentItem calls below all act on the chosen pager.
        setViewPagerWithAndroidVer(curIndex);
        mViewPager.setAdapter(adapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // setIndexerText skips the update while mIndexTextView is still null, which it is
                // if this fires from the setCurrentItem call below.
                setIndexerText();
                setCheckStatus();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The checkbox is synced only after the start page is set, because setCheckStatus reads
        // the pager's current item.
        mViewPager.setCurrentItem(curIndex);
        setCheckStatus();
        mIndexTextView = (TextView) findViewById(R.id.wallpaper_view_indexer);
        // Explicit call needed because the indexer view is found only after the first page was
        // selected.
        setIndexerText();

        // Handles the case where the whole activity was killed and is being restarted.
        if (savedInstanceState != null && savedInstanceState.getInt(KEY_INDEX_BEFORE_CFG_CHANGE, -1) >= 0) {
            int prevIndex = savedInstanceState.getInt(KEY_INDEX_BEFORE_CFG_CHANGE);
            mViewPager.setCurrentItem(prevIndex);
            LogUtil.warn(TAG, String.format(Locale.US, "Previous view image index is %d", prevIndex));
        }
    }

    /**
     * On Honeycomb and later the bounce pager is shown and told its default page; on older
     * versions the plain pager is used. In both cases the other pager is hidden.
     */
    private void setViewPagerWithAndroidVer(final int defaultPagerIndex) {
        BounceBackViewPager newAndroidViewPager = (BounceBackViewPager) findViewById(R.id.viewpager_wallpapers_bounce);
        ViewPager oldAndroidViewPager = (ViewPager) findViewById(R.id.viewpager_wallpapers);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mViewPager = newAndroidViewPager;
            mViewPager.setVisibility(View.VISIBLE);
            oldAndroidViewPager.setVisibility(View.GONE);
            newAndroidViewPager.setDefaultPagerIndex(defaultPagerIndex);
        } else {
            mViewPager = oldAndroidViewPager;
            mViewPager.setVisibility(View.VISIBLE);
            newAndroidViewPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so the same image is shown again after the activity is recreated.
        outState.putInt(KEY_INDEX_BEFORE_CFG_CHANGE, mViewPager.getCurrentItem());
    }

    private void setIndexerText() {
        if (mIndexTextView != null) {
            // The pager index is zero-based, so the first of five images shows "1/5".
            int cur = mViewPager.getCurrentItem() + 1;
            int total = mViewPager.getAdapter().getCount();
            mIndexTextView.setText(String.format("%d/%d", cur, total));
        }
    }

    /**
     * The list must hold an item at the current index, so an empty list fails here. The second
     * argument passed to setChecked is true in both branches.
     */
    private void setCheckStatus() {
        int curIndex = mViewPager.getCurrentItem();
        WallpaperViewEntity viewEntity = mItems.get(curIndex);
        if (viewEntity.isSelected()) {
            mImgCheckbox.setChecked(true, true);
        } else {
            mImgCheckbox.setChecked(false, true);
        }
    }

    private void setWallpaperViewerTitle(final int selectedNum) {
        // Full-width parentheses wrap the count, giving for example the title followed by "（3）"
        // when three images are selected.
        mTitleTextView.setText(String.format(Locale.CHINA, "%s（%d）",
                getString(R.string.adi_lock_wallpaper_view_title), selectedNum));
    }

    /**
     * Click handler attached to every page image; it toggles the current item's selection while
     * holding the selected count within bounds.
     */
    class myCheckImage implements View.OnClickListener {
        private myCheckImage() {
        }

        @Override
        public void onClick(View view) {
            boolean selected = mImgCheckbox.isChecked();
            int curIndex = mViewPager.getCurrentItem();
            WallpaperViewEntity viewEntity = mItems.get(curIndex);

            final int num;
            // A checked box means this tap unselects, so the count would drop; otherwise it would
            // rise.
            if (selected) {
                num = mSelectedNum - 1;
            } else {
                num = mSelectedNum + 1;
            }

            // With 24 already selected, tapping an unselected image gives 25 and only a toast is
            // shown. With 1 selected, tapping it gives 0 and the last selection is refused.
            // Neither case changes any state.
            if (num > 24) {
                Toast.makeText(WallpaperViewActivity.this,
                        String.format(Locale.CHINA, getString(R.string.setting_wallpaper_select_too_many), 24),
                        Toast.LENGTH_SHORT).show();
            } else if (num <= 0) {
                Toast.makeText(WallpaperViewActivity.this,
                        getString(R.string.setting_wallpaper_must_select_one), Toast.LENGTH_SHORT).show();
            } else {
                // Count, title and entity flag are updated together, then setCheckStatus re-reads
                // the flag so the checkbox matches the data.
                mImgCheckbox.setChecked(!selected);
                mSelectedNum = num;
                setWallpaperViewerTitle(mSelectedNum);
                viewEntity.setSelected(!viewEntity.isSelected());
                setCheckStatus();
            }
        }
    }

    /**
     * Pages over the same list the activity holds, so selection changes made in myCheckImage are
     * seen by the adapter and returned on back.
     */
    @SuppressLint("NewApi")
    class ImagePagerAdapter extends PagerAdapter {

        private final List<WallpaperViewEntity> mImagePathes;
        private final boolean mIsAssets;

        public ImagePagerAdapter(List<WallpaperViewEntity> items, boolean isAssetFiles) {
            mImagePathes = items;
            mIsAssets = isAssetFiles;
        }

        @Override
        public int getCount() {
            return mImagePathes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem, so identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is a new image view that starts loading from assets or from a file path,
            // depending on the flag. It is tagged with its position and added to the pager
            // directly.
            ViewPager viewPager = (ViewPager) container;
            String file = mImagePathes.get(position).getPath();

            AsyncLoadImage niv = new AsyncLoadImage(WallpaperViewActivity.this, null);
            LogUtil.info(TAG, file);
            if (mIsAssets) {
                niv.loadFromAssets(getAssets(), file);
            } else {
                niv.loadFromFile(file);
            }
            niv.setTag(position);
            niv.setPadding(0, 0, 1, 0);
            viewPager.addView(niv, new ViewPager.LayoutParams());
            niv.setOnClickListener(new myCheckImage());

            return niv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page, cancels its load if it is still running, then frees its bitmap.
            AsyncLoadImage niv = (AsyncLoadImage) object;
            ((ViewPager) container).removeView(niv);
            if (!niv.getFuture().isDone()) {
                niv.getFuture().cancel(true);
            }
            niv.destroyBitmap();
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the list with the current selected flags as RESULT_OK, so getResult can read it.
        intent.putParcelableArrayListExtra(INTENT_KEY_VIEW_ITEMS, mItems);
        intent.putExtra(INTENT_KEY_IS_ASSETS, mIsAssets);
        setResult(Activity.RESULT_OK, intent);
        System.gc();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager = null;
    }
}
