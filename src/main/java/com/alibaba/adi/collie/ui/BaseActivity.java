package com.alibaba.adi.collie.ui;

import android.app.Activity;

/**
 * Activity的基类
 */
public class BaseActivity extends Activity {
}
