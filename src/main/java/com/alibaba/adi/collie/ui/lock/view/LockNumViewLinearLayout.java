/*
 * Inflates a keypad and listens to every child of every row of its grid; cancel and delete are
 * told apart by id, and any other key appends its tag to the input. The hint shows one dot per
 * digit. When checking is on, the fourth digit triggers a comparison with the stored PIN through
 * LockPatternUtils: a match clears the input and reports success, and a mismatch clears it and
 * shows an error.
 */
package com.alibaba.adi.collie.ui.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.adi.collie.R;

/**
 * 数字密码面板：数字键、删除、取消，输入满4位时与保存的密码比较。
 */
public class LockNumViewLinearLayout extends LinearLayout implements View.OnClickListener {

    public interface OnLockNumStatusListener {
        void onStatusLockSuccess();

        void onStatusCancel();

        void onStatusConfirmInputSuccess();
    }

    private static final int PIN_LENGTH = 4;

    private final TextView mHint;
    /**
     * Digits typed so far; cleared on cancel, after each check, and when the mode is set.
     */
    private final StringBuilder mInput = new StringBuilder();
    /**
     * Must be set before cancel is pressed or a correct PIN is entered, since both call it
     * directly.
     */
    private OnLockNumStatusListener mListener;
    private boolean mCheckLockPwd = false;

    public LockNumViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_lock_num, this, true);
        mHint = (TextView) findViewById(R.id.lock_num_hint);
        ViewGroup grid = (ViewGroup) findViewById(R.id.lock_num_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(this);
            }
        }
    }

    public void setOnLockNumStatusListener(OnLockNumStatusListener listener) {
        mListener = listener;
    }

    /**
     * checkLockPwd为true时，输入的密码与保存的密码比较
     */
    public void setCheckLockPwd(boolean checkLockPwd) {
        mCheckLockPwd = checkLockPwd;
        mInput.setLength(0);
        mHint.setText(R.string.lock_num_hint);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_num_cancel) {
            mInput.setLength(0);
            mHint.setText(R.string.lock_num_hint);
            mListener.onStatusCancel();
        } else if (id == R.id.lock_num_delete) {
            if (mInput.length() > 0) {
                mInput.setLength(mInput.length() - 1);
            }
            showInput();
        } else {
            // The key's tag is appended as text. With checking off nothing is compared and the
            // input keeps growing past four digits.
            mInput.append(v.getTag());
            showInput();
            if (mCheckLockPwd && mInput.length() == PIN_LENGTH) {
                checkPin();
            }
        }
    }

    private void showInput() {
        if (mInput.length() == 0) {
            mHint.setText(R.string.lock_num_hint);
        } else {
            // Builds a string of n null chars and replaces each with a dot, so three digits show
            // three dots.
            mHint.setText(new String(new char[mInput.length()]).replace('\0', '●'));
        }
    }

    private void checkPin() {
        if (LockPatternUtils.checkPin(mInput.toString())) {
            mInput.setLength(0);
            mListener.onStatusLockSuccess();
        } else {
            mInput.setLength(0);
            mHint.setText(R.string.lock_num_error);
        }
    }
}
