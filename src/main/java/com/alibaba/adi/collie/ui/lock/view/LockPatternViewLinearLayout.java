/*
 * Maps touches onto nine dot views taken row by row from a three-row grid, appending each newly
 * entered dot's index to the pattern. Down clears and starts a stroke, move extends it, and up
 * checks it against the stored pattern when checking is on, then clears it; the listener hears
 * success or error. Each dot is entered at most once per stroke.
 */
package com.alibaba.adi.collie.ui.lock.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.adi.collie.R;

/**
 * 3x3图案解锁面板。图案按经过的点的序号(0-8，从左上按行)记为文本，例如"0124"。
 */
public class LockPatternViewLinearLayout extends LinearLayout {

    public interface OnLockPatternStatusListener {
        void onStatusInit();

        void onStatusInitInputError();

        void onStatusInitInputSuccess();

        void onStatusConfirmInit();

        void onStatusConfirmInputError();

        void onStatusConfirmInputSuccess();

        void onStatusConfirmLastPassword();

        void onStatusConfirmPasswordSuccess();
    }

    private final TextView mHint;
    /**
     * Index i is row i / 3, column i % 3; for example, 5 is row 1, column 2.
     */
    private final View[] mDots = new View[9];
    private final StringBuilder mPattern = new StringBuilder();
    private final Rect mRect = new Rect();
    private OnLockPatternStatusListener mListener;
    private boolean mCheckPassword = false;

    public LockPatternViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_lock_pattern, this, true);
        mHint = (TextView) findViewById(R.id.lock_pattern_hint);
        ViewGroup grid = (ViewGroup) findViewById(R.id.lock_pattern_grid);
        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = ((ViewGroup) grid.getChildAt(i / 3)).getChildAt(i % 3);
        }
    }

    public void setOnLockPatternStatusListener(OnLockPatternStatusListener listener) {
        mListener = listener;
    }

    /**
     * 开始输入图案；checkPassword为true时，画完的图案与保存的图案比较
     */
    public void startLockPatternStatusMachine(boolean checkPassword) {
        mCheckPassword = checkPassword;
        mHint.setText(R.string.lock_pattern_hint);
        clearPattern();
    }

    private void clearPattern() {
        mPattern.setLength(0);
        for (View dot : mDots) {
            dot.setSelected(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the stroke keeps arriving here once it starts; cancel and
        // other actions leave the pattern as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                selectDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                selectDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // An up with no dots entered is ignored rather than counted as a wrong pattern.
                if (mCheckPassword && mPattern.length() > 0) {
                    checkPattern();
                }
                break;
        }
        return true;
    }

    private void selectDotAt(float x, float y) {
        for (int i = 0; i < mDots.length; i++) {
            View dot = mDots[i];
            // only the middle half of a cell counts, so a diagonal stroke skips its neighbours
            mRect.set(dot.getWidth() / 4, dot.getHeight() / 4, dot.getWidth() * 3 / 4, dot.getHeight() * 3 / 4);
            // Converts the cell-local rectangle into this layout's coordinates, which the event
            // positions use.
            offsetDescendantRectToMyCoords(dot, mRect);
            // The isSelected test keeps a dot from being appended twice when the finger passes
            // back over it.
            if (!dot.isSelected() && mRect.contains((int) x, (int) y)) {
                dot.setSelected(true);
                mPattern.append(i);
            }
        }
    }

    private void checkPattern() {
        if (LockPatternUtils.checkPattern(mPattern.toString())) {
            mListener.onStatusConfirmPasswordSuccess();
        } else {
            mHint.setText(R.string.lock_pattern_error);
            mListener.onStatusConfirmInputError();
        }
        // Cleared on both outcomes so the next stroke starts empty; the listener must be set
        // whenever checking is on.
        clearPattern();
    }
}
