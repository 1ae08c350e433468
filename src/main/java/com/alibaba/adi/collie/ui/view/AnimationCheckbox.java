/*
 * A CheckBox whose two-argument setChecked can play a short pop, scaling the box from 60% to full
 * size about its centre over 200 ms.
 */
package com.alibaba.adi.collie.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;

/**
 * 状态改变时弹一下的CheckBox
 */
public class AnimationCheckbox extends CheckBox {

    public AnimationCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        // Read before setChecked runs, so setting the state it already has plays no animation.
        boolean changed = checked != isChecked();
        setChecked(checked);
        if (animate && changed) {
            Animation pop = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(200);
            startAnimation(pop);
        }
    }
}
