/*
 * A ViewPager that lets the content follow the finger past its first or last page and springs back
 * on release. onPageScrolled keeps mCurrentIndex on the settled page. onTouchEvent sums horizontal
 * finger motion into mOverscroll while the drag points outward from an end page, and it shows 40%
 * of that sum as translation. Lifting or cancelling animates back to 0 in 250 ms, and every event
 * still reaches the normal ViewPager handling.
 */
package com.alibaba.adi.collie.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 拖过第一页或最后一页时跟着手指移出一段，松手后弹回的ViewPager
 */
public class BounceBackViewPager extends ViewPager {
    private static final float OVERSCROLL_FACTOR = 0.4f;
    private static final int BOUNCE_BACK_MILLIS = 250;
    private int mCurrentIndex;
    private float mLastX;
    private float mOverscroll;

    public BounceBackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultPagerIndex(int index) {
        mCurrentIndex = index;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (offset == 0) {
            mCurrentIndex = position;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no adapter the last index is 0, so both end checks below test page 0.
        int last = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                float next = mOverscroll + ev.getRawX() - mLastX;
                mLastX = ev.getRawX();
                // Example: on page 0 with mOverscroll 0, a move of +50 px gives next 50 and a
                // translation of 20 px. A move that takes the sum back past the start resets it to
                // 0.
                if ((mCurrentIndex == 0 && next > 0) || (mCurrentIndex == last && next < 0)) {
                    mOverscroll = next;
                } else {
                    mOverscroll = 0;
                }
                setTranslationX(mOverscroll * OVERSCROLL_FACTOR);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOverscroll = 0;
                animate().translationX(0).setDuration(BOUNCE_BACK_MILLIS).start();
                break;
        }
        return super.onTouchEvent(ev);
    }
}
