package com.alibaba.adi.collie.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that can keep the place it was moved to across later layout passes.
 */
public class MyRelativeLayout extends RelativeLayout {

    private boolean mRemember = false;
    private int mLeft, mTop, mRight, mBottom;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the view out at the given edges; with remember true later layout passes keep them.
     */
    public void layout(int l, int t, int r, int b, boolean remember) {
        // Cleared during the call, because layout() runs onLayout, which would otherwise snap back
        // to the previously remembered edges.
        mRemember = false;
        layout(l, t, r, b);
        mRemember = remember;
        mLeft = l;
        mTop = t;
        mRight = r;
        mBottom = b;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Overrides whatever edges the parent just assigned, before the children are laid out
        // inside them.
        if (mRemember) {
            offsetLeftAndRight(mLeft - getLeft());
            offsetTopAndBottom(mTop - getTop());
            setRight(mRight);
            setBottom(mBottom);
        }
        super.onLayout(changed, l, t, r, b);
    }
}
