/*
 * Shows the dialog_adi_guard layout with a transparent window background. The OK handler stores
 * guard state 1 and then starts the guard through GuardManager. The cancel handler stores state 0.
 * Both handlers close the activity.
 */
package com.alibaba.adi.collie.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.alibaba.adi.collie.R;

import unnamed.GuardManager;

/**
 * ADI 防护提醒页面
 *
 */
public class AdiGuardDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adi_guard);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    public void onOkClicked(View view) {
        GuardManager.config.setGuardState(1);
        GuardManager.startGuard();
        finish();
    }

    public void onCancelClicked(View view) {
        GuardManager.config.setGuardState(0);
        finish();
    }
}
