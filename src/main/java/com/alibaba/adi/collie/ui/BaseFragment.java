package com.alibaba.adi.collie.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment页面的基类
 *
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 页面被选中时调用
	 */
	public abstract void onPageSelected(int index);
}
